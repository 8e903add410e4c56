package com.zalsavel.client;

import com.zalsavel.client.data.EquipData;
import com.zalsavel.common.Common;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.XList;
import com.zalsavel.common.styledtext.Style;

import java.util.Vector;

public class GameMenu
{
	public boolean bClosed;

	public static final String STR_SYSTEM[] = { "保存游戏", "读取进度", "游戏设置", "游戏帮助", "回主菜单" };
	public static final String STR_YES_NO[] = { "是", "否" };
	ScrollStyledText itemDescribe = null;
	private XList taskList = null;
	// 选中的任务
	public int taskIndex;

	// 系统
	private int systemIndex;
	public byte state;
	public static final Style STYLE_NATURE_EQUIP = new Style(0xffffff, 0, (byte) 0);
	// 使用的哪一个
	public int itemID;
	// 是否战斗
	public boolean isFight;
	private Vector shopItem = new Vector();
	GameRectPack shopPack;
	private int shopSelectIndex;
	// 金额
	private int shopItemPice;
	private int shopItemNum;
	private int shopSing;

	boolean bRoleFly;

	public void talentLvUpHandleKey()
	{
		Role role = (Role) Game.roleTeam.elementAt(0);
		if (Game.isOkPressed() || Common.isKeyPressed(9, true))
		{
			if (role.talentLv < Game.talent.length - 1)
			{
				// The level is raised first, so the cost taken is lvUpNum of the level just
				// reached.
				role.talentLv++;
				Game.bag.yuanShen -= Game.talent[role.talentLv].lvUpNum;
				role.TalentCount(role.talentLv);
				role.refreshNature();
				upDataTalentList();
				cycleTalentPromp();
				// Reaching the last talent level shows the final message and switches to state 29
				// instead of returning to 27.
				if (role.talentLv < Game.talent.length - 1)
				{
					state = (byte) 27;
					Game.instance.showMessage("修炼成功!", (byte) 0, (byte) 0, false);
				} else
				{
					upDataTalentDescribe("恭喜您，修为已经修炼至最高，您已经成为一代高手!", 1);
					state = (byte) 29;
				}
			}
		} else if (Common.isKeyPressed(10, true))
		{
			itemDescribe = null;
			// Backing out at the top level closes the menu, because there is nothing left to
			// train.
			if (role.talentLv < Game.talent.length - 1)
			{
				state = (byte) 27;
			} else
			{
				bClosed = true;
			}
		}
	}

	public void talentEndHandleKey()
	{
		if (Game.isOkPressed() || Common.isKeyPressed(9, true)
				|| Common.isKeyPressed(10, true))
			bClosed = true;
	}

	public void sysTemSaveHandleKey()
	{
		Game.instance.recordList.handleKey();
		if (Game.isOkPressed() || Common.isKeyPressed(9, true))
		{
			Game.instance.saveGame(Game.instance.recordList.getFocusIndex());
			Game.instance.showMessage("保存成功！", (byte) 0, (byte) 0, false);
			state = (byte) 6;
		} else if (Common.isKeyPressed(10, true))
		{
			state = (byte) 6;
		}
	}

	public void sysTemLoadHandleKey()
	{
		Game.instance.recordList.handleKey();
		if (Game.isOkPressed() || Common.isKeyPressed(9, true))
		{
			// Only a slot that has a record is loaded. The load closes the menu and releases its
			// resources, while an empty slot only shows a message.
			if (Game.instance.bDbHasRecords[Game.instance.recordList.getFocusIndex()])
			{
				Game.instance.startGame(Game.instance.recordList.getFocusIndex());
				clearnRes();
				bClosed = true;
			} else
			{
				Game.instance.showMessage("无记录！", (byte) 0, (byte) 0, false);
			}
			state = (byte) 6;
		} else if (Common.isKeyPressed(10, true))
		{
			state = (byte) 6;
		}
	}

	public void sysTemSetHandleKey()
	{
		int bakMcv = Game.instance.musicVolume;
		if (Game.isLeftPressed())
		{
			// Volume moves in steps of 20 within 0..100 and wraps, so left at 0 gives 100 and
			// right at 100 gives 0.
			if (Game.instance.musicVolume == 0)
				Game.instance.musicVolume = 100;
			else
			{
				Game.instance.musicVolume -= 20;
				if (Game.instance.musicVolume < 0)
					Game.instance.musicVolume = 0;
			}
		} else if (Game.isRightPressed())
		{
			if (Game.instance.musicVolume == 100)
				Game.instance.musicVolume = 0;
			else
			{
				Game.instance.musicVolume += 20;
				if (Game.instance.musicVolume > 100)
					Game.instance.musicVolume = 100;
			}
		}
		// Music is only closed or restarted when the volume actually changed. Zero means off.
		if (bakMcv != Game.instance.musicVolume)
		{
			if (Game.instance.musicVolume == 0)
				Game.instance.closeMusic();
			else
				Game.instance.startMusic();
		}
		if (Common.isKeyPressed(10, true))
			state = (byte) 6;
	}

