package com.zalsavel.client;

import com.zalsavel.action.ActionSet;
import com.zalsavel.client.data.ItemData;
import com.zalsavel.common.Common;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.Tool;
import com.zalsavel.common.XList;
import com.zalsavel.common.styledtext.StyledText;
import com.zalsavel.fight2.Fight2;
import com.zalsavel.script.ScriptProcessor;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game extends Canvas implements Runnable, ScriptProcessor {
    public static boolean bdrawFight = false; //是否绘制战斗画面
    ScrollStyledText xixingMessage;
    public static ActionSet asMustXiXing;
    public static byte state = 0;
    int stateTimes; //当前状态持续次数
    private byte scriptContinueGameState; //脚本继续时保存的游戏状态
    
    public static ItemData[] itemDatas;
    
    int sayLineIndex;
    StyledText sayText;
    
    int sayTextWidth;
    
    String sayName;
    boolean bHeadLeft;
    ActionSet headAs;
    Image sayRect;
    
    int sayOpenStep; //渐现步进
    int sayOpenTime; //渐现时间
    int[] sayOpenLineTimes = new int[2]; //渐现分行时间
    int sayOpenLineCurTime; //渐现当前时间
    boolean bSayOpened; //说话已经显现。0-否，1-是
    
    //头像闪烁
    boolean bSayBlink; //是否眨眼状态
    int sayBlinkNextTime; //下次眨眼时间
    int sayBlinkTotalTime; //眨眼持续时间
    int sayBlinkTime; //眨眼当前时间
    
    /** < 消息带透明背景 */
    boolean bMessageAlpha = true;
    /** < 消息类型0-居中全宽，1-左上全宽，2-居中窄宽，3-作者信息页面 */
    byte messageType;
    /** < 消息宽度类型3 */
    public int messageW;
    /** < 消息高度类型3 */
    public int messageH;
    boolean bMessageKey0; /** < 是否显示翻页图片 */
    ScrollStyledText message;
    
    public int fightMessWidth; //宽度
    public int fgMessStep; //渐现步进
    StyledText fgMessText; //战斗对话框
    int fgMessLineIndex;
    String fgMessSayName; //当前说话人名
    boolean bfgMessOpened; //说话已经显现。0-否，1-是
    int fgMessOpenTime; //渐现时间
    int[] fgMessOpenLineTimes = new int[2];
    int fgMessOpenLineCurTime; //渐现当前时间
    
    //滚动消息列表
    Vector scrollMsgs = new Vector(); //滚动消息队列
    public boolean bShowingMsg; //正在显示滚动消息，显示中...
    int msgScrollTimes; //当前滚动次数
    
    //任务接受
    ScrollStyledText taskInfoST; //说明
    XList taskAcceptList; //接受选项
    
    //操作选择
    ScrollStyledText choiceInfoST; //说明
    XList choiceList; //选项
    boolean bChoiceClosable; //选项是否可关闭
    
    /** < 图片文件类型 */
    public static String IMG_TYPE = ".png";
    public static String IMG_PATH = "/pic/";
    
    public static Image key0Img;
    
    public Fight2 fight;
    
    public static GameMenu gameMenu;
    
    public static int CG_TEXT_HEIGHT = 60; //过场文字高度
    public static int CG_TEXT_EDGE_HEIGHT = 10; //过场文字边距
    
    ScrollStyledText cgText;
    boolean bCgTextBackColor; //是否绘制过场文字背景
    int cgTextBackColor; //过场文字背景颜色
    int cgTextBackColorAlpha; //过场文字背景透明度
    
    
    /** < 过场图片上边距 */
    public static int CG_IMG_EDGE_TOP = 10;
    public static int CG_IMG_STAY_TIME = 10; //过场动画出现停留时间(默认10次)
    Image showImg;
    int showImageTime; //过场动画时间
    int cgImgMoveStep; //过场时每次移动的像素数
    byte cgImgMoveDir; //移动方向：0-自上而下，1-自下而上，2-自左向右，3-自右向左
    
    String cgSkipScript; //按ok键跳转的脚本
    
    public Image img_cgReutrn;

    boolean bmustLianTi = false;

    //绘制过场文字
    public void drawCgText(Graphics g) {
        if (cgText != null) {
            Common.setUIClip(g);
            if (bCgTextBackColor) {
                // The alpha goes into the top byte, so cgTextBackColor must hold only RGB bits.
                // With the defaults the band is y 160 to 240, and the text starts at 170.
                Tool.fillAlphaRect(g,
                        cgTextBackColorAlpha << 24 | cgTextBackColor, 0,
                        240 - CG_TEXT_HEIGHT - CG_TEXT_EDGE_HEIGHT * 2, 320,
                        CG_TEXT_HEIGHT + CG_TEXT_EDGE_HEIGHT * 2);
            }
            cgText.draw(g, 10, 240 - CG_TEXT_HEIGHT - CG_TEXT_EDGE_HEIGHT);
        }
    }

    public void setCgSkip(String str) {
        cgSkipScript = str;
    }

    public void drawCgSkip(Graphics g) {
        if (cgSkipScript != null) {
            Tool.drawImage(g, img_cgReutrn,
                    320 - img_cgReutrn.getWidth() - 5,
                    240 - img_cgReutrn.getHeight() - 5, 0);
        }
    }

    public void cgHandleKey() {
        if (cgSkipScript != null && Common.isKeyPressed(10, true)) {
            //结束当前脚本
            scriptFinish();
            //调用跳过脚本
            script_call(cgSkipScript);
            closeCgText();
            setCgSkip(null);
        }
    }

    //显示图片
    public void showImage(Image img, int step, byte dir) {
        showImg = img;
        //设置移动步进
        cgImgMoveStep = step;
        cgImgMoveDir = dir;
        showImageTime = 0;
        state = 10;
    }
    
    //脚本显示图片
    public void script_showImage(String str, int step, byte dir) {
        Image img =
                Tool.createImage(new StringBuffer().
                append(IMG_PATH).append(str).append(IMG_TYPE).toString());
        showImage(img, step, dir);
        //暂停脚本
        scriptPause();
    }

    public void cycleShowImage() {
        if (showImg != null) {
            showImageTime++;
        }
    }

    public void showImageHandleKey() {
        if (Common.isKeyPressed(10, true)) {
            showImg = null;
            closeCgText();
            // 脚本退出挂起状态，开始循环执行。
            scriptContinueGameState = state;
            state = 5;
            scriptContinue();
        }
    }

    //显示过场
    public void drawShowImage(Graphics g) {
        if (showImg == null) {
            return;
        }
        Common.setUIClip(g);
        //全屏填黑色
        Common.fillUIRect(g, 0);
        //过场文字高度
        int cgTextHeight = CG_TEXT_HEIGHT + CG_TEXT_EDGE_HEIGHT * 2;
        //过场位移
        int cgMoveDis = 0;
        if (showImageTime > CG_IMG_STAY_TIME) {
            // The image holds still for CG_IMG_STAY_TIME ticks, then moves cgImgMoveStep px per
            // tick. For example, with a step of 2, tick 15 gives 10 px.
            cgMoveDis = (showImageTime - CG_IMG_STAY_TIME) * cgImgMoveStep;
        }
        int drawX = 0;
        int drawY = 0;
        if (cgImgMoveDir == 0 || cgImgMoveDir == 1) //自下而上/自上而下
        {
            //横向居中
            drawX = (320 - showImg.getWidth()) >> 1;
            if (showImg.getHeight() <= 240 - cgTextHeight - CG_IMG_EDGE_TOP) { //图片小于高度范围，居中绘制
                drawY = (240 - cgTextHeight - CG_IMG_EDGE_TOP
                        - showImg.getHeight()) >> 1;
                drawY += CG_IMG_EDGE_TOP;
            } else {
                if (cgImgMoveDir == 0) {
                    drawY = CG_IMG_EDGE_TOP - cgMoveDis;
                    //如果到达尽头就停在那里
                    int dY = 240 - cgTextHeight - showImg.getHeight();
                    // Moving up stops when the image bottom meets the top of the text band.
                    if (drawY < dY) {
                        drawY = dY;
                    }
                } else if (cgImgMoveDir == 1) {
                    drawY = 240 - cgTextHeight - showImg.getHeight() + cgMoveDis;
                    // Moving down stops when the image top reaches CG_IMG_EDGE_TOP.
                    if (drawY > CG_IMG_EDGE_TOP) {
                        drawY = CG_IMG_EDGE_TOP;
                    }
                }
            }
        } else if (cgImgMoveDir == 2 || cgImgMoveDir == 3) //自左向右/自右向左
        {
            //纵向居中
            drawY = (240 - cgTextHeight - showImg.getHeight()) >> 1;
            if (showImg.getWidth() <= 320) {
                drawX = (320 - showImg.getWidth()) >> 1;
            } else {
                if (cgImgMoveDir == 2) {
                    drawX = -cgMoveDis;
                    // Moving left stops when the right edge of the image meets the screen edge.
                    if (drawX < 320 - showImg.getWidth()) {
                        drawX = 320 - showImg.getWidth();
                    }
                } else if (cgImgMoveDir == 3) {
                    drawX = 320 - showImg.getWidth() + cgMoveDis;
                    if (drawX > 0) {
                        drawX = 0;
                    }
                }
            }
        }
        // The clip keeps a moving image out of the top margin and out of the text band.
        g.setClip(0, CG_IMG_EDGE_TOP, 320, 240 - CG_IMG_EDGE_TOP - cgTextHeight);
        //图片出现时，动态渐现
        int alphaValue = showImageTime * 2;
        if (alphaValue < 255) {
            Tool.drawImageAlpha(g, showImg, drawX, drawY, 0, alphaValue);
        } else {
            Tool.drawImage(g, showImg, drawX, drawY, 0);
        }
        //绘制返回图标
        Tool.drawImage(g, img_cgReutrn,
                320 - img_cgReutrn.getWidth() - 5,
                240 - img_cgReutrn.getHeight() - 5, 0);
    }
    
    public ItemData[] getItemDatas(int id) {
        Vector vT = new Vector();
        for (int i = 0; i < itemDatas.length; i++) {
            // Entries are matched on iconID. No match gives an empty array. itemDatas must be
            // loaded first.
            if (id == itemDatas[i].iconID) {
                vT.addElement(itemDatas[i]);
            }
        }
        ItemData[] ids = new ItemData[vT.size()];
        vT.copyInto(ids);
        return ids;
    }

    public void mustXiXingHandleKey() {
        // Key 11 leaves this prompt, returns to state 5 and clears the prompt objects.
        if (Common.isKeyPressed(11, true)) {
            state = 5;

            DQlianTi();

            xixingMessage = null;
            asMustXiXing = null;

            bmustLianTi = false;
        }
    }

    //主线强战教提示
    public void drawMustXiXing(Graphics g) {
        int mx = (320 - xixingMessage.getWidth()) / 2;
        // Vertical placement is centred on one font line, not on the message height. The animation
        // is drawn centred just below the box.
        int my = (240 - Common.dotFont.getHeight()) / 2 - 10;

        int rectH = xixingMessage.getHeight() + 20;
        drawBgRect(g, 0, my - 10, 320, rectH, true);
        asMustXiXing.drawFrameCycle(g, 0, Tool.countTimes, 160, my + rectH + 5, false);

        g.setColor(0xffffff);
        Common.setUIClip(g);
        xixingMessage.draw(g, mx, my);
    }

    //任务接受显示
    public void drawTaskAccept(Graphics g) {
        drawGame(g);
        if (taskInfoST != null) {
            //任务说明
            int tw = taskInfoST.getWidth();
            int th = taskInfoST.getHeight();
            int tx = (320 - tw) >> 1;
            // The text and list are centred as one block, with a 25 px gap between them.
            int ty = (240 - th - taskAcceptList.getHeight()) / 2;
            drawBgRect(g, tx - 10, ty - 10, tw + 20, th + 20, true);
            Common.setUIClip(g);
            taskInfoST.draw(g, tx, ty);

            if (taskAcceptList == null) {
                return;
            }
            Common.setUIClip(g);
            int listW = taskAcceptList.getWidth();
            int listH = taskAcceptList.getHeight();
            int listX = (320 - listW) >> 1;
            int listY = ty + th + 25;

            drawBgRect(g, listX - 20, listY - 10, listW + 40, listH + 20, true);
            drawXList(g, taskAcceptList, listX, listY, (byte) 0);
        }
    }

    public void drawChoice(Graphics g) {
        if (gameMenu.isFight || bdrawFight) {
            fight.draw(g);
        }
        //操作
        int listY = 0;
        if (choiceInfoST != null) {
            Common.setUIClip(g);
            //选择说明
            int tw = choiceInfoST.getWidth();
            int th = choiceInfoST.getHeight();
            int tx = (320 - tw) >> 1;
            // choiceList must be set whenever choiceInfoST is, because its height is used to
            // centre the text and list together.
            int ty = (240 - th - choiceList.getHeight()) / 2;
            listY = ty + th + 25;

            drawBgRect(g, tx - 10, ty - 10, tw + 20, th + 20, true);
            Common.setUIClip(g);
            choiceInfoST.draw(g, tx, ty);

        } else {
            listY = 60;
        }

        if (choiceList != null) {
            Common.setUIClip(g);
            //选项以半透明背景显示
            int listW = choiceList.getWidth();
            int listH = choiceList.getHeight();
            int listX = (320 - listW) >> 1;

            drawBgRect(g, listX - 20, listY - 10, listW + 40, listH + 20, true);
            //绘制选项
            drawXList(g, choiceList, listX, listY, (byte) 0);
        }

        if (bChoiceClosable) {
        }
    }

    //滚动消息列表显示
    public void drawScrollMsg(Graphics g) {
        if (bShowingMsg) {
            Common.setUIClip(g);
            int smY = 240 - Common.dotFont.getHeight() - 10;
            Tool.fillAlphaRect(g, 0x88000000, 0, smY - 2,
                    320, Common.dotFont.getHeight() + 4);
            //显示第一条消息
            String str = (String) scrollMsgs.firstElement();
            //显示
            Common.dotFont.drawString(g, str,
                    320 - msgScrollTimes * 4, smY, 0xffffff,
                    0, (byte) 0);
        }
    }

    public void drawScrollMsgFight(Graphics g) {
        if (bShowingMsg) {
            Common.setUIClip(g);
            int smY = 10;
            Tool.fillAlphaRect(g, 0x88000000, 0, smY - 2,
                    320, Common.dotFont.getHeight() + 4);
            //显示第一条消息
            String str = (String) scrollMsgs.firstElement();
            //显示
            Common.dotFont.drawString(g, str, 320 - msgScrollTimes * 4,
                    smY, 0xffffff, 0, (byte) 0);
        }
    }

    /*
    ** 魔幻风格的人物出场动画，支持左右
    ** @param g 画笔
    ** @param img 图片
    ** @param iy y坐标
    ** @param bLeft 是否向左
    ** @param offTime 延迟出现的时间
    */
    public void drawSkillHeadImg(Graphics g, Image img, int iy, boolean bLeft, int offTime) {
        if (img == null) {
            return;
        }

        //时间未到，不显示
        if (stateTimes < offTime) {
            return;
        }

        int ih = 30;

        int bw = 32; //条幅宽度
        //图片向左靠拢的宽度，实际是减少抠取的宽度。
        int hw = img.getWidth() - bw; //减少宽度
        //横向需要绘制个数
        int bn = (320 / bw) + 2;

        Common.setUIClip(g);
        //开始动画
        int drawTimes = stateTimes - offTime;
        // The strips scroll 8 px per tick and wrap every 32 px. For example, at drawTimes 5, 40 %
        // 32 = 8, so bx = -24. bn = 12 strips covers 384 px, so the shift never leaves a gap at
        // either edge.
        int bx = (drawTimes * 8) % bw - bw;

        int dtype = 0;
        if (bLeft) {
            bx = -((drawTimes * 8) % bw);
            dtype = 2;
        }

        //上下背景横线出现（0-4）
        if (drawTimes < 5) {
            g.setColor(0xffffff);
            if (bLeft) {
                g.fillRect(320 - 320 * drawTimes / 4, iy + ((ih - 2) >> 1), 320 * drawTimes / 4, 2);
            } else {
                g.fillRect(0, iy + ((ih - 2) >> 1), 320 * drawTimes / 4, 2);
            }
        }
        //条幅出现（5,6,7）与收起（13,14,15）
        if ((drawTimes >= 5 && drawTimes < 8) || (drawTimes >= 13 && drawTimes < 16)) {
            int bhs[] = {8, 18, 30};
            int bhh = 0;
            if (drawTimes >= 13) {
                // Closing plays the opening heights in reverse: 13 uses 30, 14 uses 18, 15 uses 8.
                bhh = bhs[15 - drawTimes];
            } else {
                bhh = bhs[drawTimes - 5];
            }

            int by = iy + ((ih - bhh) >> 1);
            g.setColor(0xffffff);
            g.fillRect(0, by - 1, 320, 1);
            g.fillRect(0, by + bhh, 320, 1);

            for (int j = 0; j < bn; j++) {
                // Only the middle bhh rows of the strip are cut, so the banner opens from its
                // centre line.
                Tool.drawRegion(g, img, 0, (ih - bhh) >> 1, bw, bhh, dtype, bx + bw * j, by);
            }
        }
        //条幅执行（8,9,10,11,12）
        if (drawTimes >= 8 && drawTimes < 13) {
            g.setColor(0xffffff);
            g.fillRect(0, iy - 1, 320, 1);
            g.fillRect(0, iy + ih, 320, 1);

            for (int j = 0; j < bn; j++) {
                Tool.drawRegion(g, img, 0, 0, bw, ih, dtype, bx + bw * j, iy);
            }

            int hEdgeW = 80;

            int hx = 0;
            // The head starts 80 px in from one edge at tick 8, sits centred for 9-11, and ends at
            // the opposite edge at 12. bLeft swaps the two edges.
            if (drawTimes == 8) {
                hx = hEdgeW - hw;
                if (bLeft) {
                    hx = 320 - hEdgeW;
                }
            } else if (drawTimes == 12) {
                hx = 320 - hEdgeW;
                if (bLeft) {
                    hx = hEdgeW - hw;
                }
            } else {
                hx = (320 - hw) >> 1;
            }
            Tool.drawRegion(g, img, bw, 0, hw, ih, 0, hx, iy);
        }
        //上下背景横线消失（16-19）
        if (drawTimes >= 16 && drawTimes < 20) {
            g.setColor(0xffffff);
            if (bLeft) {
                g.fillRect(0, iy + ((ih - 2) >> 1), 320 * (20 - drawTimes) / 4, 2);
            } else {
                // The line shrinks toward the right edge. For example, at 17, x = 80 and width =
                // 240.
                g.fillRect(320 * (drawTimes - 16) / 4, iy + ((ih - 2) >> 1), 320 * (20 - drawTimes) / 4, 2);
            }
        }
    }

    //绘制消息
    public void drawMessage(Graphics g) {
        if (message != null) { // 消息
            int mx = 0;
            int my = 0;
            Common.setUIClip(g);
            if (messageType == 1) { //左上全宽
                mx = 10;
                my = 25;

                drawBgRect(g, 0, 0, 320, 240, bMessageAlpha);
                message.draw(g, mx, my);
            } else if (messageType == 0) { //居中全宽
                mx = 10;
                my = (240 - message.getHeight()) / 2 - 10;
                int rectH = message.getHeight() + 20;
                if (bMessageKey0) {
                    //跟随">"字符扩大高度
                    rectH += key0Img.getHeight();
                }
                drawBgRect(g, 0, my - 10, 320, rectH, true);
                message.draw(g, mx, my);
            } else if (messageType == 2) { //居中窄宽
                mx = 10;
                my = (240 - message.getHeight()) / 2 - 10;

                // The narrow box is ten font widths wide.
                int rectW = Common.dotFont.getWidth() * 10;
                int rectH = message.getHeight() + 20;
                if (bMessageKey0) {
                    //跟随">"字符扩大高度
                    rectH += key0Img.getHeight();
                }
                drawBgRect(g, (320 - rectW) / 2, my - 10, rectW, rectH, true);
                message.draw(g, mx, my);
            } else if (messageType == 3) { //作者页面
                // Type 3 sizes the box from messageW and messageH rather than the text, and draws
                // the text 20 px below the box top.
                mx = 10;
                my = (240 - messageH) / 2;
                int rectH = message.getHeight() + 20;
                if (bMessageKey0) {
                    //跟随">"字符扩大高度
                    rectH += key0Img.getHeight();
                }
                drawBgRect(g, (320 - messageW) / 2, my, messageW, messageH, true);
                message.draw(g, mx, my + 20);
            }

            //判断需要显示">"提示
            if (bMessageKey0) {
                Tool.drawImage(g, key0Img, (320 - key0Img.getWidth()) >> 1,
                        my + message.getHeight() + 5, 0);
            }
        }
    }

    //填充图片，不足处补齐
    public void fillBgImg(Graphics g, Image img) {
        //判断能填满几次
        int nx = 320 / img.getWidth();
        if (320 % img.getWidth() != 0) {
            nx += 1;
        }

        int ny = 240 / img.getHeight();
        if (240 % img.getHeight() != 0) {
            ny += 1;
        }

        for (int i = 0; i < nx; i++) {
            for (int j = 0; j < ny; j++) {
                Tool.drawImage(g, img, img.getWidth() * i, img.getHeight() * j, 0);
            }
        }
    }

    //说话之头像闪烁
    public void cycleSay() {
        if (headAs == null) {
            return;
        }

        if (!bSayBlink) {
            // A value of 0 means no wait has been chosen yet. The next blink comes after a random
            // 20 to 40 ticks.
            if (sayBlinkNextTime == 0) {
                sayBlinkNextTime = Tool.getNextRnd(20, 40);
            } else {
                sayBlinkTime++;
                if (sayBlinkTime >= sayBlinkNextTime) {
                    //播放眨眼动画，状态置成1
                    //播放次数为1时，单独闭一次，次数大于1时，眯一下再开眼
                    if (Tool.getNextOdds() < 80) {
                        sayBlinkTotalTime = headAs.actionDatas[0].frameNum;
                    } else {
                        sayBlinkTotalTime = headAs.actionDatas[0].frameNum * 2;
                    }
                    sayBlinkNextTime = 0;
                    sayBlinkTime = 0;
                    bSayBlink = true;
                }
            }
        } else {
            sayBlinkTime++;
            if (sayBlinkTime >= sayBlinkTotalTime) { //		播放完毕，置为0。
                sayBlinkTime = 0;
                bSayBlink = false;
            }
        }
    }

    //绘制说话
    public void drawSay(Graphics g) {
        //绘制底图
        drawGame(g);
        Common.setUIClip(g);

        int lineH = Common.dotFont.getHeight() + 5;

        // The box height is three text rows plus 10 px of padding, and it is anchored to the
        // bottom of the screen.
        int sh = (lineH) * 3 + 10;

        int sx = (320 - sayTextWidth) >> 1;
        int sy = 240 - sh;
        drawBgRect(g, 0, sy, 320, sh, true);

        //名字
        int nameY = sy - Common.dotFont.getHeight() + 4;
        // By default the name sits 12 px from the right edge. It moves to the left when the head
        // is drawn on the right or there is no head.
        int nameX = (320 - Common.dotFont.stringWidth(sayName)) - 12;
        if (headAs != null) {
            //头像
            //是否眨眼
            if (bSayBlink) {
                if (bHeadLeft) {
                    headAs.drawFrame(g, 0, 0, sy, true);
                } else {
                    headAs.drawFrame(g, 0, 320, sy, false);
                    nameX = 12;
                }
            } else {
                if (bHeadLeft) {
                    headAs.drawFrame(g, 0, 0, sy, true);
                } else {
                    headAs.drawFrame(g, 0, 320, sy, false);
                    nameX = 12;
                }
            }
        } else {
            nameX = 12;
        }

        int nw = Common.dotFont.stringWidth(sayName) + 12;
        Common.setUIClip(g);
        int srw = sayRect.getWidth() >> 1;
        int srh = sayRect.getHeight();
        // The name tab is a left cap, 2 px middle tiles, then a right cap. For example, a 40 px
        // name gives nw = 52, and ((27 / 2) - 2) + 4 = 15 tiles, or 30 px.
        int num = (((nw - 25) / 2) - 2) + 4;

        Tool.drawTile(g, sayRect, 0, srw, srh, 0, nameX - 20, nameY - 7);
        for (int i = 0; i < num; i++) {
            Tool.drawTile(g, sayRect, 11, 2, srh, 0, nameX - 20 + 19 + i * 2, nameY - 7);
        }
        Tool.drawTile(g, sayRect, 1, srw, srh, 0, nameX - 20 + 19 + num * 2, nameY - 7);

        Common.setUIClip(g);
        Common.dotFont.drawString(g, sayName, nameX, nameY - 5, 0xffffff, 0xff, (byte) 1);

        //获取渐现时间信息
        Common.setUIClip(g);
        if (!bSayOpened) {
            // The reveal clock advances once per drawSay call, so the reveal speed follows the
            // draw rate.
            sayOpenTime++;
            if (sayOpenTime > sayOpenLineCurTime) {
                bSayOpened = true;
            }
        }

        //对话
        sy += lineH;
        if (sayText != null) {
            int tempTime = 0;
            for (int i = 0; i < 2; i++) {
                int index = sayLineIndex + i;
                // At most two lines from sayLineIndex are shown. When the text runs out, the
                // method stops here.
                if (index >= sayText.getLineNum()) {
                    return;
                }
                boolean bDraw = false;
                if (bSayOpened) {
                    bDraw = true;
                } else {
                    // Line i starts once the time passes the summed times of the lines before it.
                    // Until its own time runs out, it is clipped to sayOpenStep px per elapsed
                    // tick. For example, with times {10, 8} and a step of 20: at time 5, line 0
                    // shows 100 px; at time 12, line 0 is whole and line 1 shows 40 px.
                    if (sayOpenTime > tempTime) {
                        bDraw = true;
                        if (sayOpenTime < tempTime + sayOpenLineTimes[i]) {
                            g.setClip(sx, sy + lineH * i, sayOpenStep * (sayOpenTime - tempTime), lineH);
                        }
                    }
                }
                if (bDraw) {
                    sayText.drawLine(g, sayLineIndex + i, sx, sy + lineH * i);
                }
                tempTime += sayOpenLineTimes[i];
            }
        }
    }

    //绘制战斗消息
    public void drawFgMess(Graphics g) {
        Common.setUIClip(g);

        int lineH = Common.dotFont.getHeight() + 5;

        int sh = (lineH) * 3 + 10;

        int sx = (320 - fightMessWidth) >> 1;
        int sy = 240 - sh;
        drawBgRect(g, 0, sy, 320, sh, true);

        Common.setUIClip(g);

        //名字
        sy += 5;
        sy += (lineH - Common.dotFont.getHeight()) >> 1;

        if (fgMessSayName != null) {
            Common.dotFont.drawString(g, fgMessSayName, sx, sy, 0xffffff, 0xff, (byte) 1);
        }

        //获取渐现时间信息
        if (!bfgMessOpened) {
            // The clock advances once per drawFgMess call.
            fgMessOpenTime++;
            if (fgMessOpenTime > fgMessOpenLineCurTime) {
                bfgMessOpened = true;
            }
        }

        //对话
        sy += lineH;
        if (fgMessText != null) {
            int tempTime = 0;
            for (int i = 0; i < 2; i++) {
                int index = fgMessLineIndex + i;
                if (index >= fgMessText.getLineNum()) {
                    return;
                }

                boolean bDraw = false;
                if (bfgMessOpened) {
                    bDraw = true;
                } else {
                    // Same reveal rule as drawSay, using the fgMess counters.
                    if (fgMessOpenTime > tempTime) {
                        bDraw = true;
                        if (fgMessOpenTime < tempTime + fgMessOpenLineTimes[i]) {
                            g.setClip(sx, sy + lineH * i, fgMessStep * (fgMessOpenTime - tempTime), lineH);
                        }
                    }
                }

                if (bDraw) {
                    fgMessText.drawLine(g, fgMessLineIndex + i, sx, sy + lineH * i);
                }

                tempTime += fgMessOpenLineTimes[i];
            }
        }
    }
    
}
