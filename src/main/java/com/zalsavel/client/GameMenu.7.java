package com.zalsavel.client;

import com.zalsavel.action.ActionSet;
import com.zalsavel.common.Common;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.Tool;
import com.zalsavel.common.XList;
import com.zalsavel.common.styledtext.Style;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 菜单
public class GameMenu {

    public static int uiWidth;
    public static int uiHeight;
    public static final String[] STR_ITEM_LABEL = { "物品", "特殊", "任务" };
    public static final String[] STR_ITEM_RAISE_LABEL = { "物品", "装备" };
    public static final String[] STR_TALENT = { "你正处于：", "下一级别：", "升级需潜能：" };
    public static final String[] STR_SHOP = { "购买", "出售" };
    ScrollStyledText itemDescribe;
    public int describeH;
    /** 选定的装备 */
    Equip naEquip;
    /** 选定的物品 */
    Item naItem;
    /** 被喂养宠物的索引 */
    private int fireIndex = 0;
    private int itemLabel;
    GameRectPack itemPack;
    private int itemRaiseLabel;
    GameRectPack RaiseItemPack;
    private int itemOption;
    private int item_rl_index;

    private XList talentlist;
    private String[] tatlePromp = new String[3];

    public byte state;
    public static final int[] RECT_STYLR_GREEN = { 0x694d0c, 0xdeb669 };
    public static final int[] RECT_STYLR_BLACKBULL = { 0x412b13, 0x412b13 };
    public static final Style STYLE_NATURE_EQUIP = new Style(0xffffff, 0, (byte) 0);
    public static final int[] ITEM_LABEL_STYLR = { 0x002348, 0x0e3f71 };
    public static final int[] ITEM_LABEL_STYLR1 = { 0x096550, 0x1c9377 };
    private int shopSelectIndex;
    private Image img_menuNameBack;
    private ActionSet titleAs;
    private Image img_buyIcon;
    private Image img_itemBack;
    private Image img_selectIcon;
    private Image img_num_w;
    private Image img_xiegang_w;
    private Image[] img_head;
    private Image img_talentTitle;

