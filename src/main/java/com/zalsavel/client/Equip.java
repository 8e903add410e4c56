/*
 * Wraps shared EquipData with state for one piece: a stone array sized by holeNum and an attached
 * skillID. inlayStone fills the first empty hole, and demolish or demolishPerfect clears one by
 * index. IsCanInlay and IsDemolish report whether any hole is empty or filled; Bag uses them to
 * list candidate pieces. The string builders render base and stone attributes for display.
 */
package com.zalsavel.client;

import com.zalsavel.client.data.EquipData;
import com.zalsavel.client.data.ItemData;

public class Equip {
	public EquipData data;
	/**
	 * One slot per hole, where null means empty; the array itself stays null when data.holeNum is
	 * 0 or less.
	 */
	public ItemData stone[]; // 宝石孔所镶嵌宝石 因为物品已存在
	/**
	 * Overwritten by each inlaid stone's SkillID.
	 */
	public int skillID = -1; // 物品如果附加技能ID,-1表示没有

	public Equip(EquipData dt) {
		data = dt;
		if (data.holeNum > 0){
			stone = new ItemData[dt.holeNum];
			
		}
	}

	/**
	 * 判断装备是否可镶嵌
	 * 
	 * @return T可以 F否
	 */
	public boolean IsCanInlay() {
		if (stone == null || stone.length <= 0) { // 没有孔
			return false;
		}
		// Counts empty holes; true when at least one exists.
		int index = 0;
		for (int i = 0; i < stone.length; i++) {
			if (stone[i] == null) {
				index++;
			}
		}
		if (index > 0)
			return true;
		else
			return false;
	}

	/**
	 * 判断装备是否可镶嵌技能
	 * 
	 * @return T可以 F否
	 */
	public boolean IsCanInskill(ItemData it) {
		// The argument is ignored; the result is true only while skillID is -1.
		if (skillID != -1)
			return false;
		else
			return true;
	}

	/**
	 * 镶嵌真气矿
	 * 
	 * @param it
	 *            如果镶嵌成功，调用着应删除该矿
	 * @return 是否镶嵌成功
	 */
	public boolean inlayStone(ItemData it) {
		// Fills the lowest-index empty hole and copies that stone's SkillID into skillID,
		// replacing any earlier one. Returns false when every hole is full.
		for (int i = 0; i < stone.length; i++) {
			if (stone[i] == null) {
				stone[i] = it;
				skillID = stone[i].SkillID;
				return true;
			}
		}
		return false;
	}

	/**
	 * 拆除真气矿
	 * 
	 * @param index
	 * @return
	 */
	public boolean demolish(int index) {
		// Discards the stone and returns true even if the slot was already empty; skillID is left
		// unchanged.
		if (stone.length > index) {
			stone[index] = null;
			return true;
		}
		return false;
	}

	/**
	 * 完美拆除 返回镶嵌的宝石（如果有的话）
	 * 
	 * @param index
	 * @return
	 */
	public ItemData demolishPerfect(int index) {
		// Returns the removed stone so the caller can put it back in the bag; returns null for an
		// out-of-range index or an empty slot.
		if (stone.length > index) {
			if (stone[index] != null) {
				ItemData itdata = stone[index];
				stone[index] = null;
				return itdata;
			}
		}
		return null;
	}

	public String toString() {
		return data.name;
	}
	
	/**
	 * 得到镶嵌属性数据 数组
	 * 
	 * @return
	 */
	public String[] getStoneNature_str() {
		// Builds one text per hole. A filled hole gets a line per positive bonus, plus the skill
		// name from Game.getSkillData; an empty hole gets the no-stone line.
		String[] Nature = new String[data.holeNum];
		for (int i = 0; i < stone.length; i++) {
			Nature[i] = "";

			if (stone[i] != null) {
				ItemData it = stone[i];
				if (it.addAttack > 0) {
					Nature[i] += it.name + "提升攻击" + it.addAttack + "点" + "\n";
				}
				if (it.addDefend > 0) {
					Nature[i] += it.name + "提升防御" + it.addDefend + "点" + "\n";
				}
				if (it.addHpMax > 0) {
					Nature[i] += it.name + "提升生命" + it.addHpMax + "点" + "\n";
				}
				if (it.addMpMax > 0) {
					Nature[i] += it.name + "提升真气" + it.addMpMax + "点" + "\n";
				}
				if (it.SkillID >= 0) {
					Nature[i] += it.name + "附加技能 "
							+ Game.getSkillData(it.SkillID).name + "\n";
				}
			} else {
				Nature[i] = "没有镶嵌宝石" + "\n";
			}
		}
		return Nature;
	}

