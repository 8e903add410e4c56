/*
 * Keeps the player's inventory: money, a capped yuanShen count, five item lists indexed by
 * ItemData.type and eight equipment lists indexed by EquipData.type. Items stack, so addItem keeps
 * one Item per sortID with a count, in ascending sortID order. addEquip instead stores each piece
 * as its own Equip object. The getters build new Vectors or arrays from these lists for fight,
 * inlay and strengthen screens, so callers may change the returned containers, but the elements
 * are the stored objects themselves.
 */
package com.zalsavel.client;

import com.zalsavel.client.data.EquipData;
import com.zalsavel.client.data.ItemData;

import java.util.Vector;

public class Bag {
	// 物品
	public int money = 0; // 金钱
	public int yuanShen = 0; // 元神币
	public final static byte EQUIPS_MAX = 99;
	public final static byte ITEMS_MAX = 99; // 每种数量最大为99个
	/**
	 * Indexed by itemData.type in addItem and getItemNum, so a type outside 0–4 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Vector items[] = new Vector[5]; // 物品（0：消耗性；1：技能书；2：矿；3：宝石；4：任务；）
	public Vector equips[]; // 装备（0、1、2：武器；3、4：防具；5：技能；6：任务装备；7：上马）

	public Bag() {
		for (int i = 0; i < items.length; i++) {
			items[i] = new Vector();
		}

		// Indexed by equip.data.type, so types must lie in 0–7.
		equips = new Vector[8];
		for (int i = 0; i < equips.length; i++) {
			equips[i] = new Vector();
		}
	}

	/**
	 * 金钱
	 * 
	 * @param num
	 *            加减
	 * @return
	 */
	public int addMoney(int num) {
		// There is no upper cap, only a floor at zero: money 30 with addMoney(-50) gives 0.
		this.money += num;
		if (money < 0) // 不够减就变成0
			money = 0;
		return money;
	}

	/**
	 * 元神币 如果num为负，减去需要减半
	 * 
	 * @param num
	 */
	public int addDouQi(int num) {
		// When Game.bDouQiReduce is set, a loss is halved by integer division toward zero, so -7
		// becomes -3.
		if (num < 0 && Game.bDouQiReduce)
			num = num / 2;
		// Gains saturate at 999999999: holding 999999990 and adding 20 sets exactly 999999999.
		if (num > 0 && yuanShen + num >= 999999999) {
			yuanShen = 999999999;
			return yuanShen;
		}
		yuanShen += num;
		if (yuanShen < 0)
			yuanShen = 0; // 不够减就变成0
		return yuanShen;
	}

	/**
	 * 物品 0：消耗；1：技能；2：矿；3：宝石；4：#任务&任务道具；
	 * 
	 * @param itemData
	 * @param num
	 * @return
	 */
	public int addItem(ItemData itemData, int num) {
		if (itemData == null)
			return 0; // 返回0
		if (num == 0)
			return 0;
		// The first loop handles a held stack: num may be negative, and a stack that reaches 0 or
		// less is removed and 0 returned, otherwise the new count is returned.
		boolean bHas = false;
		int index = itemData.type;
		// Set by the second loop to the first stack with a larger sortID, or to -1 when every
		// stack is smaller; it stays 0 for an empty list. With sortIDs 3 and 8, a new 5 gives 1
		// and a new 9 gives -1.
		int insertIndex = 0;
		for (int i = 0; i < items[index].size(); i++) {
			Item it = (Item) items[index].elementAt(i);
			if (it.data.sortID == itemData.sortID) {
				it.number += num;
				if (it.number <= 0) {
					items[index].removeElementAt(i);
					return 0;
				}
				bHas = true;
				return it.number;
			}

		}
		// 如果找不到的话
		for (int i = 0; i < items[index].size(); i++) {
			Item it = (Item) items[index].elementAt(i);
			if (itemData.sortID < it.data.sortID) {
				insertIndex = i;
				break;
			} else {
				insertIndex = -1;
			}
		}
		// bHas is still false here, because the found case has already returned. A negative num
		// for an item that is not held adds nothing and returns 0.
		if (num > 0 && !bHas) {
			if (insertIndex != -1) {
				items[index].insertElementAt(new Item(itemData, num), insertIndex);
			} else {
				items[index].addElement(new Item(itemData, num));
			}
			return num;
		}
		return 0;
	}