    public void drawItem(Graphics g, int x, int y) {
        Common.setUIClip(g);
        g.setColor(0x412b13);
        g.fillRect(x, y, uiWidth, uiHeight);

        int ih = 73;
        drawBlueRect(g, x + 1, y + 16, uiWidth - 2, ih);
        drawBlueRect(g, x + 1, y + 16 + ih, uiWidth - 2, uiHeight - ih - 16);

        int itemH = 113;
        drawBlueBlackRect(g, x + 3, y + 16 + ih + 3, uiWidth - 6, itemH);

        // --------------------------------- 队伍状态
        // --队伍
        ih = 66;
        drawBlueBlackRect(g, x + 3, y + 16 + 3, uiWidth - 6, ih);
        // The three member columns step by iw-1, so neighbouring frames share a 1 px border.
        int iw = (uiWidth - 5) / 3;
        int greenH = 31;
        int yellowH = 34;
        for (int i = 0; i < 3; i++) {
            drawStrokeRect(g, x + 4 + i * (iw - 1), y + 16 + 4, iw, greenH, RECT_STYLR_GREEN);
            drawStrokeRect(g, x + 4 + i * (iw - 1), y + 16 + 3 + greenH, iw, yellowH, RECT_STYLR_GREEN);
            g.setColor(0x594520);
            g.fillRect(x + 5 + i * (iw - 1), y + 16 + 4 + greenH, iw - 2, yellowH - 2);
        }

        int hpBackW = 47;
        int hpw = 45;
        int mpw = 45;
        for (int i = 0; i < Game.roleTeam.size(); i++) {
            Common.setUIClip(g);
            // img_head is indexed by team position, so it needs one entry for each member in
            // Game.roleTeam.
            Tool.drawImage(g, img_head[i], x + 10 + i * (iw - 1), y + 16 + 8, 0);
            Role rl = (Role) Game.roleTeam.elementAt(i);
            Common.setUIClip(g);
            g.setColor(0x06131f);
            g.fillRect(x + 9 + i * (iw - 1), y + 16 + 41, hpBackW, 5);
            g.fillRect(x + 9 + i * (iw - 1), y + 16 + 42 + 12, hpBackW, 5);
            // Multiplying before dividing keeps the bar width exact within 0 to hpw. For example,
            // hp 120 of 240 gives 120*45/240 = 22 px.
            drawHpRect(g, x + 10 + i * (iw - 1), y + 16 + 42, (rl.hp * hpw / rl.hpMaxFinal));
            drawMpRect(g, x + 10 + i * (iw - 1), y + 16 + 55, (rl.mp * mpw / rl.mpMaxFinal));
            // Each current-value digit is taken as 5 px. The value is placed to end just left of
            // the slash at hpw/2, and the maximum is drawn right after the slash.
            int hpLenght = (rl.hp + "").length() * 5;
            drawImageNum(g, img_num_w, rl.hp, x + 9 + hpw / 2 - hpLenght - 1 + i * (iw - 1), y + 16 + 36);
            Tool.drawImage(g, img_xiegang_w, x + 9 + hpw / 2 + i * (iw - 1) - 1, y + 16 + 36, 0);
            drawImageNum(g, img_num_w, rl.hpMaxFinal, x + 9 + hpw / 2 + img_xiegang_w.getWidth() - 2
                    + i * (iw - 1), y + 16 + 36);
            int mpLenght = (rl.mp + "").length() * 5;
            drawImageNum(g, img_num_w, rl.mp, x + 9 + mpw / 2 - mpLenght - 1 + i * (iw - 1), y + 16 + 49);
            Tool.drawImage(g, img_xiegang_w, x + 9 + mpw / 2 + i * (iw - 1) - 1, y + 16 + 49, 0);
            drawImageNum(g, img_num_w, rl.mpMaxFinal, x + 9 + mpw / 2 + img_xiegang_w.getWidth() - 2
                    + i * (iw - 1), y + 16 + 49);
        }
        // ---------------------------------
        itemH = 92;
        // -- 物品
        // --分栏
        for (int i = 0; i < STR_ITEM_LABEL.length; i++) {
            drawItemLabel(g, STR_ITEM_LABEL[i], x + 7 + i * 43, y + 16 + 12 + ih, ITEM_LABEL_STYLR1);
        }
        Common.setUIClip(g);
        drawStrokeRect(g, x + 7, y + 16 + 28 + ih, uiWidth - 14, itemH, RECT_STYLR_BLACKBULL);
        // Only the selected tab is drawn again after the frame, so it sits above the frame's
        // stroke while the others stay behind it.
        for (int i = 0; i < STR_ITEM_LABEL.length; i++) {
            if (itemLabel == i) {
                drawItemLabel(g, STR_ITEM_LABEL[i], x + 7 + i * 43, y + 16 + 12 + ih, ITEM_LABEL_STYLR);
            }
            // The tab marker appears only in state 4, while the tabs themselves take input.
            if (state == 4 && itemLabel == i) {
                Common.setUIClip(g);
                Tool.drawImage(g, img_selectIcon, x + 43 + i * 43, y + 16 + 22 + ih, 0);
            }
        }
        // ---
        Common.setUIClip(g);
        // -- 物品槽
        ih = 26;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 5; j++) {
                Tool.drawImage(g, img_itemBack, x + 12 + j * ih, y + 16 + 100 + i * ih, 0);
            }
        }

        // itemLabel indexes Game.bag.items, so it must stay within 0..2, matching STR_ITEM_LABEL.
        Vector item = Game.bag.items[itemLabel];
        int backW = img_itemBack.getWidth() + 2;
        for (int i = 0; i < item.size(); i++) {
            Item it = (Item) item.elementAt(i);
            int cow = i % 5;
            int col = i / 5;
            int num = it.number;
            // Count digits are 6 px wide and overlap by 1 px, so 123 is 3*6-2 = 16 px wide.
            // Subtracting this from x+22 right-aligns the count inside the slot.
            int numW = (it.number + "").length() * 6 - ((it.number + "").length() - 1);
            // Once the focus passes the third row, only rows focusRow-2 to focusRow are drawn,
            // shifted up by (focusRow-2)*backW so the focused row stays in the third visible slot.
            // For example, focusRow 4 draws rows 2 to 4, moved up by two rows.
            if (itemPack.focusRow > 2) {
                if (col < itemPack.focusRow - 2 || col > itemPack.focusRow) {
                    continue;
                } else {
                    drawItemIcon(g, x + 13 + cow * backW, y - (itemPack.focusRow - 2) * backW + 117 + col
                            * backW, it.data.iconID, it.data.quality);
                    drawImageNum(g, img_num_w, num, x + 13 + cow * backW + 22 - numW, y
                            - (itemPack.focusRow - 2) * backW + 117 + col * backW + 15);
                }
            } else {
                if (col < 3) {
                    drawItemIcon(g, x + 13 + cow * backW, y + 117 + col * backW, it.data.iconID, it.data.quality);
                    drawImageNum(g, img_num_w, num, x + 13 + cow * backW + 22 - numW, y + 117 + col * backW
                            + 15);
                }
            }
        }
        // --卷轴
        int barH = 75;
        // This is the index of the last occupied row, not a row count. With 12 items, (12-1)/5 =
        // 2. An empty bag gives -1/5 = 0, because Java division truncates toward zero. Zero is
        // raised to 1, so bags of 0 to 10 items all pass 1.
        int itemRow = (item.size() - 1) / 5;
        if (itemRow == 0)
            itemRow = 1;
        // The scroll bar sits right of the five columns, 20 px past the last slot.
        drawScrollBar(g, x + 20 + 5 * backW, y + 117, barH, itemRow, itemPack.getFocusRow());
        Common.setUIClip(g);
        // ---------------------------------- 组件
        if (state == 21) {
            // State 21 shows the use-option popup over the grid. State 22 outlines the team member
            // chosen as target.
            drawItemOption(g, x + 59, y + 105, itemOption);
        } else if (state == 22) {
            drawSelectIcon(g, x + 6 + item_rl_index * (iw - 1), y + 16 + 5, 55, 60);
        }
        Common.setUIClip(g);
        // -----焦点
        if (state == 20) {
            // While scrolled, the focused row is always drawn in the third visible slot, so the
            // icon and description are pinned to row 2.
            if (itemPack.focusRow > 2) {
                Tool.drawImage(g, img_selectIcon, x + 28 + itemPack.focusRank * backW, y + 132 + 2
                        * backW, 0);
                if (Game.state == 8) {// 显示说明
                    drawDescribe(g, x + 12, y + 97 + 2 * backW - describeH - 2);
                }
            } else {
                Tool.drawImage(g, img_selectIcon, x + 28 + itemPack.focusRank * backW, y + 132
                        + itemPack.focusRow * backW, 0);
                if (Game.state == 8) {// 显示说明
                    drawDescribe(g, x + 12, y + 97 + itemPack.focusRow * backW - describeH - 2);
                }
            }
        }
        // ---------------------------------- 底部
        Common.setUIClip(g);
        Tool.drawImage(g, img_buyIcon, x + 60, y + uiHeight - 16, 0);
        drawImageNum(g, img_num_w, Game.bag.money, x + 65 + img_buyIcon.getWidth(), y + uiHeight - 15);
        // ---------------------------------- 右边按钮
        drawButton(g, x, y);

        // --------------------------------- 标题栏
        Common.setUIClip(g);
        // The title background is centred and starts 8 px above the panel, so it overhangs the top
        // edge.
        Tool.drawImage(g, img_menuNameBack, x + (uiWidth - img_menuNameBack.getWidth()) / 2, y - 8,
                0);
        // The title frame is centred horizontally on the panel.
        titleAs.drawFrame(g, 17, x + uiWidth / 2, y + 5, false);
    }

    public void drawItemRaiseQueren(Graphics g,int x,int y){
    	if(state == -15){
    		Common.setUIClip(g);
    		g.setColor(0xb2d6ea);
    		// The outline is drawn 1 px outside the fill on each side, and the fill starts 2 px
    		// lower than the outline.
    		g.drawRect(x-1, y+88, uiWidth+2, uiHeight/2-2);
    		Tool.fillRect(g, x, y+90, uiWidth, uiHeight/2-4, 0x412b13, 0x412b13, false);
    		itemDescribe.draw(g, x, y+90);
    	}
    }
    
    /**
     * Rebuilds the feeding confirmation text for the pet at fireIndex and the selected item or
     * equipment.
     */
    public void iniRaiseItemDescribe(){
    	// The feeding amount is a quarter of the price, by integer division. A price of 30 gives
    	// 7, and any price under 4 gives 0.
    	int raise = naItem.data.price/4;
    	// fireIndex must be a valid index into Game.bagFire, and that element must be a Pet.
    	Pet pet = (Pet) Game.bagFire.elementAt(fireIndex);
    	String str = "消耗" + naItem.data.name + "可以为" + pet.data.name + "添加喂养度" + raise + "点";
    	// naItem is read above even when the equipment tab is active, so it must be set before
    	// this runs in either tab. Equipment then replaces the amount and the text.
    	if(this.itemRaiseLabel == 1){
    		raise = naEquip.data.price/4;
    		str = "消耗" + naEquip.data.name + "可以为" + pet.data.name + "添加喂养度" + raise + "点";
    	}
    	// The text width is the full panel width, because the confirmation box spans the panel.
    	itemDescribe = new ScrollStyledText(str,uiWidth,Common.dotFont,STYLE_NATURE_EQUIP,(byte)1);
    	// describeH sets the visible height, so it must already hold the intended value, as
    	// upDataPetDescribe sets it.
    	itemDescribe.setScrollParam(describeH, Common.dotFont.getHeight() + 2,1);
    }
    
    /**
     * Builds the pet's passive-skill text at a fixed width of 165 px, with one font line as the
     * scroll unit and the given step.
     */
    public void upDataPetDescribe(Pet pet, int step) {
    	int sw = 165;
        int ih = Common.dotFont.getHeight();
        itemDescribe = new ScrollStyledText("         被动技能\n" + pet.toDescribe(), sw, Common.dotFont, STYLE_NATURE_EQUIP, (byte) 1);
        // drawItem also uses describeH to place the description box above the focused slot.
        describeH = 44;
        itemDescribe.setScrollParam(describeH, ih, step);
    }
    public void drawItemRaise(Graphics g, int x, int y) {
        // This panel is drawn only in states 15, -14 and -15.
        if (state != 15 && state != -14 && state != -15)
            return;
        Common.setUIClip(g);
        g.setColor(0x412b13);
        int ih = 73;
        int itemH = 113;
        ih = 66;
        drawBlueRect(g, x, y + 16 + ih + 5, uiWidth, uiHeight - ih - 16 - 5);
        drawBlueBlackRect(g, x + 1, y + 16 + ih + 6, uiWidth - 2, uiHeight - ih - 16 - 7);
        // ---------------------------------
        int iw = (uiWidth - 5) / 3;
        itemH = 92;
        // -- 物品
        // --分栏
        for (int i = 0; i < STR_ITEM_RAISE_LABEL.length; i++) {
            drawItemLabel(g, STR_ITEM_RAISE_LABEL[i], x + 7 + i * 43, y + 16 + 12 + ih, ITEM_LABEL_STYLR1);
        }
        Common.setUIClip(g);
        drawStrokeRect(g, x + 7, y + 16 + 28 + ih, uiWidth - 14, itemH, RECT_STYLR_BLACKBULL);
        for (int i = 0; i < STR_ITEM_RAISE_LABEL.length; i++) {
            if (itemRaiseLabel == i) {
                drawItemLabel(g, STR_ITEM_RAISE_LABEL[i], x + 7 + i * 43, y + 16 + 12 + ih, ITEM_LABEL_STYLR);
            }
            if (itemRaiseLabel == i) {
                Common.setUIClip(g);
                Tool.drawImage(g, img_selectIcon, x + 43 + i * 43, y + 16 + 22 + ih, 0);
            }
        }
        // ---
        Common.setUIClip(g);
        // -- 物品槽
        ih = 26;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 5; j++) {
                Tool.drawImage(g, img_itemBack, x + 12 + j * ih, y + 16 + 100 + i * ih, 0);
            }
        }

        // itemRaiseLabel must be 0 or 1. Tab 0 holds Item objects and tab 1 holds Equip objects,
        // and the casts below depend on that.
        Vector item = Game.bag.getRaiseItem()[itemRaiseLabel];
        int backW = img_itemBack.getWidth() + 2;
        if (itemRaiseLabel == 0) {
            for (int i = 0; i < item.size(); i++) {
                Item it = (Item) item.elementAt(i);
                int cow = i % 5;
                int col = i / 5;
                int num = it.number;
                int numW = (it.number + "").length() * 6 - ((it.number + "").length() - 1);
                if (RaiseItemPack.focusRow > 2) {
                    if (col < RaiseItemPack.focusRow - 2 || col > RaiseItemPack.focusRow) {
                        continue;
                    } else {
                        drawItemIcon(g, x + 13 + cow * backW, y - (RaiseItemPack.focusRow - 2) * backW + 117
                                + col * backW, it.data.iconID, it.data.quality);
                        drawImageNum(g, img_num_w, num, x + 13 + cow * backW + 22 - numW, y
                                - (RaiseItemPack.focusRow - 2) * backW + 117 + col * backW + 15);
                    }
                } else {
                    if (col < 3) {
                        drawItemIcon(g, x + 13 + cow * backW, y + 117 + col * backW, it.data.iconID, it.data.quality);
                        drawImageNum(g, img_num_w, num, x + 13 + cow * backW + 22 - numW, y + 117 + col
                                * backW + 15);
                    }
                }
            }
        } else if (itemRaiseLabel == 1) {
            for (int i = 0; i < item.size(); i++) {
                Equip it = (Equip) item.elementAt(i);
                int cow = i % 5;
                int col = i / 5;
                int num = 1;
                // Equipment does not stack, so its count is always 1 and is 6 px wide.
                int numW = "1".length() * 6 - ("1".length() - 1);
                if (RaiseItemPack.focusRow > 2) {
                    if (col < RaiseItemPack.focusRow - 2 || col > RaiseItemPack.focusRow) {
                        continue;
                    } else {
                        drawEquipIcon(g, x + 13 + cow * backW, y - (RaiseItemPack.focusRow - 2) * backW + 117
                                + col * backW, it.data.iconID, it.data.quality);
                        drawImageNum(g, img_num_w, num, x + 13 + cow * backW + 22 - numW, y
                                - (RaiseItemPack.focusRow - 2) * backW + 117 + col * backW + 15);
                    }
                } else {
                    if (col < 3) {
                        drawEquipIcon(g, x + 13 + cow * backW, y + 117 + col * backW, it.data.iconID, it.data.quality);
                        drawImageNum(g, img_num_w, num, x + 13 + cow * backW + 22 - numW, y + 117 + col
                                * backW + 15);
                    }
                }
            }
        }
        // --卷轴
        int barH = 75;
        int itemRow = (item.size() - 1) / 5;
        if (itemRow == 0) {
            itemRow = 1;
        }
        drawScrollBar(g, x + 20 + 5 * backW, y + 117, barH, itemRow, RaiseItemPack.getFocusRow());
        Common.setUIClip(g);
        // ---------------------------------- 组件
        if (state == 21) {
            drawItemOption(g, x + 59, y + 105, itemOption);
        } else if (state == 22) {
            drawSelectIcon(g, x + 6 + item_rl_index * (iw - 1), y + 16 + 5, 55, 60);
        }
        Common.setUIClip(g);
        // -----焦点
        if (state != -14) {
            if (RaiseItemPack.focusRow > 2) {
                Tool.drawImage(g, img_selectIcon, x + 28 + RaiseItemPack.focusRank * backW, y + 132
                        + 2 * backW, 0);
                if (Game.state == 8 && state != -15) {// 显示说明
                    drawDescribe(g, x + 12, y + 97 + 2 * backW - describeH - 2);
                }
            } else {
                Tool.drawImage(g, img_selectIcon, x + 28 + RaiseItemPack.focusRank * backW, y + 132
                        + RaiseItemPack.focusRow * backW, 0);
                if (Game.state == 8 && state != -15) {// 显示说明
                    drawDescribe(g, x + 12, y + 97 + RaiseItemPack.focusRow * backW - describeH
                            - 2);
                }
            }
        }
        // ---------------------------------- 底部
        Common.setUIClip(g);
        Tool.drawImage(g, img_buyIcon, x + 60, y + uiHeight - 16, 0);
        drawImageNum(g, img_num_w, Game.bag.money, x + 65 + img_buyIcon.getWidth(), y + uiHeight
                - 15);
        // ---------------------------------- 右边按钮
        drawButton(g, x, y);
    }

    public void drawTalent(Graphics g, int x, int y) {
        Common.setUIClip(g);
        g.setColor(0x412b13);
        g.fillRect(x, y, uiWidth, uiHeight);

        int ih = 70;
        drawBlueRect(g, x + 1, y + 16, uiWidth - 2, ih);
        drawBlueRect(g, x + 1, y + 16 + ih, uiWidth - 2, uiHeight - ih - 16);
        // From here ih is the line spacing for the three talent rows, font height plus 4 px.
        ih = Common.dotFont.getHeight() + 4;
        for (int i = 0; i < STR_TALENT.length; i++) {
            int sw = Common.dotFont.stringWidth(STR_TALENT[i]);
            Common.dotFont.drawString(g, STR_TALENT[i], x + 16, y + 16 + i * ih + 7, 0xffffff, 0,
                    (byte) 1);
            Common.dotFont.drawString(g, tatlePromp[i], x + 20 + sw, y + 16 + i * ih + 7, 0xfff600,
                    0x002c57, (byte) 1);
        }
        g.setColor(0x002c57);
        int skH = 85;
        drawBlueBlackRect(g, x + 13, y + 16 + 77, uiWidth - 26, skH);
        drawStrokeRect(g, x + 15, y + 16 + 79, uiWidth - 30, skH - 5, RECT_STYLR_BLACKBULL);
        for (int i = 0; i < 3; i++) {
            drawStrokeRect(g, x + 15 + (uiWidth - 114) / 2, y + 16 + 84 + i * 25, 87, 17,
                    RECT_STYLR_GREEN);
        }
        // The talent list may be null. Then only the empty green slots are shown.
        if (talentlist != null) {
            int[] fomat = { 0xfeff4c, 0, 1 };
            int[] focusFomat = { 0xff0000, 0, 1 };
            talentlist.draw(g, x + 17 + (uiWidth - 72) / 2, y + 16 + 85, fomat, focusFomat, (byte) 1);
        }
        drawButton(g, x, y);

        Common.setUIClip(g);
        Tool.drawImage(g, img_menuNameBack, x + (uiWidth - img_menuNameBack.getWidth()) / 2, y - 8,
                0);
        Tool.drawImage(g, img_talentTitle, x + (uiWidth - img_talentTitle.getWidth()) / 2, y - 3,
                0);
    }

    public void drawTalentLvUp(Graphics g, int x, int y) {
        Common.setUIClip(g);
        g.setColor(0x412b13);
        g.fillRect(x, y, uiWidth, uiHeight);
        drawBlueRect(g, x + 1, y + 16, uiWidth - 2, uiHeight - 16);
        drawStrokeRect(g, x + 3, y + 16 + 2, uiWidth - 6, uiHeight - 16 - 6, RECT_STYLR_BLACKBULL);

        // itemDescribe must be built before this panel is drawn.
        itemDescribe.draw(g, x + 5, y + 16 + 3);
        drawButton(g, x, y);

        Common.setUIClip(g);
        Tool.drawImage(g, img_menuNameBack, x + (uiWidth - img_menuNameBack.getWidth()) / 2, y - 8,
                0);
        Tool.drawImage(g, img_talentTitle, x + (uiWidth - img_talentTitle.getWidth()) / 2, y - 3,
                0);
    }

    public void drawShop(Graphics g, int x, int y) {
        Common.setUIClip(g);
        g.setColor(0x412b13);
        g.fillRect(x, y, uiWidth, uiHeight);

        int ih = 116;
        drawBlueRect(g, x + 1, y + 16, uiWidth - 2, ih);
        drawBlueRect(g, x + 1, y + 16 + ih, uiWidth - 2, uiHeight - ih - 16);
        Tool.drawImage(g, img_buyIcon, x + 77, y + 16 + 12, 0);
        drawImageNum(g, img_num_w, Game.bag.money, x + 82 + img_buyIcon.getWidth(), y + 16 + 14);
        titleAs.drawFrame(g, 37, x + uiWidth / 2 - 5, y + 9, false);

        Common.setUIClip(g);
        for (int i = 0; i < STR_SHOP.length; i++) {
            // Each label's x uses its own width plus 10 times its index. The two labels have equal
            // length, so the second starts one label width plus 10 px to the right.
            Common.dotFont.drawString(g, STR_SHOP[i], x + 7 + i
                    * (Common.dotFont.stringWidth(STR_SHOP[i]) + 10), y + 16 + 8, 0xffffff, 0,
                    (byte) 1);
        }
        if (state == 35) {
            // This uses the same offset formula as the labels, so the marker lines up with the
            // chosen label.
            Tool.drawImage(g, img_selectIcon, x + 17 + shopSelectIndex
                    * (Common.dotFont.stringWidth(STR_SHOP[shopSelectIndex]) + 10), y + 16 + 18, 0);
        }
        ih = 26;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 6; j++) {
                Tool.drawImage(g, img_itemBack, x + 6 + j * ih, y + 16 + 30 + i * ih, 0);
            }
        }

        drawButton(g, x, y);
    }

}
