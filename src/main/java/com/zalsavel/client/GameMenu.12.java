package com.zalsavel.client;

import com.zalsavel.action.ActionSet;
import com.zalsavel.client.data.ItemData;
import com.zalsavel.common.Common;
import com.zalsavel.common.Tool;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMenu { 
	public static int uiWidth;
	public static int uiHeight;

	int naID;
	public String[] str_EquipNature;
	public int describeH;				
	Equip naEquip;				/** 当前光标选中装备 */
	Item naItem;
	public Image[] img_pet_option;

	/**
	 * Holds the number drawn beside each of up to six attribute lines.
	 */
	public int[] StongenatureNor = new int[6];

	public byte state;

	private Image img_itemBack;
	private Image img_num_w;
	private Image img_num_y;
	private Image img_font;
	private Image img_selectIcon;

	int EquipNatureNum;
	int eqCount;

	/**
	 * Draws the gem inlay and removal screen for the current state: 40 picks inlay or removal, 41
	 * lists equipment, 42 lists gems, 45 picks a hole, and 44 shows the removal option dialog over
	 * the hole list.
	 */
	public void drawInlatStone(Graphics g, int ui_x, int ui_y) {

		Common.setUIClip(g);

		g.setColor(0x412b13);
		g.fillRect(ui_x, ui_y, uiWidth, uiHeight);

		int ih = 27 + 47;
		drawBlueRect(g, ui_x + 1, ui_y + 16, uiWidth - 2, ih);
		ih -= 5;
		drawBlueBlackRect(g, ui_x + 3, ui_y + 16 + 2, uiWidth - 6, ih);

		Common.setUIClip(g);
		ih = 26;
		int iw = uiWidth - (img_itemBack.getWidth() + 5) * 4;
		int ReckY = uiHeight - 2 * ih - 16;

		String str[] = { "镶嵌", "拆除" };

		Game.drawBgRectn(g, ui_x + 3, ui_y + ih - 7, uiWidth / 2 - 2, 67, true);

		Common.setUIClip(g);
		int uiR_Y = ui_y + ih + 64;
		int uiR_H = 113;
		drawBlueRect(g, ui_x + 1, uiR_Y, uiWidth - 2, uiR_H + 5);
		drawBlueBlackRect(g, ui_x + 3, uiR_Y + 2, uiWidth - 6, uiR_H);

		for (int i = 0; i < 4; i++) {
			Common.setUIClip(g);
			g.setColor(0x381c00);
			g.fillRect(ui_x + uiWidth / 2 + 2, ui_y + ih + i * 16 - 5,
					uiWidth / 2 - 8, 15);

			g.setColor(0x594520);
			g.fillRect(ui_x + 2 + uiWidth / 2
					+ Common.dotFont.stringWidth("宽度") + 5, ui_y + ih
					+ i * 16 - 5 + 1, uiWidth / 2
					- Common.dotFont.stringWidth("宽度") - 14, 13);

		}

		for (int i = 0; i < 2; i++) {

			// img_pet_option[1] holds two frames stacked vertically. Frame 1 marks the highlighted
			// option.
			if (i == InlatIndex) {

				Tool.drawTile(g, img_pet_option[1], 1,
						img_pet_option[1].getWidth(),
						img_pet_option[1].getHeight() / 2, 0, ui_x + 5, ui_y
								+ ReckY + i * 29);
			} else
				Tool.drawTile(g, img_pet_option[1], 0,
						img_pet_option[1].getWidth(),
						img_pet_option[1].getHeight() / 2, 0, ui_x + 5, ui_y
								+ ReckY + i * 29);

			// glyph table of the image font
			Tool.drawImageString(g, img_font, str[i],
					"等级血攻击防御度闪避暴击装备武器具饰品帽子鞋保存读取游戏设置帮助退出物特殊任务升级取消使价格确定返回进用经验金钱蓝眩晕昏睡中毒秒杀敏捷镶嵌拆除",
					ui_x + 18, ui_y + 3 + ReckY + i * 29, 0, 0);

		}

		for (int i = 0; i < 2; i++) {

			for (int j = 0; j < 4; j++) {

				Tool.drawImage(g, img_itemBack, ui_x + iw + j * ih, ui_y
						+ ReckY + i * ih, 0);

			}
		}

		int backW = img_itemBack.getWidth() + 2;
		if (state == 41 || state == 45 || state == 44) {

			Common.setUIClip(g);
			int nameH = 65;

				if (naEquip != null) {

					drawEquipName(g, naEquip.data.name, ui_x + 10, ui_y + 16
							+ 6, 0xff00ff, 0xffffff);// name

					if (Game.showEquip != null) {
						int showID = 0;
						// Maps the equip type to an animation in showEquip. Types outside 0–7 use
						// animation 0.
						switch (naEquip.data.type) {
						case 0:
						case 1:
						case 2:
							showID = 6;
							break;
						case 3:
						case 4:
							showID = 0;
							break;
						case 5:
							showID = 1;
							break;
						case 6:
							showID = 5;
							break;
						case 7:
							showID = 2;
							break;
						}
						// The frame index cycles through eqCount frames, so eqCount must be above
						// zero whenever an equip is shown.
						Game.showEquip.drawFrameCycle(g, showID, Tool.countTimes
								% eqCount, ui_x + 45, ui_y + 16 + 55, false);

					}

					ih = 15;

					// EquipNatureNum must not exceed 6, the length of StongenatureNor, or the
					// length of str_EquipNature.
					for (int i = 0; i < EquipNatureNum; i++) {
						drawStringRect(g, str_EquipNature[i], ui_x + uiWidth / 2
								+ 2, ui_y + 16 + 5 + i * (ih + 1), uiWidth / 2 - 8, ih);

						drawImageNum(g, img_num_y, StongenatureNor[i], ui_x
								+ uiWidth / 2 + 31, ui_y + 16 + 11 + i
								* (ih + 1));

					}	
				}
			Common.setUIClip(g);
			// Up to three hole rows are drawn. Rows past stone.length use img_an, empty holes use
			// img_an1 with a placeholder label, and filled holes use img_an2 with the gem's stat
			// text placed right after its name.
			for (int i = 0; i < 3; i++) {

				
				if(naEquip.stone!=null){
					
					if(i < naEquip.stone.length){
						
						if(naEquip.stone[i]!=null){
							
							Tool.drawImage(g, img_an2, ui_x + 5, ui_y + nameH+ 16+ 12 + i * 16, 0);
							Common.setUIClip(g);
							
							Common.dotFont.drawString(g, naEquip.stone[i].name, ui_x+20, ui_y + nameH + 16+ 12 + i * 16, 0xffffff);
							int w=Common.dotFont.stringWidth(naEquip.stone[i].name);
							String str1=naEquip.stone[i].getStoneNatur();
							Common.dotFont.drawString(g, str1, ui_x+20+w, ui_y + nameH+ 16 + 12 + i * 16, 0xffffff);
						}else{
							Tool.drawImage(g, img_an1, ui_x + 5, ui_y + nameH+ 16+ 12 + i * 16, 0);
							Common.setUIClip(g);
							Common.dotFont.drawString(g, "无宝石", ui_x+20, ui_y + nameH + 16+ 12 + i * 16, 0xffffff);
						}
						
					}else{
						Tool.drawImage(g, img_an, ui_x + 5, ui_y + nameH+ 16+ 12 + i * 16, 0);
					}
						
				}
				
			}
			
			for (int i = 0; i < InlatItem.size(); i++) {
				
				Equip it = (Equip) InlatItem.elementAt(i);

				// cow is the column within a row of four and col is the row. For example, i=5
				// gives cow 1 and col 1.
				int cow = i % 4;
				int col = i / 4;
				int num = 1;
				// Digits are 6 px wide and overlap by 1 px, so the width is digits*6-(digits-1).
				// For example, 1 digit gives 6 and "12" gives 11. The count is then right-aligned
				// at slot x+22.
				int numW = new StringBuffer().append(1).toString()
						.length()
						* 6
						- (new StringBuffer().append(1).toString()
								.length() - 1);
				// Only two grid rows fit. Once focusRow passes 1, rows focusRow-1 and focusRow are
				// drawn, shifted up by (focusRow-1)*backW so that row focusRow-1 sits at ReckY.
				// With focusRow 3, rows 2 and 3 are shown.
				if (InlatStone.focusRow > 1) {
					if (col >= InlatStone.focusRow - 1
							&& col <= InlatStone.focusRow) {
						drawEquipIcon(
								g,
								ui_x + iw + cow * backW,
								ui_y + ReckY - (InlatStone.focusRow - 1) * backW
										+ col * backW, it.data.iconID,
								it.data.quality);
						drawImageNum(g, img_num_w, num, ui_x + iw + cow
								* backW + 22 - numW, ui_y + ReckY
								- (InlatStone.focusRow - 1) * backW + col
								* backW + 15);
					}

				} else {

					if (col < 2) {
						drawEquipIcon(g, ui_x + iw + cow * backW, ui_y
								+ ReckY + col * backW, it.data.iconID,
								it.data.quality);
						drawImageNum(g, img_num_w, num, ui_x + iw + cow
								* backW + 22 - numW, ui_y + ReckY + col
								* backW + 15);
					}

				}
			}

		} else if (state == 42) {
			
			// The gem list is re-read from the bag every frame, so counts reflect gems just used.
			InlatItem = Game.bag.getInlatStone();
			Common.setUIClip(g);
			for (int i = 0; i < InlatItem.size(); i++) {

				Item it = (Item) InlatItem.elementAt(i);

				int cow = i % 4;
				int col = i / 4;
				int num = it.number;
				int numW = new StringBuffer().append(it.number).toString()
						.length()
						* 6
						- (new StringBuffer().append(it.number).toString()
								.length() - 1);
				if (InlatStone.focusRow > 1) {
					if (col >= InlatStone.focusRow - 1
							&& col <= InlatStone.focusRow) {
						drawItemIcon(
								g,
								ui_x + iw + cow * backW,
								ui_y + ReckY - (InlatStone.focusRow - 1) * backW
										+ col * backW, it.data.iconID,
								it.data.quality);
						drawImageNum(g, img_num_w, num, ui_x + iw + cow
								* backW + 22 - numW, ui_y + ReckY
								- (InlatStone.focusRow - 1) * backW + col
								* backW + 15);
					}

				} else {

					if (col < 2) {
						drawItemIcon(g, ui_x + iw + cow * backW, ui_y
								+ ReckY + col * backW, it.data.iconID,
								it.data.quality);
						drawImageNum(g, img_num_w, num, ui_x + iw + cow
								* backW + 22 - numW, ui_y + ReckY + col
								* backW + 15);
					}

				}
			}
			
		}

		if (state != 40) {

			if (state == 42 || state == 41) {

				// This matches the two-row window above. Once scrolling starts, the cursor stays
				// on the second visible row.
				if (InlatStone.focusRow > 1) {
					Tool.drawImage(
							g,
							img_selectIcon,
							ui_x
									+ iw
									+ InlatStone.focusRank
									* backW
									+ 5,
							ui_y + ReckY + 1 * backW + 14, 0);
				} else {
					Tool.drawImage(g, img_selectIcon, ui_x + iw
							+ InlatStone.focusRank * backW + 5, ui_y + ReckY
							+ InlatStone.focusRow * backW + 14, 0);

				}
				
				if (state == 42) {							
					drawDescribe(g, ui_x + 12, ui_y + ReckY
							- describeH - 22);
				}
				
			} else if (state == 45) {
				
				Tool.drawImage(g, img_selectIcon, ui_x + 38, ui_y + 95 + holeIndex
						* 16, 0);
			} else if (state == 44) {

			}

		}

		if (state == 44) {

			// The dialog is centred on a box four glyphs plus 10 px wide and 25 px high.
			drawDemolishOption(g, ui_x
					+ (uiWidth - (Common.dotFont.getWidth() * 4 + 10)) / 2,
					ui_y + (uiHeight - 25) / 2, DemolishIndex);
			
		}
		
		int barH = 50;
		// itemRow is the index of the last grid row and is at least 1. For example, 9 items give
		// (9-1)/4 = 2, and an empty list gives (-1)/4 = 0 because Java division truncates toward
		// zero, which is then raised to 1.
		int itemRow = (InlatItem.size()-1) / 4;
		if (itemRow == 0)
			itemRow = 1;
		drawScrollBar(g, ui_x + iw + 4 * backW, ui_y + ReckY,barH ,itemRow, InlatStone.getFocusRow());
		
		Common.setUIClip(g);

		Tool.drawImage(g, img_menuNameBack, ui_x
				+ (uiWidth - img_menuNameBack.getWidth()) / 2, ui_y - 8, 0);
		titleAs.drawFrame(g, 20, ui_x + uiWidth / 2, ui_y + 5, false);	
		
	}

	int InlatIndex = 0;

	Vector InlatItem = new Vector();

	GameRectPack InlatStone;

	int holeIndex;

	/**
	 * This is the key state machine for the same screen. 40 goes to 41 only if the chosen list is
	 * non-empty. 41 goes to 42 for inlay or to 45 for removal. 42 returns to 41 when gems run out.
	 * 45 goes to 44 only for a filled hole. 44 returns to 45 while gems remain.
	 */
	public void InlatSelectHandleKey() {
		
		if (state == 40) {
			if (Common.isKeyPressed(1, true)
					|| Common.isKeyPressed(19, true)) {
				InlatIndex = select(InlatIndex, 1, 1);
			}
			if (Common.isKeyPressed(0, true)
					|| Common.isKeyPressed(13, true)) {
				InlatIndex = select(InlatIndex, 1, -1);
			}
			if (Game.isOkPressed()
					|| Common.isKeyPressed(9, true)) {

				if (InlatIndex == 0) {

					if (Game.bag.getInlatEquip().size() > 0) {

						state = 41;

						upDataBagInlatStone();
						getEquipNature(naEquip);
						upDataInlatItemDescribe(naEquip, 1);
						
						InlatItem = Game.bag.getInlatEquip();
					} else
						Game.instance.showMessage("无可以镶嵌的装备",
								(byte) 0,
								(byte) 0, false);

				} else if (InlatIndex == 1) {

					if (Game.bag.getDemolishEquip().size() > 0) {

						state = 41;
						
						upDataBagInlatStone();
						upDataInlatItemDescribe(naEquip, 1);
						getEquipNature(naEquip);
						InlatItem = Game.bag.getDemolishEquip();
					} else
						Game.instance.showMessage("无可拆除的装备",
								(byte) 0,
								(byte) 0, false);
				}

			}
			if (Common.isKeyPressed(10, true)) {
				state = 0;
			}
		} else if (state == 41) {

			InlatStone.handleKey();
			upDataBagInlatStone();

			getEquipNature(naEquip);

			if (InlatIndex == 0)
				InlatItem = Game.bag.getInlatEquip();
			else if (InlatIndex == 1)
				InlatItem = Game.bag.getDemolishEquip();

			if (Common.isKeyPressed(10, true)) {
				state = 40;
			}

			if (Game.isOkPressed()
					|| Common.isKeyPressed(9, true)) {

				if (InlatIndex == 0) {

					// The equip is re-fetched by focus index from the inlay list, and naID keeps
					// that index.
					naEquip = (Equip) Game.bag.getInlatEquip().elementAt(
							InlatStone.getFocusIndex());
					naID=InlatStone.getFocusIndex();
					if (naEquip.IsCanInlay()) {
						Vector item = Game.bag.getInlatStone();
						if (item.size() > 0) {
							state = 42;
							upDataBagInlatStone();

						} else
							Game.instance.showMessage("没有可镶嵌的宝石",
									(byte) 0,
									(byte) 0, false);
					
					} else
						Game.instance.showMessage(naEquip.data.name+ "无法镶嵌",
								(byte) 0,
								(byte) 0, false);

				} else if (InlatIndex == 1) {

					if (Game.bag.getDemolishEquip().size() > 0) {
						naEquip = (Equip) Game.bag.getDemolishEquip()
								.elementAt(InlatStone.getFocusIndex());
						state = 45;
					} else {
						Game.instance.showMessage("无可拆除的装备",
								(byte) 0,
								(byte) 0, false);
						state = 40;
					}

				}

			}
		} else if (state == 42) {

			InlatStone.handleKey();

			upDataBagInlatStone();

			if (Game.isOkPressed()
					|| Common.isKeyPressed(9, true)) {

				naItem = (Item) Game.bag.getInlatStone().elementAt(
						InlatStone.getFocusIndex());

				if (naEquip.IsCanInlay()) {

					// A skill gem is type 3 with SkillID >= 0. It is accepted only while
					// naEquip.skillID is -1, so an equip holds one skill gem.
					if (naItem.data.type == 3 && naItem.data.SkillID >= 0) {

						if (naEquip.skillID == -1) {

							naEquip.inlayStone(naItem.data);		
							
							/** 消耗背包宝石增量 */
							Game.bag.addItem(naItem.data, -1);

							Game.instance.showMessage(naEquip.data.name + "镶嵌了"+naItem.data.name,
									(byte) 0,
									(byte) 0, false);		
							
							// Once the bag has no gems left, control returns to the equipment list
							// and the grid source is set again for the current mode.
							Vector item = Game.bag.getInlatStone();
							if(item.size()<=0){
								
								state = 41;
								upDataBagInlatStone();
								if(InlatIndex==0)
									InlatItem = Game.bag.getInlatEquip();
								else if(InlatIndex==1)
									InlatItem = Game.bag.getDemolishEquip();
								
							}
							
						} else{
							Game.instance.showMessage(naEquip.data.name + "无法镶嵌更多的技能宝石了",
									(byte) 0,
									(byte) 0, false);	
						}

					} else {
						
						naEquip.inlayStone(naItem.data);				
						
						/** 消耗背包宝石增量 */
						Game.bag.addItem(naItem.data, -1);
						
						Game.instance.showMessage(naEquip.data.name + "镶嵌了"+naItem.data.name,
								(byte) 0,
								(byte) 0, false);
						
						Vector item = Game.bag.getInlatStone();
						if(item.size()<=0){
							
							state = 41;
							upDataBagInlatStone();
							if(InlatIndex==0)
								InlatItem = Game.bag.getInlatEquip();
							else if(InlatIndex==1)
								InlatItem = Game.bag.getDemolishEquip();
						}
					}

				} else {

					Game.instance.showMessage(naEquip.data.name + "无法镶嵌更多的宝石了",
							(byte) 0, (byte) 0,
							false);
				}

			}

			if (Common.isKeyPressed(10, true)) {
				state = 41;
				if (InlatIndex == 0)
					InlatItem = Game.bag.getInlatEquip();
				else if (InlatIndex == 1)
					InlatItem = Game.bag.getDemolishEquip();
			}

		} else if (state == 45) {

			if (Common.isKeyPressed(1, true)
					|| Common.isKeyPressed(56, true)) {
				// holeIndex stays within the equip's holes, from 0 to stone.length-1.
				holeIndex = select(holeIndex, naEquip.stone.length - 1, 1);
			}
			if (Common.isKeyPressed(0, true)
					|| Common.isKeyPressed(50, true)) {
				holeIndex = select(holeIndex, naEquip.stone.length - 1, -1);
			}

			if (Game.isOkPressed()
					|| Common.isKeyPressed(9, true)) {

				ItemData itdata = new ItemData();
				// Picking an empty hole only shows a message and leaves the state at 45.
				if (naEquip.stone[holeIndex] == null) {
					Game.instance.showMessage(naEquip.data.name+"的第"+(holeIndex + 1)+"个孔上没有镶嵌宝石",
							(byte) 0, (byte) 0,
							false);
				} else {

					itdata = naEquip.stone[holeIndex];
					// naItem wraps the chosen gem so the removal dialog in state 44 can use it.
					naItem = new Item(itdata, 1);

					state = 44;

				}

			}

			if (Common.isKeyPressed(10, true)) {
				state = 41;
			}
		} else if (state == 44) {

			if (Common.isKeyPressed(1, true)
					|| Common.isKeyPressed(56, true)) {
				DemolishIndex = select(DemolishIndex, 1, 1);
			}
			if (Common.isKeyPressed(0, true)
					|| Common.isKeyPressed(50, true)) {
				DemolishIndex = select(DemolishIndex, 1, -1);
			}			
			if (Game.isOkPressed()
					|| Common.isKeyPressed(9, true)) {
				
				ItemData itdata = new ItemData();		

				if (DemolishIndex == 0) {
					// The gem is read before demolish() so the message can still name it. The
					// message is shown only when demolish() returns true.
					itdata = naEquip.stone[holeIndex];
					if (naEquip.demolish(holeIndex)) {
						Game.instance.showMessage(naEquip.data.name+"拆除了"+itdata.name,
								(byte) 0, (byte) 0,false);		
					}

				} else if (DemolishIndex == 1) {
					
					// The second option needs at least one of item 28. It consumes one and adds
					// the removed gem back to the bag.
					int num = Game.getItemNum(28);
					if (num > 0) {

						itdata = naEquip.demolishPerfect(holeIndex);
						Game.instance.showMessage(naEquip.data.name+"拆除了"+itdata.name,
								(byte) 0, (byte) 0,false);

						Game.instance.script_addBagItem(itdata.sortID, 1, true);

						Game.instance.script_addBagItem(28, -1, true);
						
						
					} else {
						
						Game.instance.showMessage_V_CENTER("炫彩石不足",(byte) 0);
					}

				}
				
				// Stay on the hole list while the equip still has a removable gem. Otherwise go
				// back to the equipment list with holeIndex reset, or to state 40 if no equip can
				// be stripped.
				if(naEquip.IsDemolish()){
					state=45;
				}
				else{
					Game.instance.showMessage(naEquip.data.name+"没有可拆除的宝石",
							(byte) 0, (byte) 0,false);	
					
					if(Game.bag.getDemolishEquip().size()>0){
						state=41;
						holeIndex = 0;
						InlatItem = Game.bag.getDemolishEquip();	
						upDataBagInlatStone();						
					}
					else{
						Game.instance.showMessage("无可拆除的装备",
								(byte) 0,
								(byte) 0, false);	
						state = 40;
					}
				}

			}

			if (Common.isKeyPressed(10, true)) {
				state = 45;
			}
		}

	}

	int DemolishIndex;

	public void drawEquipName(Graphics g, String eqName, int x, int y, int fc,
			int bc) {

		// Splits the name into single characters and draws them top to bottom, one font line
		// apart.
		String[] str = new String[eqName.length()];

		int index = 1;
		for (int i = 0; i < str.length; i++) {

			str[i] = eqName.substring(i, index);
			index++;
		}

		int sh = Common.dotFont.getHeight();

		for (int i = 0; i < str.length; i++) {

			Common.dotFont.drawString(g, str[i], x, y + i * sh, fc, bc,
					(byte) 1);

		}
	}

	private Image img_menuNameBack;
	private Image img_an;
	private Image img_an1;
	private Image img_an2;

	private ActionSet titleAs;

}
