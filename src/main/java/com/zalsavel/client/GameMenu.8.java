package com.zalsavel.client;

import com.zalsavel.action.ActionSet;
import com.zalsavel.common.Common;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.Tool;
import com.zalsavel.common.XList;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMenu {

	/**
	 * 屏幕的宽和高
	 */
	public static int uiWidth, uiHeight;

	public static final int fontW = Common.dotFont.getWidth();

	public static final String[] STR_SYSTEM = new String[] { "保存游戏",
			"读取进度", "游戏设置", "游戏帮助", "回主菜单" };

	ScrollStyledText itemDescribe;

	private XList taskList;

	public static final int[] sysInd = new int[] { 0, 0, 1, 1, 2, 2, 1, 1 };

	private int systemIndex;

	public byte state;

	public static final int[] RECT_STYLR_YELLOW = new int[] { 12563239,
			14932035 }, RECT_STYLR_BLACKBULL = new int[] { 4270867, 4270867 };

	public static final int[] EQUIP_COLOUR = new int[] { 16777215, 385536,
			8388783, 16737792 };

	private Vector shopItem = new Vector();

	GameRectPack shopPack;

	private int shopSelectIndex;

	private int shopItemPice, shopItemNum, shopSing;

	private Image img_menuNameBack;

	private ActionSet titleAs;

	private Image img_equipIcon;

	private Image img_systemIcon;

	private Image img_shopSe;

	private Image img_num_w;

	private Image img_font;
	
	private Image img_selectIcon;
	
	public Image img_scrollBar;
	
	private Image img_itemIcon;
	
	private Image img_taskIcon;

	/*
	 * 绘制购买列表
	 */
	public void drawBuyItem(Graphics g, int x, int y) {
		// 绘制描述
		int ih = 116;

		// The description is skipped in state 35, as is the selection frame below.
		if (state != 35 && itemDescribe != null) {
			itemDescribe.draw(g, x + 3, y + 16 + ih + 2);
		}

		ih = 26;

		for (int i = 0; i < shopItem.size(); i++) {
			Object obj = shopItem.elementAt(i);
			int cow = i % 6, col = i / 6;
			if (obj instanceof Equip) {
				Equip euqip = (Equip) obj;
				// Digits are 6 pixels wide and overlap by 1, so "12" is 11 wide; the count is
				// right-aligned to the cell's 22-pixel edge. Equipment always counts as 1.
				int quality = euqip.data.quality, id = euqip.data.iconID, num = 1, numW = (num + "")
						.length() * 6 - ((num + "").length() - 1);
				// Only three rows of six cells are visible. Past row 2 the grid scrolls so the
				// focused row is the bottom visible one; focusRow 4 shows rows 2 to 4, shifted up
				// by 2 * 26.
				if (shopPack.focusRow > 2) {
					if (col >= shopPack.focusRow - 2
							&& col <= shopPack.focusRow) {
						drawEquipIcon(g, x + 7 + cow * ih, y + 16 + 31
								- (shopPack.focusRow - 2) * ih + col * ih, id,
								quality);
						if (state == 37
								|| state == 39
								|| shopSelectIndex == 1) {
							drawImageNum(g, img_num_w, num, x + 7 + cow * ih
									+ 22 - numW, y + 16 + 31
									- (shopPack.focusRow - 2) * ih + col * ih
									+ 15);
						}
					}
				} else {
					if (col < 3) {
						drawEquipIcon(g, x + 7 + cow * ih, y + 16 + 31 + col
								* ih, id, quality);
						if (state == 37
								|| state == 39
								|| shopSelectIndex == 1) {
							drawImageNum(g, img_num_w, num, x + 7 + cow * ih
									+ 22 - numW, y + 16 + 31 + col * ih + 15);
						}
					}
				}
			} else if (obj instanceof Item) {
				Item item = (Item) obj;
				int quality = item.data.quality, id = item.data.iconID, num = item.number, numW = (item.number + "")
						.length() * 6 - ((item.number + "").length() - 1);
				if (shopPack.focusRow > 2) {
					if (col >= shopPack.focusRow - 2
							&& col <= shopPack.focusRow) {
						drawItemIcon(g, x + 7 + cow * ih, y + 16 + 31
								- (shopPack.focusRow - 2) * ih + col * ih, id,
								quality);
						if (state == 37
								|| state == 39
								|| shopSelectIndex == 1) {
							drawImageNum(g, img_num_w, num, x + 7 + cow * ih
									+ 22 - numW, y + 16 + 31
									- (shopPack.focusRow - 2) * ih + col * ih
									+ 15);
						}
					}
				} else {
					if (col < 3) {
						drawItemIcon(g, x + 7 + cow * ih, y + 16 + 31 + col
								* ih, id, quality);
						if (state == 37
								|| state == 39
								|| shopSelectIndex == 1) {
							drawImageNum(g, img_num_w, num, x + 7 + cow * ih
									+ 22 - numW, y + 16 + 31 + col * ih + 15);
						}
					}
				}
			}

		}

		if (state != 35) {
			Common.setUIClip(g);
			// While the grid is scrolled the focused row is drawn in the third visible row, so the
			// frame is fixed at row 2.
			if (shopPack.focusRow > 2)
				drawSelectIcon(g, x + 4 + shopPack.focusRank * ih, y + 44 + 2
						* ih, 28, 28);
			else {
				drawSelectIcon(g, x + 4 + shopPack.focusRank * ih, y + 44
						+ shopPack.focusRow * ih, 28, 28);
			}
		}

	}

	/**
	 * 购买物品数量
	 * 
	 * @param g
	 */
	public void drawBuyItemNum(Graphics g, int x, int y) {
		Common.setUIClip(g);
		// 绘制描述
		int ih = 25;
		drawBlueRect(g, x, y + 16 + 70, uiWidth, ih);

		Common.setUIClip(g);

		String num = null, strMoney = null;

		// Pads to two digits so shopSing * 6 can place the arrows over either digit, e.g. 50 * 03
		// = 150.
		if (shopItemNum < 10)
			num = "0" + shopItemNum;
		else
			num = "" + shopItemNum;

		strMoney = shopItemPice + " * " + num + " = " + shopItemPice
				* shopItemNum;

		Common.dotFont.drawString(g, strMoney, x + (uiWidth - Common.dotFont.stringWidth(strMoney)) / 2, y+16+74,
				16777215, 0, (byte) 1);

		// Starts at the first digit of the count inside the centered text; shopSing picks which
		// digit the arrows mark.
		int numX = x + (uiWidth - Common.dotFont.stringWidth(strMoney)) / 2
				+ Common.dotFont.stringWidth(shopItemPice + " * ") - 1 + shopSing
				* 6;

		// The same arrow image is drawn below with transform 0 and above with transform 3.
		Tool.drawImage(g, img_shopSe, numX, y + 16 + 88, 0);
		Tool.drawImage(g, img_shopSe, numX, y + 16 + 68, 3);
	}

	/**
	 * 绘制任务界面
	 * 
	 * @param g
	 */
	public void drawTask(Graphics g, int x, int y) {
		Common.setUIClip(g);
		// 绘制背景
		g.setColor(4270867);
		g.fillRect(x, y, uiWidth, uiHeight);

		// 绘制描述
		int ih = 116;
		drawBlueRect(g, x + 1, y + 16, uiWidth - 2, ih);

		// 绘制默认
		drawBlueRect(g, x + 1, y + 16 + ih, uiWidth - 2, uiHeight - ih - 16);

		if (state == 23 && itemDescribe != null) {
			itemDescribe.draw(g, x + 15, y + 16 + ih + 2);
		}
		Common.setUIClip(g);

		int backNum = 6, iw = 150;
		ih = 17;
		for (int i = 0; i < backNum; i++) {
			drawBlackRect(g, x + 6, y + 16 + 4 + i * (ih + 1), iw, ih);
		}

		if (taskList != null) {
			for (int i = 0; i < taskList.getItemNumShown(); i++) {
				// Rows map to tasks from the first shown index, so the icons scroll with the list.
				int index = i + taskList.getFirstIndexShown();
				GameTask gt = (GameTask) Game.gameTasks.elementAt(index);
				Common.setUIClip(g);
				if (gt.taskData.bMaster)
					Tool.drawTile(g, img_taskIcon, 0, 12, 12, 0, x + 8, y + 16
							+ 7 + i * 18);
				else
					Tool.drawTile(g, img_taskIcon, 1, 12, 12, 0, x + 8, y + 16
							+ 7 + i * 18);
			}
			
			int[] fomat = new int[] { 16711500, 0, 1 };
			int[] focusFomat = new int[] { 16711500, 0, 1 };
			// The focused task is drawn red only while the task list has focus in state 23.
			if (state == 23)
				focusFomat[0] = 0xff0000;
			taskList.draw(g, x + 26, y + 16 + 5, fomat, focusFomat,
					(byte) 1);

			int barH = 107, skillRow = 0;

			skillRow = taskList.getItemNum() - 1;

			// Clamped to 1 so drawScrollBar never divides by zero when there is only one task.
			if (skillRow == 0)
				skillRow = 1;

			drawScrollBar(g, x + 162, y + 16 + 4, barH, skillRow,
					taskList.getFocusIndex());
		}

		Tool.drawImage(g, img_menuNameBack, x + (uiWidth - img_menuNameBack.getWidth()) / 2, y - 8, 0);
		titleAs.drawFrame(g, 18, x + uiWidth/2, y + 5, false);

		// 绘制按钮
		drawButton(g, x, y);

	}

	/**
	 * 系统
	 * 
	 * @param g
	 */
	public void drawSystem(Graphics g, int x, int y) {
		Common.setUIClip(g);
		// 绘制背景
		g.setColor(4270867);
		g.fillRect(x, y, uiWidth, uiHeight);

		// 绘制描述
		int ih = 191;
		drawBlueRect(g, x + 1, y + 16, uiWidth - 2, ih);

		ih = 186;
		// 绘制系统框
		drawBlueBlackRect(g, x + 3, y + 16 + 2, uiWidth - 6, ih);

		int sysW = 95, sysH = 15;

		for (int i = 0; i < STR_SYSTEM.length; i++) {
			Common.setUIClip(g);
			// Centers the rows, 23 pixels apart, in the height under the 16-pixel title bar.
			int sx = x + (uiWidth - sysW) / 2, sy = y + 16
					+ (uiHeight - 16 - (sysH + 8) * STR_SYSTEM.length) / 2;
			drawStrokeRect(g, sx, sy + i * (sysH + 8), sysW, sysH,
					RECT_STYLR_BLACKBULL);
			// Shadows the static fontW; here it is the free width left of the label, halved to
			// center the text.
			int fontW = sysW - Common.dotFont.stringWidth(STR_SYSTEM[i]);
			Common.dotFont.drawString(g, STR_SYSTEM[i], sx + fontW / 2, sy + i
					* (sysH + 8), 16777019, 6198, (byte) 1);
			if (systemIndex == i) {
				// sysInd cycles with Tool.countTimes, so the left arrow moves right while the
				// mirrored right arrow moves left by the same 0 to 2 pixels.
				Tool.drawImage(g, img_systemIcon, sx + fontW / 2
						- img_systemIcon.getWidth()
						- 4
						+ sysInd[Tool.countTimes % sysInd.length], sy + i
						* (sysH + 8) + 2, 0);
				Tool.drawRegion(g, img_systemIcon, 0, 0, img_systemIcon
						.getWidth(), img_systemIcon.getHeight(), 2, sx + fontW
						/ 2 + Common.dotFont.stringWidth(STR_SYSTEM[i]) + 4
						- sysInd[Tool.countTimes % sysInd.length], sy + i
						* (sysH + 8) + 2);
			}
		}

		Common.setUIClip(g);
		Tool.drawImage(g, img_menuNameBack, x
				+ (uiWidth - img_menuNameBack.getWidth()) / 2, y - 8,
				0);
		titleAs.drawFrame(g, 19, x + uiWidth/2, y + 5, false);
	}
	
	/**
	 * 绘制存档列表
	 * @param g
	 */
	public void drawSave(Graphics g){
		if(Game.instance.recordList != null)
		{
			Common.setUIClip(g);
			int listW = Game.instance.recordList.getWidth(), listH = Game.instance.recordList.getHeight();
			// Shift binds looser than minus, so this is (320 - listW) >> 1, centering the list on
			// a fixed 320x240 area rather than on uiWidth and uiHeight.
			int listX = 320-listW>>1, listY = 240-listH>>1;
			Game.drawBgRect(g, listX-20, listY-10, listW+40, listH+20, false);
			Common.setUIClip(g);
			Game.instance.drawXList(g, Game.instance.recordList, listX, listY, (byte)0);
		}
	}

	/*
	 * 
	 * 游戏帮助
	 */
	public void drawSystemHelp(Graphics g, int x, int y) {
		Common.setUIClip(g);
		// 绘制背景
		g.setColor(4270867);
		g.fillRect(x, y, uiWidth, uiHeight);

		// 绘制描述
		int ih = 191;
		drawBlueRect(g, x + 1, y + 16, uiWidth - 2, ih);

		ih = 186;
		// 绘制系统框
		drawBlueBlackRect(g, x + 3, y + 16 + 2, uiWidth - 6, ih);

		if (Game.instance.textST != null)
			Game.instance.textST.draw(g, x + 5, y + 16 + 4);

		Common.setUIClip(g);
		int w = 26, h = 13;
		drawStrokeRect(g, x + uiWidth - w, y + uiHeight - h, w, h,
				RECT_STYLR_BLACKBULL);
		Tool.drawImageString(g, img_font, "返回",
				"\u7b49\u7ea7\u8840\u653b\u51fb\u9632\u5fa1\u5ea6\u95ea\u907f\u66b4\u51fb\u88c5\u5907\u6b66\u5668\u5177\u9970\u54c1\u5e3d\u5b50\u978b\u4fdd\u5b58\u8bfb\u53d6\u6e38\u620f\u8bbe\u7f6e\u5e2e\u52a9\u9000\u51fa\u7269\u7279\u6b8a\u4efb\u52a1\u5347\u7ea7\u53d6\u6d88\u4f7f\u4ef7\u683c\u786e\u5b9a\u8fd4\u56de\u8fdb\u7528\u7ecf\u9a8c\u91d1\u94b1\u84dd\u7729\u6655\u660f\u7761\u4e2d\u6bd2\u79d2\u6740\u654f\u6377\u9576\u5d4c\u62c6\u9664",
				x + uiWidth - w, y + uiHeight - h, 0, 0);

		Common.setUIClip(g);
		Tool.drawImage(g, img_menuNameBack, x
				+ (uiWidth - img_menuNameBack.getWidth()) / 2, y - 8,
				0);
		titleAs.drawFrame(g, 19, x + uiWidth/2, y + 5, false);
	}

	/**
	 * 回到老家
	 * 
	 * @param g
	 * @param x
	 * @param y
	 */
	public void drawSystemGoToMain(Graphics g, int x, int y) {
		Common.setUIClip(g);
		// 绘制背景
		g.setColor(4270867);
		g.fillRect(x, y, uiWidth, uiHeight);

		// 绘制描述
		int ih = 191;
		drawBlueRect(g, x + 1, y + 16, uiWidth - 2, ih);

		ih = 186;
		// 绘制系统框
		drawBlueBlackRect(g, x + 3, y + 16 + 2, uiWidth - 6, ih);

		Common.dotFont.drawString(g, "是否返回主菜单?", x+3+(uiWidth-Common.dotFont.stringWidth("是否返回主菜单?"))/2, y + (uiHeight-Common.dotFont.getHeight()) / 2, 16777019,
				6455, (byte) 1);
		
		// 绘制按钮
		drawButton(g, x, y);
		
		Common.setUIClip(g);
		Tool.drawImage(g, img_menuNameBack, x
				+ (uiWidth - img_menuNameBack.getWidth()) / 2, y - 8,
				0);
		titleAs.drawFrame(g, 19, x + uiWidth/2, y + 5, false);

	}

	/**
	 * 绘制兰色矩形
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public static void drawBlueRect(Graphics g, int x, int y, int width,
			int height) {
		g.setColor(11962957);
		// Leaves the bottom two rows unpainted and insets the inner fill by 1, giving a one-pixel
		// border.
		g.fillRect(x, y, width, height - 2);
		g.setColor(9328916);
		g.fillRect(x + 1, y + 1, width - 2, height - 4);
	}

	/**
	 * 绘制红色矩形
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public static void drawRedRect(Graphics g, int x, int y, int width,
			int height) {
		g.setColor(4838386);
		g.fillRect(x, y, width, height - 2);
		g.setColor(1746887);
		g.fillRect(x + 1, y + 1, width - 2, height - 4);
		g.setColor(16128281);
		// These two lines fill the two bottom rows the fills leave, forming the base stripe.
		g.drawLine(x, y + height - 2, x + width - 1, y + height - 2);
		g.setColor(16128281);
		g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
	}

	public static void drawBlueBlackRect(Graphics g, int x, int y, int width,
			int height) {
		g.setColor(4270856);
		g.fillRect(x, y, width, height - 1);
		g.setColor(10640688);
		g.fillRect(x + 1, y + 1, width - 2, height - 3);
		g.setColor(4928280);
		// Fills the one bottom row left by the first fill.
		g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
	}

	public void drawStringRect(Graphics g, String str, int x, int y, int width,
			int height) {
		Common.setUIClip(g);
		g.setColor(3677184);
		g.fillRect(x, y, width, height);
		g.setColor(5850400);
		// The lighter fill begins 5 pixels after the label text, so the text sits on the darker
		// strip.
		g.fillRect(x + Common.dotFont.stringWidth(str) + 5, y + 1, width
				- Common.dotFont.stringWidth(str) - 6, height - 2);
		Tool.drawImageString(g, img_font, str,
				"\u7b49\u7ea7\u8840\u653b\u51fb\u9632\u5fa1\u5ea6\u95ea\u907f\u66b4\u51fb\u88c5\u5907\u6b66\u5668\u5177\u9970\u54c1\u5e3d\u5b50\u978b\u4fdd\u5b58\u8bfb\u53d6\u6e38\u620f\u8bbe\u7f6e\u5e2e\u52a9\u9000\u51fa\u7269\u7279\u6b8a\u4efb\u52a1\u5347\u7ea7\u53d6\u6d88\u4f7f\u4ef7\u683c\u786e\u5b9a\u8fd4\u56de\u8fdb\u7528\u7ecf\u9a8c\u91d1\u94b1\u84dd\u7729\u6655\u660f\u7761\u4e2d\u6bd2\u79d2\u6740\u654f\u6377\u9576\u5d4c\u62c6\u9664",
				x + 1, y + 1, 0, 0);
	}

	/**
	 * 绘制黑色矩形
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public static void drawBlackRect(Graphics g, int x, int y, int width, int height) {
		int iw = 15;
		
		g.setColor(3677184);
		g.fillRect(x, y, width, height);
		g.setColor(5850400);
		// Leaves a 15-pixel dark strip on the left, where drawTask places the 12-pixel task icon.
		g.fillRect(x + iw, y + 1, width - iw-1, height -2);
		
	}

	public void drawStrokeRect(Graphics g, int x, int y, int width, int height,
			int[] style) {
		g.setColor(style[0]);
		g.fillRect(x, y, width, height);
		g.setColor(style[1]);
		g.fillRect(x + 1, y + 1, width - 2, height - 2);
	}

	/**
	 * 绘制装备签名
	 * 
	 * @param g
	 * @param str
	 * @param x
	 * @param y
	 * @param style
	 *            边框色与填充色
	 */
	public void drawItemLabel(Graphics g, String str, int x, int y, int[] style) {
		Common.setUIClip(g);
		int width = 43, height = 17;
		g.setColor(style[0]);
		g.fillRect(x, y, width, height);
		g.setColor(style[1]);
		// The inner fill runs to the bottom edge, so the border shows only on top and sides.
		g.fillRect(x + 1, y + 1, width - 2, height - 1);
		
		int strLenght = Common.dotFont.stringWidth(str);
		 
		Tool.drawImageString(g, img_font, str,
				"\u7b49\u7ea7\u8840\u653b\u51fb\u9632\u5fa1\u5ea6\u95ea\u907f\u66b4\u51fb\u88c5\u5907\u6b66\u5668\u5177\u9970\u54c1\u5e3d\u5b50\u978b\u4fdd\u5b58\u8bfb\u53d6\u6e38\u620f\u8bbe\u7f6e\u5e2e\u52a9\u9000\u51fa\u7269\u7279\u6b8a\u4efb\u52a1\u5347\u7ea7\u53d6\u6d88\u4f7f\u4ef7\u683c\u786e\u5b9a\u8fd4\u56de\u8fdb\u7528\u7ecf\u9a8c\u91d1\u94b1\u84dd\u7729\u6655\u660f\u7761\u4e2d\u6bd2\u79d2\u6740\u654f\u6377\u9576\u5d4c\u62c6\u9664",
				x+1 + (width-strLenght)/2, y+2, 0, 0);
	}

	/**
	 * 绘制选择框
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public void drawSelectIcon(Graphics g, int x, int y, int w, int h) {

		g.setColor(16745472);
		// Two nested outlines form a 2-pixel frame inside w by h.
		g.drawRect(x, y, w - 1, h - 1);
		g.drawRect(x + 1, y + 1, w - 3, h - 3);

		// The corner mark sits 6 pixels in from the bottom-right.
		Tool.drawImage(g, img_selectIcon, x + w - 6, y + h - 6, 0);
	}

	/**
	 * 绘制卷轴
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param h
	 */
	public void drawScrollBarBack(Graphics g, int x, int y, int h) {
		Common.setUIClip(g);
		int iw = img_scrollBar.getWidth(), ih = img_scrollBar.getHeight();
		g.setColor(6455);
		g.fillRect(x, y, iw, h);
		g.setColor(866922);
		// The track fill runs between the end caps, with the cap image flipped by transform 1 at
		// the bottom.
		g.fillRect(x + 1, y + ih + 1, iw - 2, h - 2 - 2 * ih);
		Tool.drawImage(g, img_scrollBar, x, y, 0);
		Tool.drawImage(g, img_scrollBar, x, y + h - ih, 1);
	}

	public void drawScrollBar(Graphics g, int x, int y, int height,
			int allRow, int focus) {
		drawScrollBarBack(g, x, y, height);

		// allRow must not be zero. Example: height 107, allRow 5 gives a step of 18, and focus 4
		// gives drawY = y + 79.
		int ih = (height - 14) / allRow, drawY = y + 7 + focus * ih;

		// Keeps the 6-pixel thumb above the bottom cap when rounding or a large focus pushes it
		// past the track.
		if (drawY > y + height - 14)
			drawY = y + height - 14;
		Common.setUIClip(g);
		int rectH = 6;
		drawStrokeRect(g, x + 1, drawY, 4, rectH, RECT_STYLR_YELLOW);

	}

	/**
	 * 绘制图标
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param equipId
	 *            装备id
	 * @param quality
	 */
	public void drawEquipIcon(Graphics g, int x, int y, int equipId, int quality) {
		// Falls back to the shared sheet the first time it is needed.
		if (img_equipIcon == null)
			img_equipIcon = Game.img_equipIcon;
		// The equipment sheet holds 27 icons side by side, each as tall as the image.
		int width = img_equipIcon.getWidth() / 27, height = img_equipIcon
				.getHeight();
		// Leaves the clip set to this icon cell, so callers must reset it before drawing
		// elsewhere.
		g.setClip(x, y, width, height);
		// 绘制装备图标
		Tool.drawTile(g, img_equipIcon, equipId, width, height, 0, x, y);
		// quality indexes EQUIP_COLOUR and must be 0 to 3.
		g.setColor(EQUIP_COLOUR[quality]);
		g.drawRoundRect(x, y, width - 1, height - 1, 2, 2);
	}
	
	public void drawItemIcon(Graphics g, int x, int y, int equipId, int quality) {
		if (img_itemIcon == null)
			img_itemIcon = Game.img_itemIcon;
		// The item sheet holds 10 icons side by side.
		int width = img_itemIcon.getWidth() / 10, height = img_itemIcon.getHeight();
		g.setClip(x, y, width, height);
		// 绘制物品图标
		Tool.drawTile(g, img_itemIcon, equipId, width, height, 0, x, y);
		g.setColor(EQUIP_COLOUR[quality]);
		g.drawRoundRect(x, y, width - 1, height - 1, 2, 2);
	}

	public static void drawHpRect(Graphics g, int x, int y, int w) {
		// Three one-pixel rows in stepped colors form a 3-pixel bar of width w.
		g.setColor(16065356);
		g.fillRect(x, y, w, 1);
		g.setColor(9634597);
		g.fillRect(x, y + 1, w, 1);
		g.setColor(6428952);
		g.fillRect(x, y + 2, w, 1);
	}

	public static void drawMpRect(Graphics g, int x, int y, int w) {
		g.setColor(700153);
		g.fillRect(x, y, w, 1);
		g.setColor(99013);
		g.fillRect(x, y + 1, w, 1);
		g.setColor(85920);
		g.fillRect(x, y + 2, w, 1);
	}

	public static void drawSpRect(Graphics g, int x, int y, int w) {
		g.setColor(15793920);
		g.fillRect(x, y, w, 1);
		g.setColor(16232448);
		g.fillRect(x, y + 1, w, 1);
		g.setColor(16543488);
		g.fillRect(x, y + 2, w, 1);
	}
}
