/*
 * Holds a battle copy of one fighter, built either from a Role's final stats and skill list or
 * from an Enemy's EnemyData at a given level. Damage methods combine the attacker's attackMax and
 * level with the target's def and store the result in the target's setHurt. att also writes a
 * message into fightString. isCrit, isMiss and isCanReleaseSkill compare a Tool.getNextRnd(0, 100)
 * roll with a threshold.
 */
package com.zalsavel.client;

import com.zalsavel.client.data.SkillData;
import com.zalsavel.common.Tool;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 副本所有怪物和人物的数据，战斗动画实现
 * 
 * 
 */
public class FBsprite {
	// 战斗所需属性
	int hp, hpMax;
	int mp, mpMax;
	int sp; // 怒气槽
	int attackMax;
	int def;
	int crit;
	int miss;
	int agile;

	// 个人信息
	Image head;
	int headX;
	int headY;
	String name; // 角色名
	/**
	 * Written by the attacker's damage methods, so it holds the last damage computed against this
	 * sprite.
	 */
	int setHurt;
	int level; // 人物等级，怪物不同品质等级不同
	boolean bDie;
	byte type; // 角色类型 1:角色 2:怪物

	public static byte TYPE_ROLE = 1;
	public static byte TYPE_ENEMY = 2;

	// 技能
	public Vector skills = new Vector();
	String RoleString[] = { "攻击", "闪避", "暴击", "使用", "死亡" };
	String enemyString[] = { "攻击", "闪避", "暴击", "使用", "死亡" };
	String strHurt = "伤害";
	String fightString;
	SkillData data;

	public Role player;
	public Enemy enemy;

	public FBsprite(Role role, int mx, int my) {
		this.player = role;
		this.type = TYPE_ROLE;
		initRoleData();
	}
	
	public FBsprite(Enemy enemy,int mx,int my,int lv) {
		this.enemy = enemy;
		this.type = TYPE_ENEMY;
		initEnemyData(lv);
	}

	/**
	 * 初始化角色数据
	 */
	public void initRoleData() {
		this.name = player.data.name;
		this.level = player.level;
		// Assigns the role's own mp_skill Vector, so both objects share one list.
		this.skills = player.mp_skill;
		this.bDie = false;
		this.setHurt = 0;

		// hp and mp are current values, while the max values come from the final,
		// equipment-adjusted stats.
		this.hp = player.hp;
		this.hpMax = player.hpMaxFinal;
		this.mp = player.mp;
		this.mpMax = player.mpMaxFinal;
		this.attackMax = player.attackMaxFinal;
		this.def = player.defFinal;
		this.crit = player.critFinal;
		this.miss = player.missFinal;
		this.agile = player.agileFinal;
	}
	
	/**
	 * 初始化怪类型数据
	 */
	public void initEnemyData(int lv){
		// On this path mp and mpMax stay 0 and skills stays the empty Vector.
		this.name = enemy.enemyData.name;
		this.level = lv;
		
		this.hp = enemy.enemyData.hp;
		this.hpMax = enemy.enemyData.hp;
		this.attackMax = enemy.enemyData.attackMax;
		this.def = enemy.enemyData.defend;
		this.crit = enemy.enemyData.doubleHurt;
		this.miss = enemy.enemyData.miss;
		this.agile = enemy.enemyData.agile;
	}

	/**
	 * 攻击
	 * 
	 * @param fbs
	 */
	public void att(FBsprite fbs) {
		// The message uses the normal damage value, which getAttackDam has also stored in the
		// target's setHurt.
		int damage = this.getAttackDam(fbs);
		fightString = name + RoleString[0] + "对" + fbs.name + "造成了" + damage + "点伤害!";

	}

	/**
	 * 技能攻击
	 * 
	 * @param fbs
	 */
	public void releaseSkill(FBsprite fbs) {

	}

	/**
	 * 判断是否可以释放技能
	 * 
	 * @return
	 */
	public boolean isCanReleaseSkill() {
		// Succeeds when the roll is above 50.
		int odds = Tool.getNextRnd(0, 100);
		if (odds > 50)
			return true;
		return false;
	}

	/**
	 * 技能计算 直接代入 - 防御
	 * 
	 * @param tgSprite
	 */
	public void getSkillDam(FBsprite tgSprite) {
		// Scales normal damage by data.hurt as a percentage with a floor of 1: 40 with hurt 150
		// gives 60. data must be set before calling.
		int attackDam = this.getAttackDam(tgSprite)
				* data.hurt / 100;
		attackDam = attackDam > 1 ? attackDam : 1;
		tgSprite.setHurt = attackDam;
	}

	/**
	 * 得到普通伤害值 公式是 攻击/人物等级 + 攻击 - 防御，最少为1
	 * 
	 * @param tgSprite 目标敌方数据
	 * @return
	 */
	public int getAttackDam(FBsprite tgSprite) {
		int firstDps = this.attackMax;
		int secondDps = this.attackMax;
		// With attackMax 100, level 5 and target def 30, the result is 100/5 + 100 - 30 = 90.
		// Level must be nonzero, or the division throws ArithmeticException.
		int overDps = (firstDps / level + secondDps) * 1 - tgSprite.def;
		overDps = overDps > 1 ? overDps : 1;
		tgSprite.setHurt = overDps;
		return tgSprite.setHurt;
	}

	/**
	 * 是否暴击
	 * 
	 * @return
	 */
	public boolean isCrit() {
		// crit works as a percent threshold for the roll, and 0 never crits.
		if (this.crit == 0) {
			return false;
		} else {
			int critOdds = Tool.getNextRnd(0, 100);
			if (critOdds < this.crit)
				return true;
		}
		return false;
	}

	/**
	 * 是否闪避
	 * 
	 * @return
	 */
	public boolean isMiss() {
		// Same rule as isCrit, using miss.
		if (this.miss == 0) {
			return false;
		} else {
			int missOdds = Tool.getNextRnd(0, 100);
			if (missOdds < this.miss)
				return true;
		}
		return false;
	}

}