	public void taskHandleKey()
	{
		if (Game.isOkPressed() || Common.isKeyPressed(9, true))
		{
			upDataTask();
			state = (byte) 23;
		} else if (Common.isKeyPressed(10, true))
		{
			itemDescribe = null;
			state = 0;
			// Leaving the task view restores the flying state when bRoleFly is set.
			if (bRoleFly)
				Game.instance.setRoleFly(bRoleFly);
		}
	}

	/**
	 * 任务选择
	 */
	public void taskSelectHandleKey()
	{
		taskList.handleKey();
		taskIndex = taskList.getFocusIndex();
		upDataTask();
		if (Common.isKeyPressed(10, true))
			state = (byte) 5;
	}

	public void shopHandleKey()
	{
		// Left and right switch between buy (0) and sell (1) and reload the matching list. Sell is
		// reloaded only when initSell reports items.
		if (Game.isLeftPressed())
		{
			shopSelectIndex = select(shopSelectIndex, 1, -1);
			if (shopSelectIndex == 0)
			{
				initBuyItem((byte) itemID);
				upDataShop();
			} else if (initSell())
			{
				upDataShop();
			}

		} else if (Game.isRightPressed())

		{
			shopSelectIndex = select(shopSelectIndex, 1, 1);
			if (shopSelectIndex == 0)
			{
				initBuyItem((byte) itemID);
				upDataShop();
			} else if (initSell())
			{
				upDataShop();
			}
		} else if (Game.isOkPressed() || Common.isKeyPressed(9, true))
		{
			switch (shopSelectIndex)
			{
			case 0:
				shopItemNum = 1;
				state = 36;
				upDataShop();
				break;
			case 1:
				// With nothing to sell the state stays unchanged and only a message is shown.
				if (initSell())
				{
					shopItemNum = 1;
					state = 37;
					upDataShop();
					break;
				} else
				{
					Game.instance.showMessage("没有物品可以出售", (byte) 0, (byte) 0, false);
				}
			default:
				break;
			}
		} else if (Common.isKeyPressed(10, true))
		{
			// Closing the shop clears the item list and the fight flag.
			shopItem.removeAllElements();
			isFight = false;
			bClosed = true;
		}
	}

	/**
	 * 买物品
	 */
	public void shopBuyHandleKey()
	{
		shopPack.handleKey();
		upDataShop();
		int inbagNum = 0;

		if (Game.isOkPressed() || Common.isKeyPressed(9, true))
		{
			Object obj = getShopFocusItem();
			if (obj instanceof Item)
				inbagNum = Game.bag.getItemNum(((Item) obj).data);
			else if (obj instanceof Equip)
				inbagNum = Game.bag.getEquipNum(((Equip) obj).data);
			// The bag holds at most 99 of one item or equipment, so a full stack never reaches the
			// quantity screen.
			if (inbagNum >= 99)
			{
				Game.instance.showMessage("你无法携带更多", (byte) 0, (byte) 0, false);
			} else
			{
				state = (byte) 38;
			}
		} else if (Common.isKeyPressed(10, true))
		{
			itemDescribe = null;
			state = (byte) 35;
		}
	}

	/**
	 * 购物品状态
	 */
	public void shopBuyNumHandleKey()
	{
		int inbagNum = 0;
		Object obj = getShopFocusItem();
		if (obj instanceof Item)
			inbagNum = Game.bag.getItemNum(((Item) obj).data);
		else if (obj instanceof Equip)
			inbagNum = Game.bag.getEquipNum(((Equip) obj).data);
		if (Game.isUpPressed())
		{
			if (shopSing == 0)
			{
				// shopSing 0 steps by tens. The tens cap is 90 minus the bag count rounded down to
				// tens: with 37 already in the bag the cap is 60.
				if (shopItemNum < 90 - (inbagNum / 10) * 10)
					shopItemNum += 10;
				if (shopItemNum > (90 - (inbagNum / 10) * 10))
					shopItemNum = (90 - (inbagNum / 10) * 10);
			} else if (shopSing == 1 && shopItemNum < 99 - inbagNum)
				shopItemNum++;
		} else if (Game.isDownPressed())
		{
			if (shopSing == 0)
			{
				if (shopItemNum >= 10)
					shopItemNum -= 10;
			} else if (shopSing == 1 && shopItemNum > 1)
				shopItemNum--;
		}

		else if (Game.isLeftPressed())
		{
			shopSing = select(shopSing, 1, -1);
		} else if (Game.isRightPressed())
		{
			shopSing = select(shopSing, 1, 1);

		} else if (Game.isOkPressed() || Common.isKeyPressed(9, true))
		{
			// Money is checked against the total price before anything is added to the bag, and is
			// deducted only after the items are added.
			if (Game.bag.money >= shopItemPice * shopItemNum)
			{
				if (obj instanceof Item)
					Game.bag.addItem(((Item) obj).data, shopItemNum);
				else if (obj instanceof Equip)
					Game.bag.addEquip((Equip) obj, shopItemNum);
				Game.bag.money -= shopItemPice * shopItemNum;
				shopItemPice = 0;
				shopItemNum = 1;
				Game.instance.showMessage("购买成功", (byte) 0, (byte) 0, false);
				state = (byte) 36;
			} else
			{
				if (Game.bBuyMust)
				{
					try
					{
						Game.instance.showChoice("金钱不足!是否购买?", STR_YES_NO, true);
					} catch (Exception e)
					{
						e.printStackTrace();
					}

				} else
				{
					Game.instance.showMessage("金钱不足", (byte) 0, (byte) 0, false);
				}
			}
		} else if (Common.isKeyPressed(10, true))
		{
			shopItemNum = 1;
			state = (byte) 36;
		}
	}