	/**
	 * Returns the stack count for that sortID, or 0 when none is held.
	 */
	public int getItemNum(ItemData itemData) {
		int index = itemData.type;
		for (int i = 0; i < items[index].size(); i++) {
			Item it = (Item) items[index].elementAt(i);
			if (it.data.sortID == itemData.sortID)
				return it.number;
		}
		return 0;
	}

	/**
	 * 
	 * @param equip
	 * @param num
	 * @return 0
	 */
	public int addEquip(Equip equip, int num) {
		if (equip == null)
			return 0; // 返回0
		if (num == 0)
			return 0;
		// A num of 0 or less removes that very piece when the bag holds it, else only the first
		// equip with the same sortID.
		int index = equip.data.type;
		if (num < 0 && equips[index].removeElement(equip))
			return 0;
		for (int i = 0; i < equips[index].size(); i++) {
			Equip it = (Equip) equips[index].elementAt(i);
			if (it.data.sortID == equip.data.sortID) {
				if (num <= 0) {
					equips[index].removeElementAt(i);
					return 0;
				}
			}
		}

		// # 装备新添加进
		// Every further copy is a piece of its own, so a gem inlaid in one is not in the others.
		for (int i = 0; i < num; i++) {
			// num 3 stores the passed object plus two fresh Equip objects with empty holes.
			equips[index].addElement(i == 0 ? equip : new Equip(equip.data));
		}
		// The result is 0 on every path, so callers cannot read a count from it.
		return 0;
	}

	/**
	 * Returns 1 when at least one piece with that sortID is held, not the number of pieces.
	 */
	public int getEquipNum(EquipData equipData) {
		int index = equipData.type;
		for (int i = 0; i < equips[index].size(); i++) {
			Equip it = (Equip) equips[index].elementAt(i);
			if (it.data.sortID == equipData.sortID)
				return 1;
		}
		return 0;
	}

	/**
	 * 得到背包所有物品
	 * 
	 * @return
	 */
	public int[] getAllItems() {
		// The result is flat pairs of sortID and count, taken from type lists 0 to 4 in order. Two
		// stacks give length 4, and an empty bag gives null.
		int in = 0;
		for (int i = 0; i < items.length; i++) {
			in += items[i].size();
		}
		if (in == 0) // 背包没有任何物品返回null
			return null;
		int[] itemns = new int[in * 2];
		int index = 0;
		for (int i = 0; i < items.length; i++) {
			for (int j = 0; j < items[i].size(); j++) {
				Item it = (Item) items[i].elementAt(j);
				itemns[index] = it.data.sortID;
				index++;
				itemns[index] = it.number;
				index++;
			}
		}
		return itemns;
	}

	/**
	 * Collects lists 0 to 2, the weapon slots.
	 */
	public Vector getAllWeapons() {
		Vector vc = new Vector();
		for (int i = 0; i <= 2; i++) {
			for (int j = 0; j < equips[i].size(); j++) {
				vc.addElement(equips[i].elementAt(j));
			}
		}
		return vc;
	}

	/**
	 * Collects lists 3 and 4, the armor slots.
	 */
	public Vector getAllArmors() {
		Vector vc = new Vector();
		for (int i = 3; i <= 4; i++) {
			for (int j = 0; j < equips[i].size(); j++) {
				vc.addElement(equips[i].elementAt(j));
			}
		}
		return vc;
	}

