package com.zalsavel.client;

import com.zalsavel.action.ActionSet;
import com.zalsavel.common.Common;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.XList;
import com.zalsavel.fight2.Fight2;
import com.zalsavel.script.DoScript;
import com.zalsavel.script.ScriptProcessor;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Game extends Canvas implements Runnable, ScriptProcessor {
	/**
	 * 商场选择框对应的短信类型,-1 表示普通剧情选择
	 */
	public static byte choiceSmsType = -1;

	public Role role;
	public static Bag bag;
	public static Vector roleTeam = new Vector();
	public static byte flyStatus;
	int mainMenuIndex;
	byte preMessageState;
	byte preShowEquip;
	XList recordList;
	ScrollStyledText choiceInfoST;
	XList choiceList;
	int musicVolume;
	public boolean[] bDbHasRecords = new boolean[3];
	public String[] recordNames = new String[3];
	public String[] recordTimes = new String[3];
	ScrollStyledText textST;
	public Fight2 fight;
	public static GameMenu gameMenu;
	QQNetWork qqNet;
	private byte scriptContinueGameState;

	/**
	 * Returns null when no team member has this sortID.
	 */
	public Role getRole(int sortID) {
		for (int i = 0; i < roleTeam.size(); i++) {
			Role role = (Role) roleTeam.elementAt(i);
			if (role.sortID == sortID)
				return role;
		}
		return null;
	}
	/**
	 * Returns -1 when no team member has this sortID.
	 */
	public int getRoleLevel(int sortID) {
		for (int i = 0; i < roleTeam.size(); i++) {
			Role role = (Role) roleTeam.elementAt(i);
			if (role.sortID == sortID)
				return role.level;
		}
		return -1;
	}

	boolean bKeyLocked;

	public static String ITEM_NULL = "空";

	public static byte state;
	public static byte preGameMenuState; // 进入菜单前的状态

	public byte rareEquipState;

	// 装备展示界面相关
	public static ActionSet showEquip;
	public int drawEqID;
	public int eqCount;
	public int eqTime;
	ScrollStyledText showEqDes;
	// 标题动画效果
	private ActionSet gtitleAs;
	public static MapSprite mapPet;

	public void handleKeyReleased() {
		// While keys are locked, release states are discarded so they do not fire after unlocking.
		if (bKeyLocked) {
			Common.clearKeyReleasedStates();
			return;
		}
		if (Common.isAnyKeyReleaed()) {
			if (state == 5) {
				// 按键弹起时,让移动中的队伍恢复站立
				if (role.actID == 1)
					for (int i = 0; i < roleTeam.size(); i++) {
						Role role = (Role) roleTeam.elementAt(i);
						role.act((byte) 0);
					}
				if (mapPet != null)
					mapPet.act((byte) 0);
				Common.clearKeyStates();
			}
		}
	}

	// 商场列表
	XList buyList;
	public static String STR_FUNC_LOCK = "该功能尚未开启";
	public static String STR_FUNC_BOUGHT = "该功能已购买，请返回。";

	public void gotoBuyList() {
		// The last two buy entries are hidden, and one of them returns once flyStatus is 2. With 9
		// entries, 7 show normally and 8 show after flying is unlocked.
		int length = BuyListStrs.length - 2;
		if(flyStatus == 2) // 飞行坐骑开启后多显示一项
			length = BuyListStrs.length -1; 	
		String[] items = new String[length];
		for (int i = 0; i < items.length; i++)
			items[i] = BuyListStrs[i];

		buyList = new XList(items, 130, Common.dotFont.getHeight() + 2,
				items.length, Common.dotFont);
		state = 30;
	}

	public void drawBuy(Graphics g) {
		drawGame(g);
		Common.setUIClip(g);
		int btw = buyList.getWidth();
		int bth = buyList.getHeight();
		// The dialog is centred on a 320x240 screen, and >>1 halves the spare space.
		int bx = (320 - btw) >> 1;
		int by = (240 - bth) >> 1;
		int apy = 0;
		drawBgRect(g, bx - 20, by - 10 - apy, btw + 40, bth + 20, true);
		drawXList(g, buyList, (320 - buyList.getWidth()) / 2, (240 - buyList
				.getHeight()) / 2 - apy, (byte) 0);

		// bBuyLv is a one-shot flag consumed on the next draw, so the level purchase is applied
		// once. Index j follows team order. A slot is applied only when lvXWid is at most 9, and
		// only when lvMax is -1, meaning the role can still level.
		if (bBuyLv) {
			bBuyLv = false;
			for (int j = 0; j < roleTeam.size(); j++) {
				Role r2 = (Role) roleTeam.elementAt(j);
				if (lvXWid[j] <= 9) {
					if (lvMax[j] == -1) {
						script_addSpiritNature(r2.ID, lvXWid[j], RoleLvlelUptext[j], upLevelStr[j], true);
						r2.fullStatus();
					} else
						showMessage(r2.data.name + "等级已满", (byte) 0, (byte) 3, false);
				}
			}
		}
	}

	// 购买等级提升时使用
	int[] lvXWid;
	int[] lvMax;
	String[] RoleLvlelUptext;
	boolean bBuyLv;
	String[] upLevelStr = null;

	public void handleKeyPressed() throws Exception {
		// Pressed states are discarded while locked for the same reason.
		if (bKeyLocked) {
			Common.clearKeyPressedStates();
			return;
		}
		if (!Common.isAnyKeyPressed())
			return;

		// 以下游戏的主体按键Key处理

		cgHandleKey();
		switch (state) {
		case 1: { // 声音设置
			boolean isOK = false;
			if (Common.isKeyPressed(9, true)) {
				isOK = true;
				// Key 9 turns sound on at 60 only when it was off, so a nonzero volume is kept.
				if (musicVolume == 0)
					musicVolume = 60;
			} else if (Common.isKeyPressed(10, true)) {
				isOK = true;
				musicVolume = 0;
			}
			if (isOK) {
				saveGameSet();
				gotoMain();
			}
		}
			break;

		case 2: { // 主菜单
			// Menu selection wraps at both ends.
			if (isUpPressed() || isLeftPressed()) {
				mainMenuIndex--;
				if (mainMenuIndex < 0)
					mainMenuIndex = MainMenuStrs.length - 1;
			} else if (isDownPressed() || isRightPressed()) {
				mainMenuIndex++;
				if (mainMenuIndex >= MainMenuStrs.length)
					mainMenuIndex = 0;
			}
			if (isOkPressed() || Common.isKeyPressed(9, true))
				switch (mainMenuIndex) {
				case 0:
					startGame(-1);
					break;
				case 1: {
					// There are three save slots, and an empty slot is shown as ITEM_NULL.
					String[] rStrs = new String[3];
					for (int i = 0; i < 3; i++)
						if (bDbHasRecords[i])
							rStrs[i] = recordNames[i] + " (" + recordTimes[i] + ")";
						else
							rStrs[i] = Game.ITEM_NULL;
					int ih = Common.dotFont.getHeight() + 5;
					recordList = new XList(rStrs, 270, ih, 3,
							Common.dotFont);
					state = 14;

				}
					break;
				case 2:
					qqNet.startMBox(10);
					break;
				case 3:
					gotoRank();
					break;
				case 4:
					state = 15;
					break;
				case 5:
					textST = new ScrollStyledText("《游戏介绍》\n"
											+ "经脉闭塞的穆小白偶然吞下妖异黑珠,又在机缘巧合之下与霜儿双修从而觉醒。一代邪神是否就此降临？然而大陆的另一侧——天邪教，又孕育着怎样的阴谋?我们主角的命运究竟如何？更多精彩故事，尽在《天珠情缘-真仙道》。"

											+ "\n《游戏说明》"
											+ "\n本游戏采用传统RPG战斗形式，主角一次次的奇遇，最终破坏了天邪教的阴谋。然而更大的阴谋就此开始。"

											+ "\n《游戏帮助》" + "\n移动：方向键及2,4,6,8键"
											+ "\nNPC对话：确认键及5键" + "\n菜单，确认：左软键"
											+ "\n返回，进入商场：右软键" + "\n飞行：1键"
											+ "\n查看当前地图掉落：7键" + "\n0键：天力炼体",
									300, Common.dotFont, null,
									(byte) 1);
					textST.setScrollParam(200, Common.dotFont.getHeight(), 2);

					state = 16;
					break;
				case 6: {

					textST = new ScrollStyledText("《游戏关于》\n\n游戏名称："
									+ "天珠情缘-真仙道"
									+ "\n游戏版本：" + "V1.0.0" + "\n\n内容提供商："
									+ "\nSample Works" + "\n示例制作组" + "\n\n客服电话：000-00000000" + "\n客服邮箱：support@studio.example"
									, 300, Common.dotFont, null,
									(byte) 1);
					textST.setScrollParam(200, Common.dotFont.getHeight(), 2);

					state = 17;
					break;
				}
				case 7:{
					String url = DoMidlet.getProperty("GameCenterUrl");
					if(DoMidlet.gotoURL(url))
						exit();

				}
					break;
				case 8:
					gotoMoreGame(0);
					break;

				default:
					break;
				}
		}
			break;
		case 5:
			if (Common.isKeyPressed(9, true)) {
				gameMenu.initGameMenu();
				// The map state is remembered so the game menu can return to it.
				preGameMenuState = state;
				state = 8;
			} else if (Common.isKeyPressed(10, true))
				if (bBuyMust)
					gotoBuyList();

			roleHandleKeyMap(); // 移动
			break;
		// 剧情界面及选择
		case 7: {
			sayHandleKey();
		}
			break;

		case 8: {
			gameMenu.handleKey();
			break;
		}

		case 23:
			qqNet.rankHandleKey();
			if (qqNet.bClosed) {
				state = 2;
			}
			break;
		case 24:
			qqNet.uploadScoreHandleKey();
			if (qqNet.bClosed) {
				clearGameRes();
				gotoMain();
			}
			break;
		// 显示信息
		case 9:
			messageHandleKey();
			break;
			// 显示图片
		case 10: {
			showImageHandleKey();
		}
			break;

		case 12:
			taskHandleKey();
			break;
		case 13:
			choiceHandleKey();
			break;

		case 14: { // 存档列表
			if (Common.isKeyPressed(10, true)) {
				recordList = null;
				state = 2;
			}

			if (recordList != null) {
				recordList.handleKey();
				// Only a slot that holds a record can be loaded.
				if ((isOkPressed() || Common.isKeyPressed(9, true))
						&& bDbHasRecords[recordList.getFocusIndex()])
					startGame(recordList.getFocusIndex());
			}
		}
			break;
		case 15:
			if (Common.isKeyPressed(10, true) || isOkPressed()) {
				saveGameSet();
				state = 2;
			} else
				optionHandleKey();
			break;
		case 16:// 帮助信息
		case 17:
			if (Common.isKeyPressed(10, true)) {
				textST = null;
				state = 2;
			}
			break;
		case 19:
			if (Common.isKeyPressed(10, true)) {
				exit();
			} else if (Common.isKeyPressed(9, true)) {
				state = 2;
			}
			break;
		case 20:
			fight.handleKey();
			break;
		case 21:
			if (Common.isKeyPressed(10, true)) {
				closeCgFont();
				// The state being left is recorded before the earlier state is restored and the
				// script resumes.
				scriptContinueGameState = state;
				state = rareEquipState;
				scriptContinue();
			}
			break;
		case 33:
			moreGameHandleKey();
			break;
		case 30:// 商场界面浏览
			if (Common.isKeyPressed(10, true)) {
				state = 5;
			}
			if (buyList != null) {
				buyList.handleKey();
			}
			if (isOkPressed() || Common.isKeyPressed(9, true)) {
				switch (buyList.getFocusIndex()) {
				case 0:
					gotoSmsUI((byte) 1);
					break;
				case 1:
					gotoSmsUI((byte) 2);
					break;
				case 2: {
					if (bDouQiReduce)
						showMessage(STR_FUNC_BOUGHT, (byte) 0, (byte) 0, false);
					else
						gotoSmsUI((byte) 6);
				}
					break;
				case 3:
					if (bBuyPet)
						showMessage(STR_FUNC_BOUGHT, (byte) 0, (byte) 0, false);
					else
						gotoSmsUI((byte) 7);
					break;
				case 4: // 等级提升
					if (isBuyLv()) {
						gotoSmsUI((byte) 8);
					} else
						showMessage("所有人等级已满", (byte) 0, (byte) 0, false);
					break;
				case 5: { // 按剧情进度打开对应商店
					byte shopID = 0;
					// The shop follows story progress in script var "st": below 43 opens shop 12,
					// 44–61 opens 13, and above 62 opens 14.
					int st = DoScript.getVar("st");
					if (st < 43)
						shopID = 12;
					else if (st > 43 && st < 62)
						shopID = 13;
					else if (st > 62)
						shopID = 14;
					gameMenu.initShop(shopID, false);
					preGameMenuState = state;
					state = 8;
				}
					break;
				case 6: // 升级飞行坐骑
				{
					// The flying mount upgrade is offered only after flyStatus reaches 2.
					if (flyStatus == 2) {
						if (bBuyFly)
							showMessage(STR_FUNC_BOUGHT, (byte) 0, (byte) 0, false);
						else
							gotoSmsUI((byte) 5);
					}else{
						showMessage(STR_FUNC_LOCK, (byte) 0, (byte) 0, false);
					}
				}
					break;
				case 7: // 双倍经验
				{
					if (bDoubleExp) {
						showMessage(STR_FUNC_BOUGHT, (byte) 0, (byte) 0, false);
					} else {
						bExpState = true;
						if (bDouQiReduce) {}
					}
				}
					break;
				default:
					break;
				}
			}
			break;
		case 31:
			smsHandleKey();
			break;
		case 32: {
			if (choiceList != null)
				choiceList.handleKey();

			int index = -1;
			if (isOkPressed() || Common.isKeyPressed(9, true)) {
				index = choiceList.getFocusIndex();
				choiceInfoST = null;
				choiceList = null;
				// Index 0 buys. Any other choice sends the game back to the scene.
				if (index == 0) // 0确定,购买
					gotoSmsUI((byte) 0);
				else
					buyMustToScene(false);
			}
		}
			break;
		case 35:
			recommendHandleKey();
			break;
			/*********** 展示装备 ************/
		case 37:
			if (isOkPressed() || Common.isKeyPressed(9, true)) {
				showEquip = null;
				drawEqID = 0;
				eqCount = 0;
				eqTime = 0;
				showEqDes = null;

				scriptContinueGameState = state;
				state = preShowEquip;
				scriptContinue(); // 继续脚本
			}
			break;
		case 38: { // 掉落列表,装备在前,物品在后
			DropList.handleKey();
			DropListIndex = DropList.getFocusIndex();
			int nowNumOne = DropList.getFirstIndexShown();

			// Key 4 or key 10 leaves the drop list for the map state.
			if (Common.isKeyPressed(4, true) || Common.isKeyPressed(10, true)) {
				state = 5;
				gtitleAs = null;
			}

			int epNum = 0, itNum;
			// The drop list always shows a window of DROP_NUM (4) rows, equipment first and then
			// items. With 6 equipment and first shown row 4, epNum is 2 and itNum is 2, so rows
			// 0–1 take equipment 4–5 and rows 2–3 take items 0–1.
			if (nowNumOne < nowDropEquip.length) {
				epNum = nowDropEquip.length - nowNumOne;
				for (int i = 0; i < epNum; i++) {
					StrColour[i] = GameMenu.EQUIP_COLOUR[nowDropEquip[nowNumOne
							+ i].data.quality];
					DropIcon[i] = nowDropEquip[nowNumOne + i].data.iconID;
				}
				itNum = DROP_NUM - epNum;
				IconChange = itNum;
				for (int i = 0; i < itNum; i++) {
					StrColour[epNum + i] = GameMenu.EQUIP_COLOUR[nowDropItem[i].data.quality];
					DropIcon[epNum + i] = nowDropItem[i].data.iconID;
				}
			} else {
				// The window lies entirely in the item part, so all 4 rows are items. With 6
				// equipment and first shown row 8, itemStart is 2 and the rows take items 2–5.
				IconChange = 4;
				int itemStart = nowNumOne - nowDropEquip.length;
				for (int i = 0; i < DROP_NUM; i++) {
					StrColour[i] = GameMenu.EQUIP_COLOUR[nowDropItem[itemStart
							+ i].data.quality];
					DropIcon[i] = nowDropItem[itemStart + i].data.iconID;
				}
			}

			// A focus index below the equipment count is an equipment row. Otherwise the equipment
			// count is subtracted to get the item index.
			if (DropListIndex < nowDropEquip.length) {
				int ih = Common.dotFont.getHeight() + 1;
				int describeH = 80;
				String str = "\n"
						+ nowDropEquip[DropListIndex].toNature();
				DropDescribe = new ScrollStyledText(str, 150,
						Common.dotFont, GameMenu.STYLE_NATURE_EQUIP,
						(byte) 1);
				DropDescribe.setScrollParam(describeH, ih, 1);
			} else if (DropListIndex - nowDropEquip.length < nowDropItem.length) {

				int ih = Common.dotFont.getHeight() + 1;
				int describeH = 80;
				String str = "\n"
						+ nowDropItem[DropListIndex - nowDropEquip.length].data.description;
				// An item with an empty description falls back to toDescribe(), and that text gets
				// no leading newline.
				if (nowDropItem[DropListIndex - nowDropEquip.length].data.description
						.length() == 0)
					str = nowDropItem[DropListIndex - nowDropEquip.length]
									.toDescribe();
				DropDescribe = new ScrollStyledText(str, 150,
						Common.dotFont, GameMenu.STYLE_NATURE_EQUIP,
						(byte) 1);
				DropDescribe.setScrollParam(describeH, ih, 1);
			}
		}
			break;
		case 39:
			if (Common.isKeyPressed(10, true)) {
				script_ClearVS();
			}
			break;
		case 26:
			mustXiXingHandleKey();
			break;
		default:
			break;
		}
	}

	public static boolean bBuyMust, bBuyPet, bBuyFly;
	public static boolean bDouQiReduce = false, bDoubleExp = false, bExpState = false;

	int[] StrColour;
	int[] DropIcon;
	int IconChange;

	public void choiceHandleKey() throws Exception {
		if (choiceList != null)
			choiceList.handleKey();

		boolean bClose = false;
		if (isOkPressed() || Common.isKeyPressed(9, true)) {
			// Only a plain story choice (-1) writes "lastchoice". A choice made from a purchase
			// dialog leaves it untouched.
			if (choiceSmsType == -1)
				DoScript.setVar("lastchoice",
						choiceList.getFocusIndex()); // 没有短信,因而处理正常
			bClose = true;
			if (choiceSmsType != -1)
				if (choiceList.getFocusIndex() == 0) {
					// Choice type 3 turns on double experience by spending yuanShen. It costs
					// 10000 when bDouQiReduce is bought and 20000 otherwise. preMessageState is
					// set to 30 so the dialog closes back into the mall.
					if (choiceSmsType == 3) {
						// 用天力开启双倍经验
						preMessageState = 30;
						if (bDouQiReduce) {
							if (bag.yuanShen >= 10000) {
								bag.addDouQi(-10000);
								bDoubleExp = true; // 启用
								showMessage("消耗掉1万天力,青莲已激活，2倍经验开启！", (byte) 0, (byte) 0, false);
							} else
								showMessage("天力不足", (byte) 0, (byte) 0, false);
						} else {
							if (bag.yuanShen >= 20000) {
								bag.addDouQi(-20000);
								bDoubleExp = true; // 启用
								showMessage("消耗掉2万天力,青莲已激活，2倍经验开启！", (byte) 0, (byte) 0, false);
							} else
								showMessage("天力不足", (byte) 0, (byte) 0, false);
						}
						bExpState = false;
					} else {
						state = preMessageState;
						gotoSmsUI(choiceSmsType);
					}
				} else if (choiceList.getFocusIndex() == 1) {
					bExpState = false;
					state = preMessageState;
				}
		} else if (bChoiceClosable && Common.isKeyPressed(10, true)) {
			bExpState = false; // 商场使用
			// Backing out of a closable choice records -1 as the answer.
			DoScript.setVar("lastchoice", -1);
			bClose = true;
			if (choiceSmsType != -1)
				state = preMessageState;
		}
		if (bClose) {
			choiceInfoST = null;
			choiceList = null;

			scriptContinueGameState = state;
			// A story choice returns to the state saved before it. Purchase choices have already
			// set their state in the branches above.
			if (choiceSmsType == -1)
				state = preMessageState;
			// When the choice came from state 20 (handled by fight), the script is not resumed
			// here.
			if (preMessageState != 20)
				scriptContinue();
		}
	}

	boolean bChoiceClosable;
	XList DropList;
	int DropListIndex;
	int DROP_NUM = 4;
	ScrollStyledText DropDescribe; // 掉落物品描述

	Item[] nowDropItem;
	Equip[] nowDropEquip;
}