	/**
	 * 得到镶嵌宝石
	 * 
	 * @param index
	 * @return
	 */
	public ItemData getStone(int index) {
		// Indexes below holeNum reach stone directly, which exists whenever holeNum is positive.
		if (index >= data.holeNum) {
			return null;
		} else {
			if (stone[index] != null)
				return stone[index];
			else
				return null;
		}
	}

	/**
	 * 得到描述
	 * 
	 * @return
	 */
	public String toDescribe() {
		return data.description;
	}

	/**
	 * 得到自身属性
	 * 
	 * @return
	 */
	public String toNature() {
		String nature = "";
		if (data.hpMax > 0) {
			nature += "\n增加" + data.hpMax + "点生命";
		}
		if (data.mpMax > 0) {
			nature += "\n增加" + data.mpMax + "点真气";
		}
		if (data.attackMin > 0) {
			nature += "\n攻击" + data.attackMax;
		}
		if (data.defend > 0) {
			nature += "\n防御" + data.defend;
		}
		if (data.miss > 0) {
			nature += "\n闪避" + data.miss;
		}
		if (data.doubleHurt > 0) {
			nature += "\n暴击" + data.doubleHurt;
		}
		if (data.swim > 0) {
			nature += "\n眩晕" + data.swim;
		}
		if (data.poison > 0) {
			nature += "\n中毒" + data.poison;
		}
		if (data.sleep > 0) {
			nature += "\n昏睡" + data.sleep;
		}
		if (data.onceKill > 0) {
			nature += "\n秒杀" + data.onceKill;
		}
		if (data.agile > 0) {
			nature += "\n敏捷" + data.agile;
		}
		// Every entry starts with a newline, so the first character is dropped; with no entry the
		// text stays empty.
		if (nature.length() > 0)
			nature = nature.substring(1);
		return nature;
	}

	/**
	 * 得到镶嵌属性
	 * 
	 * @return
	 */
	public String toStoneNature() {
		// Each entry is prefixed by a newline, and there is always at least one, so the substring
		// call below has a character to drop.
		String nature = "";
		if (data.holeNum > 0) {
			String[] str = getStoneNature_str();
			for (int i = 0; i < str.length; i++) {
				nature += "\n" + str[i];
			}
		} else {
			nature += "\n没有镶嵌宝石";
		}
		// 去掉开头的换行
		nature = nature.substring(1);
		return nature;
	}

	/**
	 * 得到镶嵌宝石属性
	 * 
	 * @return
	 */
	public int[] getStoneNature() {
		// Sums positive bonuses over the holes into attack, defend, hp and mp. Stones of +5 and +3
		// attack give Nature[0] = 8.
		int Nature[] = new int[4];// 攻击，防御，生命，法力
		for (int j = 0; j < data.holeNum; j++) {
			if (stone[j] != null) {
				ItemData it = stone[j];
				if (it.addAttack > 0) {
					Nature[0] += it.addAttack;
				}
				if (it.addDefend > 0) {
					Nature[1] += it.addDefend;
				}
				if (it.addHpMax > 0) {
					Nature[2] += it.addHpMax;
				}
				if (it.addMpMax > 0) {
					Nature[3] += it.addMpMax;
				}
			}
		}
		return Nature;
	}

	/**
	 * 得到镶嵌 属性字符串
	 * 
	 * @return
	 */
	public String GetString() {
		// Concatenates the per-hole texts; each already ends in a newline.
		String str = "";
		if (data.holeNum > 0) {
			String[] str1 = getStoneNature_str();
			for (int i = 0; i < data.holeNum; i++) {
				str += str1[i];
			}
		}
		return str;
	}

	/**
	 * 判断装备是否可拆除
	 * 
	 * @return T可以 F否
	 */
	public boolean IsDemolish() {
		if (stone == null || stone.length <= 0) { // 没有孔
			return false;
		}
		// Counts filled holes; true when at least one exists.
		int index = 0;
		for (int i = 0; i < stone.length; i++) {
			if (stone[i] != null) {
				index++;
			}
		}
		if (index > 0)
			return true;
		else
			return false;
	}
}