	/**
	 * 得到所有装备型号
	 * 
	 * @return
	 */
	public int[] getAllEquips() {
		// Adds one sortID per piece, so a sortID repeats once for each copy held; returns null
		// when there are no pieces.
		int in = 0;
		for (int i = 0; i < equips.length; i++) {
			in += equips[i].size();
		}
		if (in == 0) // 没有任何装备返回null
			return null;
		int[] equipns = new int[in];
		int index = 0;
		for (int i = 0; i < equips.length; i++) {
			for (int j = 0; j < equips[i].size(); j++) {
				Equip eq = (Equip) equips[i].elementAt(j);
				equipns[index] = eq.data.sortID;
				index++;
			}
		}
		return equipns;
	}

	/**
	 * 按装备类型返回可装备的
	 * 
	 * @param equipType
	 * @return
	 */
	public Vector matchingEquip(byte equipType) {
		// equipType must be 0–7, as it indexes equips directly.
		Vector vc = new Vector();
		for (int j = 0; j < equips[equipType].size(); j++) {
			vc.addElement(equips[equipType].elementAt(j));
		}
		return vc;
	}

	/**
	 * 得到战斗时可使用物品 0，1 消耗+技能
	 * 
	 * @return
	 */
	public Vector getFightItem() {
		Vector vc = new Vector();
		// Skips the last list (type 4), then keeps only data.type 0 or 1. Since the lists are
		// indexed by type, the result is lists 0 and 1.
		for (int i = 0; i < items.length - 1; i++) {
			for (int j = 0; j < items[i].size(); j++) {
				Item it = (Item) items[i].elementAt(j);
				if (it.data.type == 0 || it.data.type == 1) {
					vc.addElement(it);
				}
			}
		}
		return vc;
	}

	/**
	 * 得到可用镶嵌宝石
	 * 
	 * @return
	 */
	public Vector getInlayStone() {
		Vector vc = new Vector();
		// Copies list 3, the gem list, whole.
		for (int j = 0; j < items[3].size(); j++) {
			Item it = (Item) items[3].elementAt(j);
			vc.addElement(it);
		}
		return vc;

	}

	/**
	 * 得到可用镶嵌装备
	 * 
	 * @return
	 */
	public Vector getInlayEquip() {
		Vector vc = new Vector();
		// Keeps pieces with at least one empty hole.
		for (int i = 0; i < equips.length; i++) {
			for (int j = 0; j < equips[i].size(); j++) {
				Equip ep = (Equip) equips[i].elementAt(j);
				if (ep.IsCanInlay()) {
					vc.addElement(ep);
				}
			}
		}
		return vc;

	}

	/**
	 * 得到可用拆除装备
	 * 
	 * @return
	 */
	public Vector getDemolishEquip() {
		Vector vc = new Vector();
		// Keeps pieces with at least one filled hole.
		for (int i = 0; i < equips.length; i++) {
			for (int j = 0; j < equips[i].size(); j++) {
				Equip ep = (Equip) equips[i].elementAt(j);
				if (ep.IsDemolish()) {
					vc.addElement(ep);
				}
			}
		}
		return vc;

	}

	/**
	 * 得到可用强化物品 0，技能；1，装备
	 * 
	 * @return
	 */
	public Vector[] getRaiseItem() {
		// Slot 0 uses the same type 0 or 1 filter as getFightItem; slot 1 gets every equipment
		// piece from all eight lists.
		Vector vc[] = new Vector[2];
		for (int i = 0; i < vc.length; i++) {
			vc[i] = new Vector();
		}
		for (int i = 0; i < items.length - 1; i++) {
			for (int j = 0; j < items[i].size(); j++) {
				Item it = (Item) items[i].elementAt(j);
				if (it.data.type == 0 || it.data.type == 1) {
					vc[0].addElement(it);
				}
			}
		}
		for (int i = 0; i < equips.length; i++) {
			for (int j = 0; j < equips[i].size(); j++) {
				Equip ep = (Equip) equips[i].elementAt(j);
				vc[1].addElement(ep);
			}
		}
		return vc;

	}

}
