package com.zalsavel.client;

import com.zalsavel.action.ActionSet;
import com.zalsavel.common.Common;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.Tool;
import com.zalsavel.common.XList;
import com.zalsavel.common.styledtext.Style;
import com.zalsavel.fight2.Fight2;
import com.zalsavel.script.ScriptProcessor;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game extends Canvas implements Runnable, ScriptProcessor {

    public static String TXT_SCREEN_ERROR = "本游戏不支持横屏操作";
    public static byte state;
    byte screenErrorPreState;

    public ActionSet showRareEquip;
    public Image img_rareName;
    public byte cgFontState;

    public static ActionSet showEquip;
    public int drawEqID;
    public int nameColour;
    public int eqTime;
    ScrollStyledText showEqDes;
    public String showEqName;
    public boolean bHideNotify;
    private byte scriptContinueGameState;
    int loadTimes;
    private Image coverImg;
    public byte cgFontType;
    public int cgFontSw;
    public int cgFontSh;
    public String[] cgFontText;
    public int cgFontAlpha;
    public int cftxtIndex;
    public int[] cfIndex;
    public int cgFontDrawX;
    public int cgFontDrawY;
    public int cgShowline;
    public int lGap;
    public int cgFontMove;
    public int cfBgColour = 16777215;
    public int cfColour = 0;
    public int cgFontMH;
    public int cfSpeed;
    public int cfOverTime;
    public boolean bAutoOff;
    public boolean bScriptPuse;
    byte preMessageState;
    XList recordList;
    public boolean bShine;
    public int shineTime;
    public int shineSpeed;
    Image img_screenShine;
    String[] loadingStrs;
    ScrollStyledText textST;
    public Fight2 fight;
    public static GameMenu gameMenu;
    public static int CG_TEXT_HEIGHT = 60;
    public static final Style STYLE_CG_TEXT = new Style(61695, 0, (byte) 0);
    ScrollStyledText cgText;
    boolean bCgTextBackColor;
    int cgTextBackColor;
    int cgTextBackColorAlpha;
    public Vector infoShowSet;
    public Vector infoShowTimeSet;
    public int infoShowNum;
    public int infoShowTime;
    Image logoImg;
    int logoColour = 16749056;
    public Image img_cgReutrn;
    public Image img_loading1;

    protected void paint(Graphics g) {
        Common.setUIClip(g);
        // While hidden, only a pause screen is drawn. The back hint follows the side that
        // isButtonOkOnLeft reports for the soft keys.
        if (bHideNotify) {
            Common.setUIClip(g);
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            g.setColor(16777215);
            String str = "游戏暂停";
            Common.sysFont.drawString(g, str, (320 - Common.sysFont.stringWidth(str)) / 2, 120 - Common.sysFont.getHeight(), 16777215);
            if (Common.isButtonOkOnLeft()) {
                String stem = "按右软键返回";
                Common.sysFont.drawString(g, stem, (320 - Common.sysFont.stringWidth(stem)) / 2, 120, 16777215);
                Common.sysFont.drawString(g, "返回", 320 - Common.sysFont.stringWidth("返回") - 5, 240 - Common.sysFont.getHeight() - 5, 16777215);
            } else {
                String stem = "按左软键返回";
                Common.sysFont.drawString(g, stem, (320 - Common.sysFont.stringWidth(stem)) / 2, 120, 16777215);
                Common.sysFont.drawString(g, "返回", 5, 240 - Common.sysFont.getHeight() - 5, 16777215);
            }
        } else {
            draw(g);
            g.drawString(String.valueOf(Runtime.getRuntime().freeMemory()), 0, -50, 0);
        }
    }

    /**
     * Keeps the game locked to a 320x240 canvas. State 45 is the wrong-size screen, and the state
     * it replaced is saved so it can be restored later.
     */
    public void checkScreenError() {
        int sw = getWidth();
        int sh = getHeight();
        // Restores only from 45. This means screenErrorPreState is never overwritten with 45
        // itself.
        if (state == 45) {
            if (sw == 320 && sh == 240) {
                // Clears key states so presses made while the error screen was up don't reach the
                // restored state.
                Common.clearKeyStates();
                state = screenErrorPreState;
            }
        } else {
            if (sw != 320 || sh != 240) {
                screenErrorPreState = state;
                state = 45;
            }
        }
    }

    public void draw(Graphics g) {
        switch (state) {
            case 0:
                if (logoImg != null) {
                    g.setColor(logoColour);
                    g.fillRect(0, 0, 320, 240);
                    Tool.drawImage(g, logoImg, (320 - logoImg.getWidth()) / 2, (240 - logoImg.getHeight()) / 2, 0);
                }
                break;
            case 1:
                drawStartMusic(g);
                break;
            case 2:
                drawMain(g);
                break;
            case 5:
            case 25:
                drawGame(g);
                break;
            case 6:
                drawGame(g);
                break;
            case 4:
                Common.fillUIRect(g, 0);
                Common.fillUIRect(g, 0);
                int clipW = img_loading1.getWidth();
                int clipH = img_loading1.getHeight();
                int dx = 12;
                int dy = 240 - clipH - 5;
                // The loading image is revealed top-down in tenths. For example, with loadTimes 5
                // and an image 40 px tall, the top 20 px show. At loadTimes 10 the whole image
                // shows.
                g.setClip(dx, dy, clipW, loadTimes * clipH / 10);
                g.drawImage(img_loading1, dx, dy, 0);
                Common.setUIClip(g);
                int lineY = dy + Common.dotFont.getHeight() - 70;
                g.setColor(16777215);
                int hintH = Common.dotFont.getHeight() * loadingStrs.length;
                int hintY = lineY - 10 - hintH;
                for (int i = 0; i < loadingStrs.length; i++) {
                    Common.dotFont.drawString(g, loadingStrs[i], (320 - Common.dotFont.stringWidth(loadingStrs[i])) >> 1, hintY + Common.dotFont.getHeight() * i, 16777215, 0, (byte) 0);
                }
                break;
            case 7:
                drawSay(g);
                break;
            case 8:
                // When the menu was opened from a fight, the fight stays visible behind it.
                if (gameMenu.isFight) {
                    fight.draw(g);
                } else {
                    drawGame(g);
                }
                gameMenu.draw(g);
                break;
            case 9:
                // Draws the message over whatever screen was active before it. Any other
                // preMessageState shows only the message.
                if (preMessageState == 5) {
                    drawGame(g);
                } else if (preMessageState == 8) {
                    if (gameMenu.isFight) {
                        fight.draw(g);
                    } else {
                        drawGame(g);
                    }
                    gameMenu.draw(g);
                } else if (preMessageState == 20) {
                    fight.draw(g);
                } else if (preMessageState == 30) {
                    drawGame(g);
                    drawBuy(g);
                }
                drawMessage(g);
                break;
            case 10:
                drawShowImage(g);
                break;
            case 11:
                drawGame(g);
                break;
            case 12:
                drawTaskAccept(g);
                break;
            case 13:
                drawGame(g);
                drawChoice(g);
                break;
            case 14:
                if (coverImg != null) {
                    Tool.drawImage(g, coverImg, 0, 0, 0);
                    Tool.fillAlphaRect(g, -2013265920, 0, 0, 320, 240);
                }
                if (recordList != null) {
                    Common.setUIClip(g);
                    int listW = recordList.getWidth();
                    int listH = recordList.getHeight();
                    // Subtraction binds tighter than the shift, so this is (320 - listW) / 2. For
                    // example, listW 200 gives x = 60.
                    int listX = 320 - listW >> 1;
                    int listY = 240 - listH >> 1;
                    drawBgRect(g, listX - 20, listY - 10, listW + 40, listH + 20, true);
                    Common.setUIClip(g);
                    drawXList(g, recordList, listX, listY, (byte) 0);
                }
                break;
            case 15:
                if (coverImg != null) {
                    Tool.drawImage(g, coverImg, 0, 0, 0);
                    Tool.fillAlphaRect(g, -2013265920, 0, 0, 320, 240);
                }
                int clistH = Common.dotFont.getHeight() + 20;
                int clistY = 240 - clistH >> 1;
                drawOption(g, 1, clistY);
                break;
            case 16:
            case 17: {
                if (coverImg != null) {
                    Tool.drawImage(g, coverImg, 0, 0, 0);
                    Tool.fillAlphaRect(g, -2013265920, 0, 0, 320, 240);
                }
                drawBgRect(g, 0, 0, 320, 240, true);
                if (textST != null) {
                    textST.draw(g, 10, 10);
                }
                Common.setUIClip(g);
                String str = "返回";
                Common.dotFont.drawString(g, str, 310 - Common.dotFont.stringWidth(str), 230 - Common.dotFont.getHeight(), 16777215, -1, (byte) 0);
                break;
            }
            case 19:
                Common.setUIClip(g);
                Common.fillUIRect(g, 0);
                g.setColor(16777215);
                String[] strs = {
                    "是否退出？"
                };
                int strY = 240 - Common.dotFont.getHeight() * strs.length >> 1;
                for (int i = 0; i < strs.length; i++) {
                    Common.sysFont.drawString(g, strs[i], (320 - Common.sysFont.stringWidth(strs[i])) >> 1, strY + Common.sysFont.getHeight() * i, Tool.TOP_LEFT);
                }
                // The yes and no labels swap sides so that the confirm label sits under the OK
                // soft key.
                if (Common.isButtonOkOnLeft()) {
                    String str = "否";
                    Common.sysFont.drawString(g, str, 5, 240 - Common.sysFont.getHeight() - 5, Tool.TOP_LEFT);
                    str = "是";
                    Common.sysFont.drawString(g, str, 320 - Common.sysFont.stringWidth(str) - 5, 240 - Common.sysFont.getHeight() - 5, Tool.TOP_LEFT);
                } else {
                    String str = "是";
                    Common.sysFont.drawString(g, str, 5, 240 - Common.sysFont.getHeight() - 5, Tool.TOP_LEFT);
                    str = "否";
                    Common.sysFont.drawString(g, str, 320 - Common.sysFont.stringWidth(str) - 5, 240 - Common.sysFont.getHeight() - 5, Tool.TOP_LEFT);
                }
                break;
            case 20:
                fight.draw(g);
                break;
            case 21:
                drawRareEquip(g);
                break;
            case 22:
                drawGame(g);
                break;
            case 23:
                drawRank(g);
                break;
            case 24:
                drawUploadScore(g);
                break;
            case 26:
                drawGame(g);
                drawMustXiXing(g);
                break;
            case 30:
                drawBuy(g);
                break;
            case 31:
                drawSmsUI(g);
                break;
            case 32:
                drawGame(g);
                drawChoice(g);
                break;
            case 33:
                drawMoreGame(g);
                break;
            case 35:
                drawRecommend(g);
                break;
            case 37:
                drawShowEquip(g);
                break;
            case 38:
                drawGame(g);
                drawDrop(g);
                break;
            case 39:
                drawShowVs(g);
                break;
            case 45:
                int sw = getWidth();
                int sh = getHeight();
                g.setColor(0);
                g.setClip(0, 0, sw, sh);
                g.fillRect(0, 0, sw, sh);
                Common.dotFont.drawString(g, TXT_SCREEN_ERROR, (sw - Common.dotFont.stringWidth(TXT_SCREEN_ERROR)) / 2, (sh - Common.dotFont.getHeight()) / 2, 16777215, -1, (byte) 0);
        }
        // These overlays are drawn after every state, in this order, so the CG font ends up on top
        // of everything else.
        drawCgText(g);
        drawCgSkip(g);
        drawScrollMsg(g);
        drawCgFont(g);
    }

    public void drawCgFont(Graphics g) {
        Common.setUIClip(g);
        if (cgFontText == null) {
            return;
        }
        // Each glyph is placed 15 px from the previous one along its line, and lines are lGap
        // apart. cgFontMove shifts every line to scroll the block. Type 0 runs rows left to right,
        // type 1 runs rows from the right edge, type 2 runs columns left to right, and type 3 runs
        // columns from the right. rightMove offsets from that right edge.
        g.setClip(cgFontDrawX - 2, cgFontDrawY - 2, cgFontSw + 4, cgFontSh + 4);
        int rightMove = 19;
        // Alpha sits in the top byte. For example, alpha 128 with cfColour 0 gives 0x80000000.
        int fColour = cgFontAlpha << 24 | cfColour;
        int bgColour = cgFontAlpha << 24 | cfBgColour;
        for (int i = 0; i < cgFontText.length; i++) {
            for (int j = 0; j < cgFontText[i].length(); j++) {
                // Lines after the current one are not drawn yet. cfIndex must have at least as
                // many entries as cgFontText.
                if (cftxtIndex < i) {
                    continue;
                }
                // The glyph at cfIndex[i] is the one fading in. Earlier glyphs are drawn fully
                // opaque, and later ones are skipped.
                if (cfIndex[i] == j) {
                    switch (cgFontType) {
                        case 0:
                            Common.dotFont.drawString(g, "" + cgFontText[i].charAt(j), cgFontDrawX + (j * 15), cgFontDrawY + (i * lGap) + cgFontMove, fColour, bgColour, (byte) 1);
                            break;
                        case 1:
                            Common.dotFont.drawString(g, "" + cgFontText[i].charAt(j), (cgFontDrawX - (j * 15)) + (cgFontSw + 4) - rightMove, cgFontDrawY + (i * lGap) + cgFontMove, fColour, bgColour, (byte) 1);
                            break;
                        case 2:
                            Common.dotFont.drawString(g, "" + cgFontText[i].charAt(j), cgFontDrawX + (i * lGap) + cgFontMove, cgFontDrawY + (j * 15), fColour, bgColour, (byte) 1);
                            break;
                        case 3:
                            Common.dotFont.drawString(g, "" + cgFontText[i].charAt(j), (cgFontDrawX + (cgFontSw + 4)) - rightMove - (i * lGap) + cgFontMove, cgFontDrawY + (j * 15), fColour, bgColour, (byte) 1);
                            break;
                    }
                } else if (cfIndex[i] > j) {
                    switch (cgFontType) {
                        case 0:
                            Common.dotFont.drawString(g, "" + cgFontText[i].charAt(j), cgFontDrawX + (j * 15), cgFontDrawY + (i * lGap) + cgFontMove, cfColour, cfBgColour, (byte) 1);
                            break;
                        case 1:
                            Common.dotFont.drawString(g, "" + cgFontText[i].charAt(j), (cgFontDrawX - (j * 15)) + (cgFontSw + 4) - rightMove, cgFontDrawY + (i * lGap) + cgFontMove, cfColour, cfBgColour, (byte) 1);
                            break;
                        case 2:
                            Common.dotFont.drawString(g, "" + cgFontText[i].charAt(j), cgFontDrawX + (i * lGap) + cgFontMove, cgFontDrawY + (j * 15), cfColour, cfBgColour, (byte) 1);
                            break;
                        case 3:
                            Common.dotFont.drawString(g, "" + cgFontText[i].charAt(j), (cgFontDrawX + (cgFontSw + 4)) - rightMove - (i * lGap) + cgFontMove, cgFontDrawY + (j * 15), cfColour, cfBgColour, (byte) 1);
                            break;
                    }
                }
            }
        }
    }

    public void drawShineImage(Graphics g) {
        Common.setUIClip(g);
        // Flashes only on ticks where shineTime is a multiple of shineSpeed. shineSpeed must be
        // non-zero, and img_screenShine must be loaded whenever bShine is set.
        if (bShine && shineTime % shineSpeed == 0) {
            int width = img_screenShine.getWidth();
            int height = img_screenShine.getHeight();
            // One image is drawn in all four corners, with a different transform for each corner.
            Tool.drawRegion(g, img_screenShine, 0, 0, width, height, 0, 0, 0);
            Tool.drawRegion(g, img_screenShine, 0, 0, width, height, 2, 320 - width, 0);
            Tool.drawRegion(g, img_screenShine, 0, 0, width, height, 3, 320 - width, 240 - height);
            Tool.drawRegion(g, img_screenShine, 0, 0, width, height, 1, 0, 240 - height);
        }
    }

    private void drawShowEquip(Graphics g) {
        int telentW = 176;
        int telentH = 208;
        // Centres the 176x208 panel, so it starts at x = 72, y = 16.
        int x = 320 - telentW >> 1;
        int y = 240 - telentH >> 1;
        Common.setUIClip(g);
        g.setColor(4270867);
        g.fillRect(x, y, telentW, telentH);
        int ih = 116;
        GameMenu.drawBlueRect(g, x + 1, y + 16, telentW - 2, ih);
        GameMenu.drawBlueRect(g, x + 1, y + 16 + ih, telentW - 2, telentH - ih - 16);
        int rtW = 129;
        int rtH = 95;
        g.setColor(1331343);
        // Three overlapping fills, each stepped in by 1 px, give the frame cut corners. The inner
        // fill repeats this pattern.
        g.fillRect(x + 2 + ((telentW - rtW) / 2), y + 16 + 10, rtW - 4, rtH);
        g.fillRect(x + 1 + ((telentW - rtW) / 2), y + 16 + 11, rtW - 2, rtH - 2);
        g.fillRect(x + ((telentW - rtW) / 2), y + 16 + 12, rtW, rtH - 4);
        g.setColor(11351);
        g.fillRect(x + 2 + ((telentW - rtW) / 2), y + 16 + 11, rtW - 4, rtH - 2);
        g.fillRect(x + 1 + ((telentW - rtW) / 2), y + 16 + 12, rtW - 2, rtH - 4);
        if (showEquip != null) {
            showEquip.drawFrameCycle(g, drawEqID, eqTime, x + telentW / 2 - 6, y + 16 + 90, false);
        }
        if (showEqDes != null) {
            showEqDes.draw(g, x + 5, y + 16 + ih + 5);
        }
        Common.setUIClip(g);
        // nameColour is an index into GameMenu.EQUIP_COLOUR.
        Common.dotFont.drawString(g, showEqName, x + (telentW - Common.dotFont.stringWidth(showEqName)) / 2, y + 16 + 15, GameMenu.EQUIP_COLOUR[nameColour], 0, (byte) 1);
    }

    private void drawRareEquip(Graphics g) {
        Common.setUIClip(g);
        Common.fillUIRect(g, 0);
        int drawY = 70;
        showRareEquip.drawFrameCycle(g, 0, Tool.countTimes, (320 - showRareEquip.footWidth) / 2, drawY, false);
        drawBubbleSet(g);
        drawRareEquipBubbleSet(g, 0, drawY);
        Common.setUIClip(g);
        Tool.drawImage(g, img_rareName, (320 - img_rareName.getWidth()) / 2, drawY + 15, 0);
        Tool.drawImage(g, img_cgReutrn, 320 - img_cgReutrn.getWidth() - 5, 240 - img_cgReutrn.getHeight() - 5, 0);
    }

    /**
     * infoShowSet and infoShowTimeSet are parallel. Each text has its age at the same index, so
     * both must always change together.
     */
    public void addInfoShow(String str) {
        infoShowSet.addElement(str);
        infoShowTimeSet.addElement(new Integer(0));
    }

    public void cycleInfoShow() {
        if (infoShowSet == null) {
            return;
        }
        if (infoShowSet.isEmpty()) {
            infoShowNum = 0;
            infoShowTime = 0;
            return;
        }
        // Reveals one more queued message every 5 ticks.
        if (((infoShowTime % 5) == 0) && (infoShowNum < infoShowSet.size())) {
            infoShowNum++;
        }
        // Only revealed messages age. The oldest is dropped once it has been visible for 25 ticks,
        // and the check runs before aging.
        if (infoShowNum > 0) {
            int time = ((Integer) infoShowTimeSet.elementAt(0)).intValue();
            if (time >= 25) {
                infoShowSet.removeElementAt(0);
                infoShowTimeSet.removeElementAt(0);
                infoShowNum--;
            }
            for (int i = 0; i < infoShowNum; i++) {
                time = ((Integer) infoShowTimeSet.elementAt(i)).intValue();
                infoShowTimeSet.setElementAt(new Integer(time + 1), i);
            }
        }
        infoShowTime++;
    }

    public void cycleCgFont() {
        if (cgFontText == null) {
            return;
        }
        // Moves to the next line only when the current line is fully shown, and never past the
        // last line. On the last line cfIndex keeps rising, but glyphs past the end are simply not
        // drawn.
        if (cftxtIndex < cgFontText.length - 1) {
            if (cfIndex[cftxtIndex] >= cgFontText[cftxtIndex].length()) {
                cftxtIndex++;
            }
        } else if (bAutoOff) {
            // cfOverTime counts ticks after the last line is reached. When it runs out, the text
            // closes. If a script paused for it, the script resumes in cgFontState, and the
            // current state is saved for the script.
            cfOverTime--;
            if (cfOverTime <= 0) {
                closeCgFont();
                if (bScriptPuse) {
                    scriptContinueGameState = state;
                    state = cgFontState;
                    scriptContinue();
                }
                return;
            }
        }
        // Each glyph fades in from alpha 1 by cfSpeed per tick, capped at 255, and the next glyph
        // starts on the tick after that. With cfSpeed 64 the alpha goes 1, 65, 129, 193, 255, then
        // advances, so each glyph takes 5 ticks. A cfSpeed of 0 stalls the text.
        if (cgFontAlpha < 255) {
            cgFontAlpha += cfSpeed;
            if (cgFontAlpha > 255) {
                cgFontAlpha = 255;
            }
        } else {
            cfIndex[cftxtIndex]++;
            cgFontAlpha = 1;
        }
        switch (cgFontType) {
            case 0:
            case 1:
                // Once more lines than cgShowline have started, the scroll target is the excess
                // times lGap. For example, with cgShowline 3, lGap 20 and line 4 current, the
                // target is 20 px. The text moves 1 px per tick toward it, with negative movement
                // for types 0 to 2 and positive for type 3.
                if (cftxtIndex >= cgShowline) {
                    cgFontMH = (cftxtIndex - cgShowline) * lGap;
                }
                if (cgFontMove > -cgFontMH) {
                    cgFontMove--;
                }
                break;
            case 2:
                if (cftxtIndex >= cgShowline) {
                    cgFontMH = (cftxtIndex - cgShowline) * lGap;
                }
                if (cgFontMove > -cgFontMH) {
                    cgFontMove--;
                }
                break;
            case 3:
                if (cftxtIndex >= cgShowline) {
                    cgFontMH = (cftxtIndex - cgShowline) * lGap;
                }
                if (cgFontMove < cgFontMH) {
                    cgFontMove++;
                }
                break;
        }
    }

    public void drawInfoShow(Graphics g) {
        if (infoShowSet == null) {
            return;
        }
        if (infoShowSet.isEmpty()) {
            return;
        }
        Common.setUIClip(g);
        int dx = 3;
        // The shown messages stack upward so that the last one ends at y=190. For example, with a
        // 12 px font and 3 messages, the first line is drawn at y=154.
        int dy = 190 - Common.dotFont.getHeight() * infoShowNum;
        for (int i = 0; i < infoShowNum; i++) {
            Common.dotFont.drawString(g, (String)infoShowSet.elementAt(i), dx, dy + Common.dotFont.getHeight() * i, 16776960, 0, (byte) 1);
        }
    }

    public void showCgText(String str, byte alignType, int step, byte endType) {
        // A step of 0 is replaced by 2, so the text always scrolls.
        if (step == 0) {
            step = 2;
        }
        cgText = new ScrollStyledText(str, 300, Common.dotFont, STYLE_CG_TEXT, alignType);
        cgText.setScrollParam(CG_TEXT_HEIGHT, Common.dotFont.getHeight(), step);
        cgText.setEndType(endType);
        cgText.setBottom(step);
    }

    public void setCgTextBack(int color, int alpha) {
        if (color < 0) {
            bCgTextBackColor = false;
            return;
        }
        bCgTextBackColor = true;
        // Alpha is taken as a percentage. Values from 1 to 99 scale to 0 to 255, so 50 gives 127,
        // and any other value means fully opaque. A negative colour turns the background off.
        if (alpha > 0 && alpha < 100) {
            alpha = alpha * 255 / 100;
        } else {
            alpha = 255;
        }
        cgTextBackColor = color;
        cgTextBackColorAlpha = alpha;
    }

    public void closeCgText() {
        // Also clears the background flag so the next text does not inherit it.
        cgText = null;
        bCgTextBackColor = false;
    }

    public void cycleCgText() {
        if (cgText != null) {
            cgText.cycle();
        }
    }
}
