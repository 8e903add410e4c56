package com.zalsavel.client;
import com.zalsavel.client.data.SkillData;
import com.zalsavel.common.Common;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.XList;

public class GameMenu {
	public boolean bClosed;
	public static final String[] STR_YES_NO = { "是", "否" };
	public static final String[] STR_OPTION2 = { "使用", "取消" };
	private int fireIndex = 0;
	private int fireOption;
	public static final String[] STR_PET_LV = { "黄", "玄", "地", "天" };
	public byte state;
	boolean bRoleFly;
	private int itemLabel;
	public static final String[] STR_ITEM_LABEL = { "物品", "特殊", "任务" };
	private int rareLvOption;
	GameRectPack itemPack;
	private XList talentlist;
	private int roleIndex;
	GameRectPack RaiseItemPack;
	private int itemRaiseLabel;
	private int itemOption;
	private int item_rl_index;
	public int skillOption;
	public int sk_roleIndex;
	ScrollStyledText itemDescribe;
	Equip naEquip;
	Item naItem;
	SkillData naSkillData;

	public void skillLevelUpHandleKey() {

		Role role = (Role) Game.roleTeam.elementAt(roleIndex);

		if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {

			if (Game.bag.money >= naSkillData.levelPrice) {

				// The slot is read before removal so the next-level skill goes back into the same
				// slot.
				int place = role.getSkillPlace(naSkillData);// 获取当前武功的槽位置
				role.removeSkill(naSkillData);// 移除当前武功
				role.addSkill(getNextLeveSkill(naSkillData), place);// 加入新等级的武功并占槽

				// The cost is levelPrice of the skill that was just replaced, not the new one.
				Game.bag.money -= naSkillData.levelPrice; // 扣除金钱
				upDataSkill();
				state = 9;
				Game.instance.showMessage("升级成功", (byte) 0,
						(byte) 0, false);
			} else {
				if (Game.bBuyMust) {
					try {
						Game.instance.showChoice("金钱不足!是否购买?", STR_YES_NO, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Game.instance.showMessage("金钱不足", (byte) 0,
							(byte) 0, false);
				}

			}

		} else if (Common.isKeyPressed(10, true)) {
			skillOption = 0;
			state = 9;

		}

	}

	public void skillUseHandleKey() {
		if (Game.isLeftPressed()) {

			sk_roleIndex = select(sk_roleIndex, Game.roleTeam.size() - 1, -1);

		} else if (Game.isRightPressed()) {

			sk_roleIndex = select(sk_roleIndex, Game.roleTeam.size() - 1, 1);
		} else if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {

			useSkill();

		} else if (Common.isKeyPressed(10, true)) {
			// Back resets the target role and the skill option so the next entry starts from the
			// first ones.
			sk_roleIndex = 0;
			skillOption = 0;
			state = 9;

		}

	}

	public void PetHandleKey() {
		// 宠物栏为空时不取宠物
		Pet pet = Game.bagFire.size() > 0 ? (Pet) Game.bagFire.elementAt(fireIndex) : null;
		if (Game.bagFire.size() > 0) {
			if (Game.isLeftPressed()) {

				fireIndex = select(fireIndex, Game.bagFire.size() - 1, -1);
				pet = (Pet) Game.bagFire.elementAt(fireIndex);

				upDataPetDescribe(pet, 0);

			} else if (Game.isRightPressed()) {

				fireIndex = select(fireIndex, Game.bagFire.size() - 1, 1);
				pet = (Pet) Game.bagFire.elementAt(fireIndex);

				upDataPetDescribe(pet, 0);
			} else if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {

				state = 13;

				upDataPetDescribe(pet, 0);
			} else if (Common.isKeyPressed(10, true)) {

				state = 0;
				if (bRoleFly) {
					Game.instance.setRoleFly(bRoleFly);
				}
			}
		}

		// This also handles back when the pet bag is empty and the block above is skipped, where
		// pet is null.
		if (Common.isKeyPressed(10, true)) {

			state = 0;
			if (bRoleFly) {
				Game.instance.setRoleFly(bRoleFly);
			}
		}
	}

	

	public void rareEquipOptionHandleKey() {

		Pet pet = (Pet) Game.bagFire.elementAt(fireIndex);

		if (Game.isUpPressed()) {

			fireOption = select(fireOption, 2, -1);

		} else if (Game.isDownPressed()) {

			fireOption = select(fireOption, 2, 1);

		} else if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {
			switch (fireOption) {
			case 0: // 装备
				if (Role.pet != null) {
					// Equipping the pet already worn takes it off. That message is built before
					// changePet(-1), while the equip messages are built after changePet so they
					// name the newly worn pet.
					if (Role.pet.data.sortID == pet.data.sortID) {
						Game.instance.showMessage("卸下" + Role.pet.data.name,
								(byte) 0, (byte) 2, false);
						Role.changePet(-1);
					} else {
						Role.changePet(fireIndex);
						Game.instance.showMessage("装备" + Role.pet.data.name,
								(byte) 0, (byte) 2, false);
					}
				} else {
					Role.changePet(fireIndex);
					Game.instance.showMessage("装备" + Role.pet.data.name,
							(byte) 0, (byte) 2, false);
				}

				break;

			case 1: // 培养
				if (pet.data.level >= pet.data.LEVELMAX) {
					Game.instance.showMessage("等级已满", (byte) 0,
							(byte) 0, false);
					// Returning here leaves state unchanged, so the option menu stays open.
					return;
				}
				state = 16;

				break;

			case 2: // 道具提升
				upDataBagRaiseItem();
				state = -14;
				break;
			}
		} else if (Common.isKeyPressed(10, true)) {

			state = 3;
		}

	}

	public void rareEquipLevelUpHandleKey() {

		Pet pet = (Pet) Game.bagFire.elementAt(fireIndex);

		if (Game.isUpPressed()) {

			rareLvOption = select(rareLvOption, 1, -1);

		} else if (Game.isDownPressed()) {

			rareLvOption = select(rareLvOption, 1, 1);

		} else if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {

			switch (rareLvOption) {

			case 0:// 培养

				if (pet.data.level >= pet.data.LEVELMAX) {
					Game.instance.showMessage("等级已满", (byte) 0,
							(byte) 0, false);
					return;
				}
				state = 16;

				break;

			case 1:// 返回宠物界面

				state = 13;
				break;

			}
		} else if (Common.isKeyPressed(10, true)) {
			state = 3;
		}
	}

	
	public void rareEquipOkHandleKey() {
		
		Pet pet = (Pet) Game.bagFire.elementAt(fireIndex);
		
		if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {

			if (pet.data.level >= pet.data.LEVELMAX) {
				Game.instance.showMessage("等级已满", (byte) 0,
						(byte) 0, false);
			} else {
				
				if (Game.bag.money >= pet.data.raiseNumber) {
					
					Game.bag.money -= pet.data.raiseNumber;
					
					pet.UpLevel();
					upDataPetDescribe(pet, 0);

					state = 13;
					

					// Computed after UpLevel, so it describes the new level. Tens pick a stage,
					// capped at 11 so raiseMark (stage / 3) stays within STR_PET_LV and the stage
					// stays within the 12-entry table. For example, level 47 gives stage 4,
					// raiseMark 1 (玄), grade 1 (中) and 7 stars.
					int raiseLevel = pet.data.level/10;
					if (raiseLevel>=12)
						raiseLevel=11;
					
					int raiseMark = raiseLevel/3;
					int raiseNum = pet.data.level%10;
					int[] i = {0,1,2,0,1,2,0,1,2,0,1,2};
					int j = i[raiseLevel];
					String[] mark = { "低", "中", "高"};
					
					// From level 120 up, the star count is fixed at 10 rather than the units
					// digit, so level 130 shows 天阶高级10星.
					if (pet.data.level >= 120)
						raiseNum = 10;
					
					if (raiseNum == 0)
						Game.instance.showMessage("升级成功!提升到" + STR_PET_LV[raiseMark] + "阶"
								+  mark[j] + "级" ,
								(byte) 0, (byte) 0, false);
					else
						Game.instance.showMessage("升级成功!提升到" + STR_PET_LV[raiseMark] + "阶"
								+  mark[j] + "级"  + raiseNum + "星" ,
								(byte) 0, (byte) 0, false);
				}

				else {
					if (Game.bBuyMust) {
						try {
							Game.instance.showChoice("金钱不足!是否购买?", STR_YES_NO, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Game.instance.showMessage("金钱不足", (byte) 0,
								(byte) 0, false);
					}
				}
			}

		} else if (Common.isKeyPressed(10, true)) {

			state = 13;

		}
	}

	public void itemHandleKey() {
		if (Game.isLeftPressed()) {

			itemLabel = select(itemLabel, STR_ITEM_LABEL.length - 1, -1);
			upDataBagItem();
		} else if (Game.isRightPressed()) {

			itemLabel = select(itemLabel, STR_ITEM_LABEL.length - 1, 1);
			upDataBagItem();
		} else if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {

			// The bag is refreshed before the length test so the empty check matches the current
			// tab.
			upDataBagItem();
			if (itemPack.length > 0) {
				state = 20;
			} else {
				Game.instance.showMessage("物品栏为空", (byte) 0,
						(byte) 0, false);
			}
		} else if (Common.isKeyPressed(10, true)) {

			itemDescribe = null;
			state = 0;
			if (bRoleFly) {
				Game.instance.setRoleFly(bRoleFly);
			}
		}
	}

	public void raiseItemHandleKey() {

		Pet pet = (Pet) Game.bagFire.elementAt(fireIndex);

		if (Game.isLeftPressed()) {

			// Length - 2 limits the raise tabs to the first two labels, so the task tab is never
			// offered.
			itemRaiseLabel = select(itemRaiseLabel, STR_ITEM_LABEL.length - 2,
					-1);
			upDataBagRaiseItem();
		} else if (Game.isRightPressed()) {

			itemRaiseLabel = select(itemRaiseLabel, STR_ITEM_LABEL.length - 2,
					1);
			upDataBagRaiseItem();
		} else if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {

			upDataBagRaiseItem();
			if (RaiseItemPack.length > 0) {
				state = 15;
			} else {
				Game.instance.showMessage("物品栏为空", (byte) 0,
						(byte) 0, false);
			}
		} else if (Common.isKeyPressed(10, true)) {
			itemDescribe = null;
			state = 13;
			upDataPetDescribe(pet, 0);
		}

	}

	public void itemSelectHandleKey() {
		itemPack.handleKey();
		upDataBagItem();
		if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {

			// Items on the task tab (label 2) cannot be used from here.
			if (itemLabel != 2) {
				state = 21;
			} else {
				Game.instance.showMessage("无法使用!", (byte) 0,
						(byte) 0, false);
			}
		} else if (Common.isKeyPressed(10, true)) {
			state = 4;
		}

	}

	public void itemRaiseSelectHandleKey() {

		RaiseItemPack.handleKey();
		upDataBagRaiseItem();

		Pet pet = (Pet) Game.bagFire.elementAt(fireIndex);

		if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {
			if (pet.data.level >= pet.data.LEVELMAX) {
				Game.instance.showMessage("等级已满", (byte) 0,
						(byte) 0, false);
				return;
			}
			if (itemRaiseLabel != 2)

			{
				try {
					upDataBagRaiseItem();
					if (itemRaiseLabel == 0)
						iniRaiseItemDescribe();
					else if (itemRaiseLabel == 1)
						upDataRaiseEquipDescribe(naEquip, 1);

					state = -15;

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				Game.instance.showMessage("无法使用!", (byte) 0,
						(byte) 0, false);
			}
		} else if (Common.isKeyPressed(10, true)) {
			upDataBagRaiseItem();
			state = -14;
		}

	}

	public void itemRaiseQueRenSelectHandleKey() {

		Pet pet = (Pet) Game.bagFire.elementAt(fireIndex);

		if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {

			short mountLv;
			if (itemRaiseLabel == 0) {
				if (!Game.bag.getRaiseItem()[itemRaiseLabel].isEmpty()) {
					// Feeding value is a quarter of the price with integer division. A price of
					// 100 gives 25, and any price under 4 gives 0.
					mountLv = (short) (naItem.data.price / 4);
					Game.bag.addItem(naItem.data, -1);
					int lv = pet.UpLevel(mountLv);
					if (lv > 0)
						Game.instance.showMessage(pet.data.name + "提升了" + lv + "级",
								(byte) 0, (byte) 2, false);

				}
			} else if (itemRaiseLabel == 1) {
				if (!Game.bag.getRaiseItem()[itemRaiseLabel].isEmpty()) {
					mountLv = (short) (naEquip.data.price / 4);
					Game.bag.addEquip(naEquip, -1);
					int lv = pet.UpLevel(mountLv);
					if (lv > 0)
						Game.instance.showMessage(pet.data.name + "提升了" + lv + "级",
								(byte) 0, (byte) 2, false);

				}
			}

			// Checked after consuming one, so when the tab runs out the screen falls back to the
			// raise item list instead of re-showing the selection.
			if (Game.bag.getRaiseItem()[itemRaiseLabel].isEmpty()) {
				Game.instance.showMessage("没有可以喂养的物品", (byte) 0,
						(byte) 2, false);
				state = -14;
			} else {
				upDataBagRaiseItem();
				state = 15;
			}
		} else if (Common.isKeyPressed(10, true)) {
			upDataBagRaiseItem();
			state = 15;
		}
	}

	public void itemOptionHandleKey() {

		if (Game.isUpPressed()) {

			itemOption = select(itemOption, STR_OPTION2.length - 1, -1);

		} else if (Game.isDownPressed()) {

			itemOption = select(itemOption, STR_OPTION2.length - 1, 1);

		} else if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {

			switch (itemOption) {

			case 0:// 使用
				// && binds tighter than ||, so MP items count as usable only below sortID 165,
				// while isUseItem() alone suffices.
				if (isUseItem() || (isIstMp(naItem))
						&& naItem.data.sortID < 165) {
					state = 22;
				} else {
					// Level boxes pay out only when the role level is at least lelve. One box is
					// consumed, and state 20 is set afterwards whether or not the level was
					// enough.
					if (naItem.data.lvBoxID > 0) {
						if (Game.instance.GetRoleLv() >= naItem.data.lelve) {
							Game.instance.getBoxReward(naItem.data.lvBoxID);
							Game.bag.addItem(naItem.data, -1);

							// 给于套装的下一个道具
							if (naItem.data.sortID < 171) {
								Game.instance.script_addBagItem(
										naItem.data.sortID + 1, 1, true);
							}
						} else {
							Game.instance.showMessage("等级不足", (byte) 0,
									(byte) 0, false);
						}
					}

					state = 20;
				}
				break;

			case 1:// 取消

				state = 20;

				break;
			}

		} else if (Common.isKeyPressed(10, true)) {
			state = 20;
		}

	}

	public void itemSelectRoleHandleKey() {

		int keyNum = Game.roleTeam.size() - 1;
		if (Game.isLeftPressed()) {
			item_rl_index = select(item_rl_index, keyNum, -1);
		} else if (Game.isRightPressed()) {
			item_rl_index = select(item_rl_index, keyNum, 1);
		} else if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {

			// 如何是仙草，仙活则不能为死人使用
			if (item_rl_index < Game.roleTeam.size()) {
				Role role = (Role) Game.roleTeam.elementAt(item_rl_index);
				if (isUpNature(naItem)) {

					// 属性道具确认使用后是否已经顶格
					if ((naItem.data.addAttack > 0 && role.attackMax
							+ role.toplimitAtt >= 9999)
							|| (naItem.data.addDefend > 0 && role.def
									+ role.toplimitDef >= 9999)

							|| (naItem.data.addHpMax > 0 && role.hpMax
									+ role.toplimitHp >= 99999)
							|| (naItem.data.addMpMax > 0 && role.mpMax
									+ role.toplimitMp >= 99999)
							|| (naItem.data.addCrit > 0 && role.crit 
									+ role.toplimitCrit >= 100)
							|| (naItem.data.addMiss > 0 && role.miss
									+ role.toplimitMiss >= 100)
					) {
						
						Game.instance.showMessage("属性已满无法使用",
								(byte) 0, (byte) 0, false);
						
					} else {

						// On true the screen stays on role selection. On false the bag list is
						// refreshed and control returns to the item list.
						if (role.itemUseToMe(naItem) == true) {
							Game.instance.showMessage(role.data.name + "使用了"
									+ naItem.data.name, (byte) 0,
									(byte) 0, false);
							role.refreshNature();

						} else {
							Game.instance.showMessage(role.data.name + "使用了"
									+ naItem.data.name, (byte) 0,
									(byte) 0, false);
							role.refreshNature();
							upDataBagItem();
							state = 20;
						}
					}
				}

				else if (isIstHp(naItem)) {
					// HP and MP items are refused when the role is already at its final maximum.
					if (role.hp < role.hpMaxFinal) {
						if (role.itemUseToMe(naItem) == true) {
							Game.instance.showMessage(role.data.name + "使用了"
									+ naItem.data.name, (byte) 0,
									(byte) 0, false);

						} else {
							upDataBagItem();
							state = 20;
						}
					} else {
						Game.instance.showMessage("不需要使用这件物品", (byte) 0,
								(byte) 0, false);
					}
				} else if (isIstMp(naItem)) {
					if (role.mp < role.mpMaxFinal) {
						if (role.itemUseToMe(naItem) == true) {
							Game.instance.showMessage(role.data.name + "使用了"
									+ naItem.data.name, (byte) 0,
									(byte) 0, false);
						} else {
							upDataBagItem();
							state = 20;
						}
					} else {
						Game.instance.showMessage("不需要使用这件物品", (byte) 0,
								(byte) 0, false);
					}
				} else if (isIstSp(naItem)) {
					if (role.itemUseToMe(naItem) == true) {
						Game.instance.showMessage(role.data.name + "使用了"
								+ naItem.data.name, (byte) 0,
								(byte) 0, false);
					} else {
						upDataBagItem();
						state = 20;
					}
				} else if (naItem.data.relive == true) {
					// Revival items work only on a role whose hp is 0 or below.
					if (role.hp <= 0) {
						if (role.itemUseToMe(naItem) == true) {
							Game.instance.showMessage(role.data.name + "使用了"
									+ naItem.data.name, (byte) 0,
									(byte) 0, false);

						} else {
							upDataBagItem();
							state = 20;
						}
					} else {
						Game.instance.showMessage("无法使用!", (byte) 0,
								(byte) 0, false);
					}
				} else {
					Game.instance.showMessage("无法使用!", (byte) 0,
							(byte) 0, false);

				}
			}
		} else if (Common.isKeyPressed(10, true)) {
			state = 20;
		}

	}

	public void talentHandleKey() {
		Role role = (Role) Game.roleTeam.elementAt(0);
		talentlist.handleKey();
		if (Game.isOkPressed() || Common.isKeyPressed(9, true)) {
			// A next talent entry must exist. Otherwise the top-level text is shown and state 29
			// is entered.
			if (role.talentLv + 1 < Game.talent.length) {
				// Only the first list entry may be chosen. yuanShen is compared here but not
				// deducted.
				if (Game.bag.yuanShen >= Game.talent[role.talentLv + 1].lvUpNum) {
					if(talentlist.getFocusIndex()==0){						
							upDataTalentDescribe(Game.instance
									.addNature(role.talentLv + 1), 1);
							state = 28;
					}else {
						Game.instance.showMessage("请先修行"
								+ this.talentlist.getItemAt(0), (byte) 0,
								(byte) 0, false);
						return;
					}
					
				} else {
					Game.instance.showMessage("潜能不足!", (byte) 0,
							(byte) 0, false);
				}
			} else {
				upDataTalentDescribe("恭喜您，修为已经修炼至最高，您已经成为一代高手!", 1);
				state = 29;
			}
		} else if (Common.isKeyPressed(10, true)) {

			clearnRes();
			bClosed = true;
		}
	}

}