	/**
	 * 卖物品
	 */
	public void shopSellHandleKey()
	{
		shopPack.handleKey();
		upDataShop();

		if (Game.isOkPressed() || Common.isKeyPressed(9, true))
		{
			state = (byte) 39;

		} else if (Common.isKeyPressed(10, true))
		{
			itemDescribe = null;
			state = (byte) 35;
		}
	}

	/**
	 * 卖状态
	 */
	public void shopSellNumHandleKey()
	{
		int inbagNum = 0;
		Object obj = getShopFocusItem();
		if (obj instanceof Item)
			inbagNum = Game.bag.getItemNum(((Item) obj).data);
		else if (obj instanceof Equip)
			inbagNum = Game.bag.getEquipNum(((Equip) obj).data);
		if (Game.isUpPressed())
		{
			if (shopSing == 0)
			{
				// The tens step is allowed only while the count is below the bag count rounded
				// down to tens, then it is clamped to the bag count. With 23 in the bag, 15 goes
				// to 25 and is clamped to 23.
				if (shopItemNum < inbagNum / 10 * 10)
				{
					shopItemNum += 10;
					if (shopItemNum > inbagNum)
						shopItemNum = inbagNum;
				}
			} else if (shopSing == 1 && shopItemNum < inbagNum)
				shopItemNum++;
		} else if (Game.isDownPressed())
		{
			if (shopSing == 0)
			{
				if (shopItemNum >= 10)
					shopItemNum -= 10;
			} else if (shopSing == 1 && shopItemNum > 1)
				shopItemNum--;
		}

		else if (Game.isLeftPressed())
		{
			shopSing = select(shopSing, 1, -1);
		} else if (Game.isRightPressed())
		{
			shopSing = select(shopSing, 1, 1);

		} else if (Game.isOkPressed() || Common.isKeyPressed(9, true))
		{
			// Item reads its remaining number after the sale. Equip always counts as sold out, so
			// its entry is always removed below.
			int itemNum = 0;
			if (obj instanceof Item)
			{
				Game.bag.addItem(((Item) obj).data, -shopItemNum);
				itemNum = ((Item) obj).number;
			} else if (obj instanceof Equip)
			{
				Game.bag.addEquip((Equip) obj, -shopItemNum);
				itemNum = 0;
			}

			Game.bag.money += shopItemPice * shopItemNum;
			if (itemNum > 0)
			{
				shopItemNum = 1;
				Game.instance.showMessage("出售成功", (byte) 0, (byte) 0, false);
				state = (byte) 37;
			} else
			{
				// The entry is removed before the pack size and display are refreshed, so the
				// focus index still points at the sold entry here. An empty list returns to the
				// shop root state.
				shopItem.removeElementAt(shopPack.getFocusIndex());
				shopPack.upDataSize(shopItem.size());
				upDataShop();
				Game.instance.showMessage("出售成功", (byte) 0, (byte) 0, false);
				shopItemPice = 0;
				shopItemNum = 1;
				if (shopItem.isEmpty())
					state = (byte) 35;
				else
					state = (byte) 37;
			}
		} else if (Common.isKeyPressed(10, true))
		{
			shopItemNum = 1;
			state = (byte) 37;
		}
	}

