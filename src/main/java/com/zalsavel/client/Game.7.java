package com.zalsavel.client;

import com.zalsavel.action.ActionSet;
import com.zalsavel.common.Common;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.Tool;
import com.zalsavel.map.DoMap;
import com.zalsavel.script.ScriptProcessor;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game extends Canvas implements Runnable, ScriptProcessor {
    public static byte state;
    
    //////////////////////////////////////////////////
    //推荐游戏
    
    int moreGameIndex;
    Image moreGameImg;
    int moreGameCounter;
    ////////////////////////////////////////////////////
    
    public static Game instance;
    public static DoMap map;
    
    static int viewMapX, viewMapY;
    public Role role;
    
    /**
     * Element blocking in canSpriteMove checks only the entries in this list.
     */
    public static Vector elementInScreen = new Vector();
    
    //视口以指定点为中心，并限制在地图范围内
    public void setViewPosByCenter(int centerX, int centerY) {
        // The screen is 320x240. A map no wider than that is pinned at x 0. Otherwise the view is
        // centred and clamped: on an 800-wide map a centre of 780 gives 620, which is clamped to
        // 480.
        if(map.mapWidth <= 320) {
            viewMapX = 0;
        } else {
            viewMapX = centerX - 160;
            if(viewMapX < 0) {
                viewMapX = 0;
            } else if(viewMapX > map.mapWidth - 320) {
                viewMapX = map.mapWidth - 320;
            }
        }
        if(map.mapHeight <= 240) {
            viewMapY = 0;
        } else {
            viewMapY = centerY - 120;
            if(viewMapY < 0) {
                viewMapY = 0;
            } else if(viewMapY > map.mapHeight - 240) {
                viewMapY = map.mapHeight - 240;
            }
        }
    }
    
    /**
     * Tests the sprite's current velocity.
     */
    public static boolean canSpriteMove(MapSprite spr) {
        return canSpriteMove(spr, spr.curVx, spr.curVy);
    }
    public static boolean canSpriteMove(MapSprite spr, int vx, int vy) {
        // Standing still is reported as "cannot move", so callers must not treat false as meaning
        // blocked.
        if(vx == 0 && vy == 0) return false;
        if(map == null) return false;
        int footX = spr.mapX + vx;
        int footY = spr.mapY + vy;
        // The foot box must stay strictly inside the map, so a foot touching x 0 or y 0, or
        // reaching mapWidth or mapHeight, already counts as blocked.
        if(footX <= 0 || footY <= 0 || footX + spr.footWidth >= map.mapWidth || footY + spr.footHeight >= map.mapHeight) return false;
        if(!spr.bCheckMapBlock) return true;
        // Every cell the foot box covers is tested, edges included. With footX 30, footWidth 20
        // and cellWidth 16, columns 1 to 3 are checked.
        int msx = footX / map.cellWidth;
        int msy = footY / map.cellHeight;
        int mex = (footX + spr.footWidth) / map.cellWidth;
        int mey = (footY + spr.footHeight) / map.cellHeight;
        
        for(int i = msx ; i <= mex ; i++) {
            for(int j = msy ; j <= mey ; j++) {
                if(!map.canCellPass(i, j)) return false;
            }
        }
        
        // Only type 0 sprites collide with elements. Only elements in elementInScreen are tested,
        // so an element outside that list never blocks.
        if(spr.type == 0) {
            for(int i = 0 ; i < elementInScreen.size() ; i++) {
                MapElement me = (MapElement)elementInScreen.elementAt(i);
                // Vanished, non-blocking and type 0 elements never block a move.
                if(me.bDisappear || !me.bBlock || me.type == 0) continue;
                if(Tool.isRectIntersected(footX, footY, spr.footWidth, spr.footHeight, me.mapX, me.mapY, me.footWidth, me.footHeight)) {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    
    private int coverTime;
    private ActionSet coverAs;
    private Image coverImg;
    
    public void drawMain(Graphics g) {
        Common.setUIClip(g);
        
        if(coverImg != null) {
            Tool.drawImage(g, coverImg, 0, 0, 0);
        }
        
        
        int num = 0;
        num = 9;
        if(mainMenuIndImg != null) {
            int imgindW = mainMenuIndImg.getWidth();
            int imgw = mainMenuFontImg.getWidth();
            // The font image is a strip of 9 equal-height rows, one per main-menu entry, and
            // mainMenuIndex picks the row. mainMenuFontImg must be loaded whenever mainMenuIndImg
            // is.
            int imgh = mainMenuFontImg.getHeight() / num;
            // Centres the label with an indicator on each side and a 6 px gap on each side. With
            // imgw 100 and imgindW 20 the group is 152 wide and dx is 84.
            int dx = (320 - (imgw + imgindW * 2 + 12)) / 2;
            int dy = 240 - imgh - 10;
            Tool.drawTile(g, mainMenuFontImg, mainMenuIndex, imgw, imgh, 0, dx + 6 + imgindW, dy);
            // The indicators bob by the mainMove offsets. The modulus cycles over the first 17
            // entries only.
            Tool.drawImage(g, mainMenuIndImg, dx, dy + mainMove[Tool.countTimes % (mainMove.length - 1)], 0);
            Tool.drawImage(g, mainMenuIndImg, dx + imgw + 12 + imgindW, dy + mainMove[Tool.countTimes % (mainMove.length - 1)], 2);
        }
        
        Common.setUIClip(g);
        int mx = 0, my = 0;
        mx = 55;
        my = -8;
         // coverAs must be set before drawMain runs.
         coverAs.drawFrameCycle(g, 0, coverTime, 190 + mx, 196 + my, false);
         coverTime++;
        // coverTime runs from 0 to frameNum inclusive before it wraps.
        if(coverTime > coverAs.actionDatas[0].frameNum) {
            coverTime = 0;
        }
         
    }
    
    int keyPress = -1;
    int keyPressX[] = {105, 116, 116, -1, 231};
    int keyPressY[] = {43, -1, 107, 53, 53};
    
    public Image img_key;
    public Image img_keyPress[];
    public Image img_yes;
    public Image img_no;
    public Image img_keyIcon[];
    
    public void drawKeyImage(Graphics g) {
        int by = 240 - img_yes.getHeight() - 2;
        
        Tool.drawImage(g, img_key, 320 - img_key.getWidth() >> 1, 240 - img_key.getHeight() - 75, 0);
        Tool.drawImage(g, img_yes, 2, by, 0);
        Tool.drawImage(g, img_no, 320 - img_no.getWidth() - 2, by, 0);
        
        // keyPress -1 draws no pressed key. Values 1 to 4 use their own image and offset, and 5
        // uses slot 0.
        if(keyPress != -1) {
            switch(keyPress) {
                case 1:
                case 2:
                case 3:
                case 4:
                     Tool.drawImage(g, img_keyPress[keyPress], (320 - img_key.getWidth() >> 1) + keyPressX[keyPress], 240 - img_key.getHeight() - 75 + keyPressY[keyPress], 0);
                     break;
                case 5:
                     Tool.drawImage(g, img_keyPress[0], (320 - img_key.getWidth() >> 1) + keyPressX[0], 240 - img_key.getHeight() - 75 + keyPressY[0], 0);
                     break;
            }
        }
        // The key icons are hidden in state 14 and spaced 67 px apart.
        if(state != 14) {
            int keyIconX = 67;
            for(int i = 0 ; i < img_keyIcon.length ; i++) {
                Tool.drawImage(g, img_keyIcon[i], keyIconX + i * 67, 175, 0);
            }
        }
    }
    
    
    
    int mainMenuIndex;
    Image mainMenuIndImg;
    Image mainMenuFontImg;
    private int[] mainMove = { 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1, 0, 0, 0 };
 
    
    
    ScrollStyledText textST;
    
    public static Image rectImg;
    public static Image rectrImg;
    
    QQNetWork qqNet;
    
    public void gotoRecommend(int index) {
        moreGameIndex = index;
        try {
            moreGameImg = Image.createImage("/mg" + moreGameIndex + ".png");
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        // Text height is the screen minus two font lines and a 20 px margin, minus the image and a
        // 10 px gap. With a 12 px font and a 100 px image this gives 240 - 24 - 20 - 110 = 86.
        int stH = 240 - Common.dotFont.getHeight() * 2 - 20;
        if(moreGameImg != null) {
            stH -= moreGameImg.getHeight() + 10; 
        }
        
        textST = new ScrollStyledText(MOREGAME_INFO[moreGameIndex], 300, Common.dotFont, null, (byte) 1);
        textST.setScrollParam(stH, Common.dotFont.getHeight(), 2);
        
        state = 35;
    }
    
    public void gotoMoreGame(int index) {
        moreGameIndex = index;
        try {
            moreGameImg = Image.createImage("/mg" + moreGameIndex + ".png");
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        // Same as gotoRecommend but with a 40 px margin, and it enters state 33 instead of 35.
        int stH = 240 - Common.dotFont.getHeight() * 2 - 40;
        if(moreGameImg != null) {
            stH -= moreGameImg.getHeight() + 10; 
        }
        
        textST = new ScrollStyledText(MOREGAME_INFO[moreGameIndex], 300, Common.dotFont, null, (byte) 1);
        textST.setScrollParam(stH, Common.dotFont.getHeight(), 2);
        
        state = 33;
    }
    
    public void moreGameHandleKey() {
        int bakIndex = moreGameIndex;
        // Down or right wins over up or left when both are held. The index wraps at both ends, and
        // the progress counter restarts on each change.
        if(!isDownPressed() && !isRightPressed()) {
            if(isUpPressed() || isLeftPressed()) {
                moreGameIndex--;
                if(moreGameIndex < 0) {
                    moreGameIndex = MOREGAME_INFO.length - 1;
                }
                moreGameCounter = 0;
            }
        } else {
            moreGameIndex++;
            if(moreGameIndex >= MOREGAME_INFO.length) {
                moreGameIndex = 0;
            }
            moreGameCounter = 0;
        }
        // The image and text are rebuilt only when the index actually changed.
        if(bakIndex != moreGameIndex) {
            gotoMoreGame(moreGameIndex);
        }
        if(Common.isKeyPressed(9, true)) {
            // The URL property is numbered from 1, so index 0 reads "Tj1Url". The game exits right
            // after opening it.
            String url = DoMidlet.getProperty("Tj" + (moreGameIndex + 1) + "Url");
            DoMidlet.gotoURL(url);
            exit();
        } else if(Common.isKeyPressed(10, true)) {
            exit();
        }
    }
    
    public void recommendHandleKey() {
        int bakIndex = moreGameIndex;
        if(!isDownPressed() && !isRightPressed()) {
            if(isUpPressed() || isLeftPressed()) {
                moreGameIndex--;
                if(moreGameIndex < 0) {
                    moreGameIndex = MOREGAME_INFO.length - 1;
                }
                moreGameCounter = 0;
            }
        } else {
            moreGameIndex++;
            if(moreGameIndex >= MOREGAME_INFO.length) {
                moreGameIndex = 0;
            }
            moreGameCounter = 0;
        }
        if(bakIndex != moreGameIndex) {
            gotoRecommend(moreGameIndex);
        }
        if(Common.isKeyPressed(9, true)) {
            String url = DoMidlet.getProperty("Tj" + (moreGameIndex + 1) + "Url");
            DoMidlet.gotoURL(url);
            instance.exit();
            exit();
        } else if(Common.isKeyPressed(10, true)) {
            moreGameCounter = 0;
            state = 2;
        }
    }
    
    public void drawMoreGame(Graphics g) {
        drawBgRect(g, 0, 0, 320, 240, false);
        if(moreGameImg != null) {
            Tool.drawImage(g, moreGameImg, 320 - moreGameImg.getWidth() >> 1, 10, 0);
        }
        if(textST != null) {
            textST.draw(g, 10, 240 - Common.sysFont.getHeight() * 2 - textST.getHeight() - 25);
        }
        Common.setUIClip(g);
        String str = "免费下载";
        Common.sysFont.drawString(g, str, 10, 240 - Common.sysFont.getHeight() - 5, 0xFFFF00, 0, (byte) 1);
        str = "退出";
        Common.sysFont.drawString(g, str, 320 - Common.sysFont.stringWidth(str) - 10, 240 - Common.sysFont.getHeight() - 5, 0xFFFF00, 0, (byte) 1);
        Common.setUIClip(g);
        
        //进度条
        g.setColor(0xFFFFFF);
        g.drawRect(79, 189, 161, 3);
        g.setColor(0xFF0000);
        // The bar is 160 px at full and fills when moreGameCounter reaches 50. A counter of 25
        // gives 80 px.
        g.fillRect(80, 190, moreGameCounter * 160 / 50, 2);
        
        // The page number is shown counting from 1.
        str = "（" + (moreGameIndex + 1) + "/" + MOREGAME_INFO.length + "）";
        Common.sysFont.drawString(g, str, 320 - Common.sysFont.stringWidth(str) >> 1, 240 - Common.sysFont.getHeight() * 2 - 5, 0xFFFFFF, 0, (byte) 1);
    }
    
    public void drawRecommend(Graphics g) {
        drawBgRect(g, 0, 0, 320, 240, false);
        if(moreGameImg != null) {
            Tool.drawImage(g, moreGameImg, 320 - moreGameImg.getWidth() >> 1, 10, 0);
        }
        if(textST != null) {
            textST.draw(g, 10, 240 - Common.sysFont.getHeight() * 2 - textST.getHeight() - 25);
        }
        Common.setUIClip(g);
        String str = "免费下载";
        Common.sysFont.drawString(g, str, 10, 240 - Common.sysFont.getHeight() - 5, 0xFFFF00, 0, (byte) 1);
        str = "退出";
        Common.sysFont.drawString(g, str, 320 - Common.sysFont.stringWidth(str) - 10, 240 - Common.sysFont.getHeight() - 5, 0xFFFF00, 0, (byte) 1);
        Common.setUIClip(g);
        
        //进度条
        g.setColor(0xFFFFFF);
        g.drawRect(79, 189, 161, 3);
        g.setColor(0xFF0000);
        g.fillRect(80, 190, moreGameCounter * 160 / 50, 2);
        
        str = "（" + (moreGameIndex + 1) + "/" + MOREGAME_INFO.length + "）";
        Common.sysFont.drawString(g, str, 320 - Common.sysFont.stringWidth(str) >> 1, 240 - Common.sysFont.getHeight() * 2 - 5, 0xFFFFFF, 0, (byte) 1);
    }
    
    public void gotoRank() {
        qqNet.gotoRank(300, 220);
        state = 23;
    }
    
    public void drawRank(Graphics g) {
        if(coverImg != null) {
            Tool.drawImage(g, coverImg, 0, 0, 0);
            // Dims the cover with a translucent black layer before the rank panel is drawn over
            // it.
            Tool.fillAlphaRect(g, 0x88 << 24 | 0, 0, 0, 320, 240);
        }
        
        drawBgRect(g, 0, 0, 320, 240, true);
        Common.setUIClip(g);
        
        qqNet.drawRank(g, 10, 10);
    }
    
    /**
     * Score weights level, attack, defence and crit by 5, and adds hp and mp as they are. Level
     * 10, hp 200, mp 100, att 20, def 15 and crit 3 give 50+200+100+100+75+15 = 540.
     */
    public int getScore() {
        return role.getFinalLv() * 5 +
                 role.getFinalHp() + role.getFinalMp() + 
                 role.getFinalAtt() * 5 + role.getFinalDef() * 5 +
                 role.getFinalCrit() * 5;
    }
    /**
     * This breakdown must use the same terms as getScore, or the listed parts will not add up to
     * the total.
     */
    public String getScoreStr() {
        String str =  "等级：+" + role.getFinalLv() * 5; 
              str +=  "\n血值：+" + role.getFinalHp() ;
              str +=  "\n真气：+" + role.getFinalMp();
              str +=  "\n攻击：+" + role.getFinalAtt() * 5;
              str +=  "\n防御：+" + role.getFinalDef() * 5;
              str +=  "\n暴击：+" + role.getFinalCrit() * 5;
              str +=  "\n\n总积分：" + getScore(); 
        return str;
    }
    public void gotoUploadScore() {
        int score = getScore();
            // This repeats the text of getScoreStr and must be kept in step with it.
            String str =  "等级：+" + role.getFinalLv() * 5; 
              str += "\n血值：+" + role.getFinalHp() ;
              str += "\n真气：+" + role.getFinalMp();
              str += "\n攻击：+" + role.getFinalAtt() * 5;
              str += "\n防御：+" + role.getFinalDef() * 5;
              str += "\n暴击：+" + role.getFinalCrit() * 5;
              str += "\n\n总积分：" + score; 
        
            qqNet.gotoUploadScore(score, str, 300, 220);
        state = 24;
    }
    
    public void drawUploadScore(Graphics g) {
        drawBgRect(g, 0, 0, 320, 240, false);
        Common.setUIClip(g);
        qqNet.drawUploadScore(g, 10, 10);
    }
    
    
    /**
     * Draws a 3-pixel border, then fills the inside inset by 3, either 0xb2000000 translucent
     * black or solid. Width and height below 6 give a negative inner size.
     */
    public static void drawMessRect(Graphics g, int x, int y, int width, int height, boolean bAlpha) {
        Common.setUIClip(g);  
        
        
        g.setColor(0x002C57);
        g.fillRect(x, y, width, 1);  //第一排
        g.fillRect(x, y + height - 1, width, 1);
 
        g.setColor(0xff8400);
        g.fillRect(x, y + 1, width, 1);  //第二排
        g.fillRect(x, y + height - 2, width, 1);
 
        g.setColor(0x002C57);
        g.fillRect(x, y + 2, width, 1); //第三排
        g.fillRect(x, y + height - 3, width, 1);
        
        g.setColor(0x002C57);  //第一排
        g.fillRect(x, y, 1, height);
        g.fillRect(x + width - 1, y, 1, height);

        g.setColor(0xff8400);   //第二排
        g.fillRect(x + 1, y + 1, 1, height - 2);
        g.fillRect(x + width - 2, y + 1, 1, height - 2);
 
        g.setColor(0x002C57);  //第三排
        g.fillRect(x + 2, y + 2, 1, height - 4);
        g.fillRect(x + width - 3, y + 2, 1, height - 4);
    
        if(bAlpha)
        {
            Tool.fillAlphaRect(g, 0xb2000000, x + 3, y + 3, width - 6, height - 6);  
        }else
        {
              g.setColor(0x220B07);
              g.fillRect(x + 3, y + 3, width - 6, height - 6);       
        }            
      
   
    }
    /**
     * Draws a 4-pixel border with an inset of 4, so width and height need to be at least 8.
     * rectImg and rectrImg must already be loaded.
     */
    public static void drawBgRect(Graphics g, int x, int y, int width, int height, boolean bAlpha) {
        
        Common.setUIClip(g);
        
        int h = rectImg.getHeight();
        int w = rectrImg.getWidth();
        h = rectrImg.getHeight();
        
        g.setColor(0x432C17);
        g.fillRect(x, y, width, 1);  //第一排
        g.fillRect(x, y + height - 1, width, 1);
 
        g.setColor(0xB37551);
        g.fillRect(x, y + 1, width, 1);  //第二排
        g.fillRect(x, y + height - 2, width, 1);
 
        g.setColor(0x875316);
        g.fillRect(x, y + 2, width, 1); //第三排
        g.fillRect(x, y + height - 3, width, 1);
        
        g.setColor(0x2C1200);
        g.fillRect(x, y + 3, width, 1); //第四排
        g.fillRect(x + 3, y + height - 4, width - 6, 1);
        
        g.setColor(0x432C17);  //第一排
        g.fillRect(x, y, 1, height - 1);
        g.fillRect(x + width - 1, y, 1, height);

        g.setColor(0xB37551);   //第二排
        g.fillRect(x + 1, y, 1, height - 2);
        g.fillRect(x + width - 2, y + 1, 1, height - 2);
 
        g.setColor(0x875316); //第三排
        g.fillRect(x + 2, y, 1, height - 3);
        g.fillRect(x + width - 3, y + 2, 1, height - 3);
        
        g.setColor(0x2C1200);  //第四排
        g.fillRect(x + 3, y, 1, height - 4);
        g.fillRect(x + width - 4, y + 3, 1, height - 4);
    
        if(bAlpha)
        {
            Tool.fillAlphaRect(g, 0xb2000000, x + 4, y + 4, width - 8, height - 8);  
        }else
        {
              g.setColor(0x2C1200);
              g.fillRect(x + 4, y + 4, width - 8, height - 8);       
        }            
        
        // Corner images go last so they sit over the border. rectImg is pinned top-left, and
        // rectrImg is pinned bottom-right by its own size.
        Tool.drawImage(g, rectImg, x, y, 0);
        Tool.drawImage(g, rectrImg, x + width - w, y + height - h, 0);
    }
    
    
    /**
     * Same frame as drawBgRect without the corner images, so it does not need rectImg or rectrImg.
     */
    public static void drawBgRectn(Graphics g, int x, int y, int width, int height, boolean bAlpha) {
        
        Common.setUIClip(g);
        
        g.setColor(0x432C17);
        g.fillRect(x, y, width, 1);  //第一排
        g.fillRect(x, y + height - 1, width, 1);
 
        g.setColor(0xB37551);
        g.fillRect(x, y + 1, width, 1);  //第二排
        g.fillRect(x, y + height - 2, width, 1);
 
        g.setColor(0x875316);
        g.fillRect(x, y + 2, width, 1); //第三排
        g.fillRect(x, y + height - 3, width, 1);
        
        g.setColor(0x2C1200);
        g.fillRect(x, y + 3, width, 1); //第四排
        g.fillRect(x + 3, y + height - 4, width - 6, 1);
        
        g.setColor(0x432C17);  //第一排
        g.fillRect(x, y, 1, height - 1);
        g.fillRect(x + width - 1, y, 1, height - 1);

        g.setColor(0xB37551);   //第二排
        g.fillRect(x + 1, y + 2, 1, height - 4);
        g.fillRect(x + width - 2, y + 2, 1, height - 4);
 
        g.setColor(0x875316); //第三排
        g.fillRect(x + 2, y + 3, 1, height - 6);
        g.fillRect(x + width - 3, y + 2, 1, height - 6);
        
        g.setColor(0x2C1200);  //第四排
        g.fillRect(x + 3, y + 4, 1, height - 8);
        g.fillRect(x + width - 4, y + 4, 1, height - 8);
    
        if(bAlpha)
        {
            Tool.fillAlphaRect(g, 0xb2000000, x + 4, y + 4, width - 8, height - 8);  
        }else
        {
              g.setColor(0x2C1200);
              g.fillRect(x + 4, y + 4, width - 8, height - 8);       
        }            
    
        
    }
    
    
    
    
    
    /**
     * Draws with the same colours and corner images as drawBgRect.
     */
    public static void drawBlueBgRect(Graphics g, int x, int y, int width, int height, boolean bAlpha) {
        Common.setUIClip(g);
        
        int h = rectImg.getHeight();
        int w = rectrImg.getWidth();
        h = rectrImg.getHeight();
        
        g.setColor(0x432C17);
        g.fillRect(x, y, width, 1);  //第一排
        g.fillRect(x, y + height - 1, width, 1);
 
        g.setColor(0xB37551);
        g.fillRect(x, y + 1, width, 1);  //第二排
        g.fillRect(x, y + height - 2, width, 1);
 
        g.setColor(0x875316);
        g.fillRect(x, y + 2, width, 1); //第三排
        g.fillRect(x, y + height - 3, width, 1);
        
        g.setColor(0x2C1200);
        g.fillRect(x, y + 3, width, 1); //第四排
        g.fillRect(x + 3, y + height - 4, width - 6, 1);
        
        g.setColor(0x432C17);  //第一排
        g.fillRect(x, y, 1, height - 1);
        g.fillRect(x + width - 1, y, 1, height);

        g.setColor(0xB37551);   //第二排
        g.fillRect(x + 1, y, 1, height - 2);
        g.fillRect(x + width - 2, y + 1, 1, height - 2);
 
        g.setColor(0x875316); //第三排
        g.fillRect(x + 2, y, 1, height - 3);
        g.fillRect(x + width - 3, y + 2, 1, height - 3);
        
        g.setColor(0x2C1200);  //第四排
        g.fillRect(x + 3, y, 1, height - 4);
        g.fillRect(x + width - 4, y + 3, 1, height - 4);
    
        if(bAlpha)
        {
            Tool.fillAlphaRect(g, 0xb2000000, x + 4, y + 4, width - 8, height - 8);  
        }else
        {
              g.setColor(0x2C1200);
              g.fillRect(x + 4, y + 4, width - 8, height - 8);       
        }            
        
        Tool.drawImage(g, rectImg, x, y, 0);
        Tool.drawImage(g, rectrImg, x + width - w, y + height - h, 0);
    }
    
    
   
    
    
    /**
     * Renders the whole scene from map origin 0,0 into img: floor, then the elements in mode 2,
     * then the top layer. A negative color skips the tint. alpha goes into the top byte, so it
     * should be 0 to 255.
     */
    public void getSceneImage(Image img, int color, int alpha) {
        if(map == null) return;
        Graphics g = img.getGraphics();
        map.drawLayerFloor(g, 0, 0);
        drawMapElements(g, (byte) 2);
        map.drawLayerTop(g, 0, 0);
        if(color >= 0) {
            Tool.fillAlphaRect(g, ((alpha << 24) | color), 0, 0, img.getWidth(), img.getHeight());
        }
    }
}