	/**
	 * 系统菜单
	 */
	public void systemHandleKey()
	{
		if (Game.isUpPressed())
		{
			systemIndex = select(systemIndex, STR_SYSTEM.length - 1, -1);
		} else if (Game.isDownPressed())
		{
			systemIndex = select(systemIndex, STR_SYSTEM.length - 1, 1);
		} else if (Game.isOkPressed() || Common.isKeyPressed(9, true))
		{
			switch (systemIndex)
			{
			case 0:
			case 1:
				// Save and load are refused while bInXiuWei is set. Otherwise the three-slot list
				// is rebuilt each time so names and times are current.
				if (!Game.instance.bInXiuWei)
				{
					String rStrs[] = new String[3];
					for (int i = 0; i < 3; i++)
					{
						if (Game.instance.bDbHasRecords[i])
						{
							rStrs[i] = Game.instance.recordNames[i] + " (" + Game.instance.recordTimes[i] + ")";
						} else
						{
							rStrs[i] = Game.ITEM_NULL;
						}
					}
					int ih = Common.dotFont.getHeight() + 5;
					Game.instance.recordList = new XList(rStrs, Common.uiWidth - 50, ih, 3, Common.dotFont);
					if (systemIndex == 0)
						state = 30;
					else if (systemIndex == 1)
						state = 31;
				} else
					Game.instance.showMessage("在虚空境中无法使用此功能", (byte) 0, (byte) 0, false);
				break;
			case 2:
				state = 32;
				break;
			case 3:
			{
				int iw = 166;
				int dh = 168;
				Game.instance.textST = new ScrollStyledText(
						"《游戏介绍》\n经脉闭塞的穆小白偶然吞下妖异黑珠,又在机缘巧合之下与霜儿双修从而觉醒。一代邪神是否就此降临？然而大陆的另一侧——天邪教，又孕育着怎样的阴谋?我们主角的命运究竟如何？更多精彩故事，尽在《天珠情缘-真仙道》。\n"
								+ "《游戏说明》\n本游戏采用传统RPG战斗形式，主角一次次的奇遇，最终破坏了天邪教的阴谋。然而更大的阴谋就此开始。\n"
								+ "《游戏帮助》\n移动：方向键及2,4,6,8键\nNPC对话：确认键及5键\n菜单，确认：左软键\n返回，进入商场：右软键\n飞行：1键\n查看当前地图掉落：7键\n0键：天力炼体",
						iw, Common.dotFont, STYLE_NATURE_EQUIP, (byte) 1);
				Game.instance.textST.setScrollParam(dh, Common.dotFont.getHeight(), 1);
				state = 33;
			}
				break;
			case 4:
				state = 34;
				break;
			}
		}
	}

	/**
	 * 计算套装属性加成
	 */
	public int[] getSuitNature(EquipData e[])
	{
		int suitID[] = new int[e.length];
		int num[] = new int[e.length];
		int type[] = new int[e.length];
		for (int i = 0; i < e.length; i++)
		{
			if (e[i] != null)
				suitID[i] = e[i].suitType;
			else
				suitID[i] = -1;
			num[i] = 0;
			type[i] = -1;
		}
		int index = 0, tp, counter = 0;
		do
		{
			tp = 0;
			for (int i = 0; i < suitID.length; i++)
			{
				if (suitID[i] != -1)
				{
					tp = suitID[i];
					break;
				}
			}
			for (int i = 0; i < suitID.length; i++)
			{
				if (tp == suitID[i])
				{
					type[index] = suitID[i];
					num[index]++;
					suitID[i] = -1;
				}
			}
			// 计算counter
			for (int i = 0; i < suitID.length; i++)
			{
				if (suitID[i] == -1)
					counter++;
			}
			index++;
		} while (counter < suitID.length);
		// 套装属性
		int suit[] = new int[8];
		for (int i = 0; i < type.length; i++)
		{
			if (type[i] == -1)
				continue;
			else
			{
				for (int j = 0; j < Game.suitDatas.length; j++)
				{
					// Each match writes all eight slots, so a later matching group replaces the
					// values of an earlier one.
					if (type[i] == Game.suitDatas[j].type && num[i] == Game.suitDatas[j].num)
					{
						suit[0] = Game.suitDatas[j].hpMax;
						suit[1] = Game.suitDatas[j].mpMax;
						suit[2] = Game.suitDatas[j].attack;
						suit[3] = Game.suitDatas[j].attackMax;
						suit[4] = Game.suitDatas[j].defend;
						suit[5] = Game.suitDatas[j].miss;
						suit[6] = Game.suitDatas[j].doubleHurt;
						suit[7] = Game.suitDatas[j].agile;
					}
				}
			}
		}
		return suit;
	}

	// 循环移动选项索引，越界时回绕
	private int select(int poiVaule, int max, int offset)
	{
		poiVaule += offset;
		if (offset < 0)
		{
			if (poiVaule < 0)
				poiVaule = max;
		} else
		{
			if (poiVaule > max)
				poiVaule = 0;
		}
		return poiVaule;
	}

}
