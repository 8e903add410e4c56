/*
 * Turns a role, enemy, rare equipment piece or pet into a battle sprite that holds its own combat
 * numbers, status rounds and animation state. Each constructor first loads the shared animation
 * set through loadRes, then copies stats from its source object and starts the stand action. The
 * battle loop calls cycle once per frame: upData runs the per-type action state machine and
 * advances the frame, cycleForceAttack applies damage on attack frames, cycleBuff ticks the effect
 * timers, and the deformation and screen-effect updates follow. Damage, status rolls and drawing
 * read this sprite's fields together with the target sprites passed in through setTarget, and the
 * static pet bonuses apply to every sprite.
 */
package com.zalsavel.fight2;

import com.zalsavel.action.ActionData;
import com.zalsavel.action.ActionSet;
import com.zalsavel.action.FrameData;
import com.zalsavel.client.Enemy;
import com.zalsavel.client.Game;
import com.zalsavel.client.Pet;
import com.zalsavel.client.RareEquip;
import com.zalsavel.client.Role;
import com.zalsavel.client.data.EnemyData;
import com.zalsavel.client.data.PetData;
import com.zalsavel.client.data.RareEquipData;
import com.zalsavel.client.data.RoleData;
import com.zalsavel.client.data.SkillData;
import com.zalsavel.common.Common;
import com.zalsavel.common.Rectangle;
import com.zalsavel.common.Tool;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FightSprite2 {
	//角色数据
    public RoleData roleData;
	public Role player;
	//怪物数据
	public EnemyData enemyData;
	public Enemy enemy;
	//稀有装备数据
	RareEquip rEquip;
	public RareEquipData rEquipData;
	//宠物数据
	public PetData petData;
	//血条宽
	public static final byte ENEMY_HP_WIDTH = 50;
	
	//是否显示角色
	public boolean bShowRole;
	String name;
	
	//类型
	public byte type;
	public static final byte TYPE_ROLE = 0;
	public static final byte TYPE_ENEMY = 1;
	public static final byte TYPE_RAEQUIP = 2;
	public static final byte TYPE_RAEQUIP_PET = 3;
	//种类
	public byte kind;
	public static final byte TYPE_ATK = 0;
	public static final byte TYPE_MAGIC = 1;
	//动画数据
	public ActionSet actionSet;
	/**
	 * Action currently playing; it is chosen by getCurData from actID and curDir, and loadRes sets
	 * it to action 0 so that frame checks work before the first act call.
	 */
	public ActionData curAction;
	public FrameData curFrame;
	/**
	 * When true, initAct stops on the last frame of the action instead of going back to stand.
	 */
	public boolean bKeepAction;
	public int curActionID;
	public int curFrameIndex;
	/**
	 * Frame index that was actually shown. curFrameIndex is already advanced after each
	 * cycleAction, so isHit and isReleaseSkill read this copy.
	 */
	public int saveFrameIndex;
	public boolean bMirror;
	//角色底面信息
	public int footWidth;
	public int footHeight;
	//角色位置的映射
	public int mapX;
	public int mapY;
	/**
	 * Per-frame step computed by spriteAttMove. move subtracts it from the position because the
	 * step is built from position minus target.
	 */
	public int curVx;
	public int curVy;
	//游玩时角色实际位置
	public int finalPosX;
	public int finalPosY;
	//角色朝向
	public byte faceDir;
	public byte curDir;
	//角色方向
	public static final byte DIR_LEFT = 0;
	public static final byte DIR_RIGHT = 1;
	
	public byte[] petMoveY = new byte[] { 0, 1, 2, 1, 0, -1, -2, -1 };
	//攻击目标对象
	FightSprite2[] target;
	/**
	 * Target point given to spriteAttMove; setPos uses it in place of a target's own position when
	 * several targets are attacked.
	 */
	int targetX;
	int targetY;
	//当前动作
	public int actID;
	//角色行为
	public static final byte ACT_STAND = 0;
	public static final byte ACT_FLY = 1;
	public static final byte ACT_ATTACK = 2;
	public static final byte ACT_HURTED = 3;
	public static final byte ACT_ASHENIA = 4;//重伤状态
	public static final byte ACT_SKILL = 5;
	public static final byte ACT_CRIT = 6;
	public static final byte ACT_ONE_KILL = 7;
	public static final byte ACT_DIE = 8;
	public static final byte ACT_ATTACK2 = 9;
	public int skillIndex;
	
	byte order;
	public static final byte ORDER_GOD = 6;//元神
	public static final byte ORDER_ATT = 1;//攻击
	public static final byte ORDER_MAGIC = 2;//法术
	public static final byte ORDER_PROP = 3;//道具
	public static final byte ORDER_SHOP = 4;
	public static final byte ORDER_FLEE = 5;
	public static final byte ORDER_ANGER = 0;//怒气
	
	public byte[] orderList;
	
	public static final byte LIGHT_ROUND = 2;
	
	//光效
	public static ActionSet fightLightAs;	//战斗光效图集
	public static ActionSet fightBuffAs;	//战斗BUFF图标
	
	public static ActionSet sheepAs;		//变羊图集
	public static ActionSet pigAs;		    //变猪图集
	public static ActionSet tortoiseAs;		//变乌龟图集
	
	public static final byte LIGHT_BLOOD = 0;
	public static final byte LIGHT_POISON = 1;
	public static final byte LIGHT_SWIM = 2;
	public static final byte LIGHT_SLEEP = 3;
	public static final byte LIGHT_DISORDER = 4;
	public static final byte LIGHT_DEFORMATION = 5;
	public static final byte LIGHT_ONEKILL = 6;
	public static final byte LIGHT_CRIT = 7;
	public static final byte LIGHT_SPEED = 8;
	public static final byte LIGHT_MISS = 9;
	public static final byte LIGHT_REGAIN = 10;
	public static final byte LIGHT_IMMUNE = 11;
	public static final byte LIGHT_ATT = 12;
	public static final byte LIGHT_DEF = 13;
	public static final byte LIGHT_UPCRIT = 14;
	
	
	public int poison_min;
	public int poison_max;
	//免疫状态类型
	byte immuneType;
	
	/**
	 * Static, so every pet sprite built overwrites it and only the last one is kept; it is the
	 * pet's foot box grown by 10 pixels on each side.
	 */
	public static Rectangle petColRect; 
 
	//--------------------------------------属性数据
	//宠物随机移动方向
	byte petXDir = 0;
	byte petYDir = 0;
	//宠物额外给的加强
	//提升抵抗能力
	public static int fightLimtResist = 0;
	//提升技能伤害
	public static int fightLimtSkillDam = 0;
	//提升速度
	public static int fightLimtSpeed = 0;
	//攻击间隔控制
	public static final int ATTACK_INTERVAL_INIT = 100;
	/**
	 * Reset to zero by initActProperty before each action.
	 */
	int curAttackTime;
	
//---------------------------------静态状态数据--------------------------
	public static final byte TARGET_NONE = 1;//无目标
	//攻击目标数量
	int targetNum;
	//行动时间
	int agile;
	int upAgile;
	//攻击提升属性
	int upAtt;
	int upDef;
	int upCrit;
	//偷道具数组
	Vector stealItem;
	
	//------------------------动态属性--------------------------
	int level;//等级
	int hp;//生命
	int hpMax;
	int mp;//魔法
	int mpMax;
	int sp;//怒气
	int attack;
	int attackMax;
	int def;//防御
	int crit;//暴击
	int miss;//闪避
	int onceKill;//秒杀
	int swim;//晕眩
	int poison;//中毒
	int sleep;//昏睡
	int disorder;//混乱
	int ratio;
	//变形：自带一个变羊的属性
	int deformation;
	int headPosX;
	int headID;
	//--------------------------------------行动属性
	public int setHurt;//减血值
	/**
	 * Damage gathered for one hit. forceAttack fills it, and loseHp subtracts it from hp and then
	 * clears it.
	 */
	int finalLoseHp; //最后减血
	//行动回合结束
	boolean bAttackOver;
	//受击回合结束
	boolean bHurtOver;
	//被打 反方向的属性
	boolean bOptfor;
	
	boolean bDie;//是否已阵亡
	
	boolean bShow;//出现或消失
	//闪烁标识
	boolean bCrit;
	boolean bOneKill;
	boolean bUpDataPoison;
	//boss怪标识
	boolean bBoss;
	//光效状态
	int bloodTime;
	/**
	 * Length of the blood light animation; drawBuff shows the effect while bloodTime is still
	 * below it.
	 */
	int bloodTotalTime;
	int missTime;
	int missTotalTime;
	int regainTime;
	int regainTotalTime;
	int oneKillTime;
	int oneKillTotalTime;
	//变形动画
	byte demActID;
	public static final byte DEFORMATION_CHANGE = 0;
	public static final byte DEFORMATION_STAND = 1;
	public static final byte DEFORMATION_HURT = 2;
	
	/**
	 * Rounds of deformation left. It blocks action in isActivity and is counted down by
	 * isDeformationCycle.
	 */
	int deformationRound;
	public int demActionID;
	
	//角色变形动画播放
	public ActionSet demActionSet;
	public ActionData demCurAction;
	public FrameData demCurFrame;
	public int demFrameIndex;
	boolean bDeformation;
	//战利品粒子表现
	boolean dropSign;
	Particle dropPars;
	
	//buff回合
	int immuneTime;
	int immuneTotalTime;
	int critTime;
	int critTotalTime;
	
	int poisonRound;//中毒回合
	int swimRound;//晕眩回合
	int sleepRound;//睡眠回合
	int disorderRound;//混乱回合
	int speedRound;//加速回合
	
	int attRound;//攻击提升
	int defRound;
	int critRound;
	
	
	int mmx;
	int mmy;
	
	//--------------------------------------------初始化数据
		
		//----------------------------------------------------角色
		public FightSprite2(Role role, int mx, int my){
			//数据
			roleData = role.data;
			player = role;
			//动画资源
			loadRes(roleData.fightActionFile,roleData.fightImageFiles);
			//位置
			mapX = mx;
			finalPosX = mx;
			mapY = my;
			finalPosY = my;
//---------------------------战利品行为
			mmx=mx;
			mmy=my;
//----------------------------------------------------------------
			type = TYPE_ROLE;
			if(role.data.sortID==1)
				kind = TYPE_MAGIC;
			//动态数据
			initOrder();
			initRoleData();
			initActProperty();
			initbHurtOver();
			bDie = false;
			orderList = new byte[] { ORDER_ANGER, ORDER_ATT, ORDER_MAGIC, ORDER_PROP, ORDER_SHOP, ORDER_FLEE };
			//方向
			faceDir = DIR_LEFT;
			curDir = DIR_LEFT;
			//状态
			if (hp <= 0) {
				bDie = true;
				act(ACT_DIE);
			} else
				act(ACT_STAND);
		}
		/**
		 * Copies the role's final stats from the Role object. Call it only after roleData and
		 * player are set, which the constructor does first.
		 */
		public void initRoleData() {
			name = roleData.name;
			immuneType = player.immuneType;
			bDeformation = false;
			bBoss = false;
			//角色显示
			bShow = true;
			bDie = false;

			setHurt = 0;
			bShowRole = true;

			headID = roleData.fightHeadID;

			level = player.level;
			hp = player.hp;
			hpMax = player.hpMaxFinal;
			mp = player.mp;
			mpMax = player.mpMaxFinal;

			//注意：此处攻击值已经最终计算
			attack = player.attackFinal;

			attackMax = player.attackMaxFinal;
			def = player.defFinal;
			crit = player.critFinal;
			miss = player.missFinal;
			swim = player.swimFinal;
			poison = player.poisonFinal;
			onceKill = player.onceKillFinal;

			ratio = roleData.fightRate;
			targetNum = 1;
			// The pet speed bonus and Game.DQLTagile are added here once, so setFightBuff must run
			// before the role sprite is built for its speed bonus to count.
			agile = player.agileFinal + FightSprite2.fightLimtSpeed
					+ Game.DQLTagile;

		}

	//------------------------------------------------怪物
	public FightSprite2(Enemy enemy, int mx, int my, int lv){
		this.enemy = enemy;
		enemyData = enemy.enemyData;
		//动画资源
		loadRes(enemyData.actionFile,enemyData.imageFiles);
		//位置
		mapX = mx;
		finalPosX = mx;
		mapY = my;
		finalPosY = my;
		type = TYPE_ENEMY;
			if(enemyData.sortID==52)kind = TYPE_MAGIC;
			if(enemyData.sortID==53)kind = TYPE_MAGIC;
			if(enemyData.sortID==54)kind = TYPE_MAGIC;
		//动态数据
		initActProperty();
		initbHurtOver();
		initEnemyData(lv);
		//等级
		setEnemyLevel(lv);
		//方向
		faceDir = DIR_RIGHT;
		curDir = DIR_RIGHT;
		act(ACT_STAND);
	}
	/**
	 * Loads base enemy stats from enemyData. It must run before setEnemyLevel, which adds
	 * per-level growth on top of these values.
	 */
	public void initEnemyData(int lv) {
		bDie = false;
		bOptfor = false;//反向攻击初始化
		bDeformation = false;
		bShow = true;
		headID = 3;
		targetNum = 1;
		setHurt = 0;
		bBoss = enemyData.bBoss;
		name = enemyData.name;
		immuneType = enemyData.immuneType;
		agile = enemyData.agile;
		level = lv;
		hp = enemyData.hp;
		hpMax = enemyData.hp;
		attack = enemyData.attack;
		attackMax = enemyData.attackMax;
		def = enemyData.defend;
		crit = enemyData.doubleHurt;
		miss = enemyData.miss;
		onceKill = enemyData.onceKill;
		swim = enemyData.dizzy;
		poison = enemyData.poison;
		sleep = enemyData.sleep;
		disorder = enemyData.disorder;
		ratio = enemyData.ratio;
		//初始化可被偷盗数组
		stealItem = new Vector();
		//计算可被偷取的道具
		short[] itemIDs = enemy.dropData.itemIDs;
		// Each drop item is rolled once when the sprite is built; items whose roll is at most the
		// item's odds become stealable for this fight.
		if (itemIDs != null) {
			for (int j = 0; j < itemIDs.length; j++) {
				int odds = Tool.getNextRnd(0, 100);
				if (odds <= enemy.dropData.itemOdds[j]) {
					stealItem.addElement(Game.getItemData(itemIDs[j]));
				}
			}
		}
	}
	/**
	 * Sets the level and scales stats. A normal enemy gets a random level around lv, never below
	 * 1, and each level adds the growth values; bosses keep their base stats.
	 */
	public void setEnemyLevel(int lv) {
		//普通怪物：等级随机浮动并按等级成长
		if (!bBoss) {
			int minLv = lv - 1;
			int maxLv = lv + 1;
			level = Tool.getNextRnd(minLv, maxLv);
			level = level > 1 ? level : 1;
			// Growth is added once per level. For example, level 5 with hpGrowUp 20 adds 100 to
			// both hp and hpMax, and attack, attackMax and def grow the same way.
			for (int i = 0; i < level; i++) {
				hpMax = hp += enemyData.hpGrowUp;
				// 攻击，防御
				attack += enemyData.attackGrowUp;
				attackMax += enemyData.attackGrowUp;
				def += enemyData.defendGrowUp;
			}
		}else {
			//boss：无需改变属性
			level = lv;
			// A boss's hpMax is set equal to its hp, so the health bar starts full.
			hpMax = hp;
		}
	}
	//------------------------------------------------稀有装备
		public FightSprite2(RareEquip rareEquip, int mx, int my) {
			rEquip = rareEquip;
			rEquipData = rareEquip.data;
			loadRes(rEquipData.fightActionFile, rEquipData.fightImageFiles);
			mapX = mx;
			finalPosX = mx;
			mapY = my;
			finalPosY = my;
			type = TYPE_RAEQUIP;
			initOrder();
			initRareEquipData(rareEquip.level);
			initActProperty();
			initbHurtOver();
			orderList = new byte[] { ORDER_ANGER, ORDER_ATT, ORDER_MAGIC,
					ORDER_PROP, ORDER_SHOP, ORDER_FLEE };
			faceDir = DIR_LEFT;
			curDir = DIR_LEFT;
			act(ACT_STAND);
		}

		/**
		 * Takes the live stats from the RareEquip object and the name, rate and head image from
		 * its data. The level comes from the caller.
		 */
		public void initRareEquipData(int lv) {
			//等级
			level = lv;
			bDeformation = false;
			bDie = false;
			bShow = true;
			bShowRole = true;
			//减血数量清零
			setHurt = 0;

			hp = rEquip.hp;
			hpMax = rEquip.hpMax;

			attack = rEquip.attack;
			attackMax = rEquip.attackMax;
			def = rEquip.def;
			crit = rEquip.crit;
			miss = rEquip.miss;
			targetNum = rEquip.targetNum;
			agile = rEquip.agile;
			ratio = rEquipData.fightRate;
			name = rEquipData.name;
			headID = rEquipData.fightHeadID;
			immuneType = 0;
		}
	//------------------------------------------------宠物
	public FightSprite2(Pet pet, int mx, int my) {
		// The pet constructor calls no initOrder or initbHurtOver and sets no orderList, unlike
		// the role and rare equipment constructors.
		petData = pet.data;
		loadRes(petData.fightActionFile, petData.fightImageFiles);
		mapX = mx;
		finalPosX = mx;
		mapY = my;
		finalPosY = my;
		type = TYPE_RAEQUIP_PET;
		// This must come after loadRes, because initPetData reads footWidth and footHeight to
		// build petColRect.
		initPetData(pet);
		initActProperty();
		faceDir = DIR_LEFT;
		curDir = DIR_LEFT;
		act(ACT_STAND);
	}
	/**
	 * Sets the pet's display flags and attack values and picks a random horizontal wander
	 * direction.
	 */
	public void initPetData(Pet pet) {
		bShow = true;
		//显示
		bShowRole = true;

		bDie = false;
		name = petData.name;
		headID = petData.fightHeadID;
		immuneType = 0;
		agile = pet.data.agile;
		targetNum = 1;
		//属性
		level = pet.data.level + 1;

		//攻击属性
		attackMax = petData.attackMax;
		// Attack is attackMax shifted by a random offset drawn between -20 and 20.
		attack = attackMax + Tool.getNextRnd(-20, 20);
		ratio = 1;

		// The box is centred on the pet's position and grows the foot area by 10 on each side. For
		// example, a 40×20 foot becomes 60×40.
		int bigReX = finalPosX - footWidth / 2 - 10;
		int bigReY = finalPosY - footHeight / 2 - 10;
		int bigReW = footWidth + 20;
		int bigReH = footHeight + 20;
//-----------------------------------宠物随机移动
		petColRect = new Rectangle(bigReX, bigReY, bigReW, bigReH);
		// Picks the horizontal wander direction: 1 when the draw is 0, otherwise -1.
		if (Tool.getNextRnd(0, 2) == 0) {
			petXDir = 1;
		} else {
			petXDir = -1;
		}
	}

	//--------------------------------------------------加载资源
	public void loadRoleSkill() {
		// Loads the resources for every skill the role knows into the shared Fight2.skill; if the
		// list is empty, nothing is loaded.
		if (player.skills.isEmpty())
			return;
		for (int i = 0; i < player.skills.size(); i++) {
			SkillData data = (SkillData) player.skills.elementAt(i);
			Fight2.skill.loadRes(data);
		}
	}
		//怪物技能
		public void loadEnemySkill() { 
			// skillIDs is a two-level array. Every id in every row is loaded through
			// Game.skillDatas.
			for (int i = 0; i < enemyData.skillIDs.length; i++) {
				for (int j = 0; j < enemyData.skillIDs[i].length; j++) {
					int id = enemyData.skillIDs[i][j];
					Fight2.skill.loadRes(Game.skillDatas[id]);
				}
			}
		}
		//-----------------宠物
		public void loadPetSkill(){
			// A pet has a single skill, given by petData.attackID.
			SkillData data= Game.skillDatas[petData.attackID];
			Fight2.skill.loadRes(data);
		}
		//--------------------------------------------------初始化行为数据
		public void initActProperty() {
			curAttackTime = 0;
			headPosX = 0;
			//攻击结束
			bAttackOver = false;
		}
		public void initOrder() {
			order = ORDER_ATT;
		}
	//角色初始位置
	public void initPos() {
		// Puts the sprite back at its home spot. The attack branch of upData calls it once the
		// attack animation ends.
		finalPosX = mapX;
		finalPosY = mapY;
	}
	//被打 反方向的属性,攻击前初始化
	public void initOptfor() {
		bOptfor = false;
	}
	//攻击造成 反方向效果
	public void setOptfor() {
		bOptfor = true;
	}
	//初始化被攻击结束
	public void initbHurtOver() {
		bHurtOver = false;
	}
	//同步角色的生命和魔法
	public void setNature() {
		player.hp = hp;
		player.mp = mp;
	}
	
	public void setRareEquipNature() {
	}
	//攻击时移动到目标位置
	public void setPos() {
		// While disordered, the sprite is mirrored and stands on the opposite side of the target.
		// For example, with target mapX 100 and footWidth 40, facing right gives x 80 normally and
		// 120 when disordered.
		if (disorderRound > 0) {
			//镜像
			bMirror = true;
			if (target.length > 1) {
				if (faceDir == DIR_RIGHT) {
					// With several targets, the point given to spriteAttMove is used, moved by
					// half of the first target's foot width.
					finalPosX = targetX + (target[0].footWidth >> 1);
					finalPosY = targetY;
				} else {
					finalPosX = targetX - (target[0].footWidth >> 1);
					finalPosY = targetY;
				}
			} else {
				if (faceDir == DIR_RIGHT) {
					finalPosX = target[0].mapX + (target[0].footWidth >> 1);
					finalPosY = target[0].mapY + 1;
				} else {
					finalPosX = target[0].mapX - (target[0].footWidth >> 1);
					finalPosY = target[0].mapY + 1;
				}
			}

		} else {
			bMirror = false;

			// With several targets and no disorder, the sprite stands exactly at the chosen point
			// whichever way it faces.
			if (target.length > 1) {
				if (faceDir == DIR_RIGHT) {
					
					finalPosX = targetX;
					finalPosY = targetY;
				} else {
					finalPosX = targetX;
					finalPosY = targetY;
				}
			} else {
				if (faceDir == DIR_RIGHT) {
					// Facing right with a single target, it stands half a foot width to the left
					// of the target and one pixel lower.
					finalPosX = target[0].mapX - (target[0].footWidth >> 1);
					finalPosY = target[0].mapY + 1;
				} else {
					// Facing left, it stands half a foot width to the right plus an extra 20
					// pixels.
					finalPosX = target[0].mapX + (target[0].footWidth >> 1)
							+ 20;
					finalPosY = target[0].mapY + 1;
				}
			}

		}
	}
	//宠物位置
	public void setPetPos(int x, int y) {
		finalPosX = x;
		finalPosY = y;
	}
	//移动
	public void move() {
		// Subtraction moves toward the target, because spriteAttMove builds the velocity from the
		// current position minus the target position.
		finalPosX -= curVx;
		finalPosY -= curVy;
	}
	//动作播放完毕
	public boolean actOver() {
		// The action is over once the frame index passes the last frame; cycleAction increments
		// the index after showing each frame.
		if (curFrameIndex >= curAction.frameNum) {
			return true;
		}
		return false;
	}
	//攻击   
	public void setTarget(FightSprite2[] tarSprite) {
		target = tarSprite;
	}
	/**
	 * Clears the targets and the crit and one-kill flags and resets the screen effect before a new
	 * action is chosen.
	 */
	public void initActivate() {
		targetX = 0;
		targetY = 0;
		target = null;
		bCrit = false;
		bOneKill = false;
		Fight2.setFillScreen(Fight2.SCREEN_NONE, -1);
		initActProperty();
	}
	/**
	 * Runs the per-type action state machine for one frame, then advances the animation with
	 * cycleAction. Transitions depend on actOver, so they happen the frame after the last frame is
	 * shown.
	 */
	public void upData() {
		if (type == TYPE_ROLE || type == TYPE_RAEQUIP) {
			// A role or rare equipment piece with no hp left finishes its current action before
			// switching to the die action, and hp is clamped to 0 here.
			if (hp <= 0 && actID != ACT_DIE) {
				if (actOver()) {
					hp = 0;
					act(ACT_DIE);
					return;
				}
			}
			// For roles and rare equipment, crit and one-kill wind-ups lead to fly, fly leads to
			// attack, and attack, hurt and skill end in stand, or in the injured pose when hp is
			// low.
			switch (actID) {
			case ACT_STAND: {
					curVy = 0;
					curVx = 0;
					break;
				}
			case ACT_FLY: {
					move();
					if (actOver()) {
						act(ACT_ATTACK);
					}
					break;
				}
			case ACT_ATTACK: {
					// The position is snapped next to the target on every attack frame. When the
					// attack ends, the disorder round is used up, bAttackOver is set and the
					// sprite goes home.
					setPos();
				if (actOver()) {
					disorderCycle();
					bAttackOver = true;
					initPos();
					// isAshenia picks the injured pose when hp is at most a fifth of hpMax.
					if (isAshenia()) {
						act(ACT_ASHENIA);
					} else {
						act(ACT_STAND);
					}
				}
				break;
				}
			case ACT_HURTED: {
				if (actOver()) {
					bHurtOver = true;
					if (isAshenia()) {
						act(ACT_ASHENIA);
					} else {
						act(ACT_STAND);
					}
				}
				break;
				}
			case ACT_SKILL: {
					if (actOver()) {
						if (isAshenia()) {
							act(ACT_ASHENIA);
						} else {
							act(ACT_STAND);
						}
					}
					break;
				}
			// Both wind-up actions move on to fly when they end; upDataScreen uses the wind-up
			// action ID to choose the screen effect.
			case ACT_CRIT:
			case ACT_ONE_KILL: {
					if (actOver()) {
						act(ACT_FLY);
					}
					break;
				}
			case ACT_DIE: {
					if (actOver()) {
						bHurtOver = true;
					}
					break;
				}
			case ACT_ATTACK2: {
					if (actOver()) {
						// A fixed offset is applied to the position before the fly action starts.
						finalPosX -= 27;
						finalPosY -= 15;
						act(ACT_FLY);
					}
					break;
				}
			}
		} else if (type == TYPE_ENEMY) {
			switch (actID) {
			case ACT_FLY: {
					move();
					if (actOver()) {
						act(ACT_ATTACK);
					}
					break;
				}
			case ACT_ATTACK: {
					//法术型怪物攻击时不移动
					if (kind != TYPE_MAGIC)
						setPos();
					// The enemy attack branch mirrors the role branch, except that it always
					// returns to stand, with no injured pose.
					if (actOver()) {
						disorderCycle();
						bAttackOver = true;
						initPos();
						act(ACT_STAND);
					}
					break;
				}
			case ACT_HURTED: {
					if (actOver()) {
						bHurtOver = true;
						act(ACT_STAND);
					}
					break;
				}
			case ACT_STAND: {
					break;
				}
			case ACT_DIE: {
					// The die action is restarted from frame 0 on every update, so a dead enemy
					// keeps showing its first die frame.
					act(ACT_DIE);
					break;
				}
			// Within one update this can switch to fly, move one step and check the end of the new
			// action.
			case ACT_ATTACK2: {
					if (actOver()) {
						disorderCycle();
						setPos();
						act(ACT_FLY);
					}
					move();
					if (actOver()) {
						act(ACT_ATTACK);
					}
					break;
				}
			}
		} else if (type == TYPE_RAEQUIP_PET) {
			// A pet only goes fly, then skill, then stand, and sets bAttackOver when the skill
			// ends. Other actions are left to cycleAction.
			switch (actID) {
			case ACT_FLY: {
					if (actOver()) {
						act(ACT_SKILL);
					}
					break;
				}
			case ACT_SKILL: {
					if (actOver()) {
						bAttackOver = true;
						act(ACT_STAND);
					}
					break;
				}
			}
		}
		// Advances the animation frame after the state machine has run, so a new action set by act
		// above is shown from frame 0.
		cycleAction();
		//单独战利品表现
		if (dropPars != null)
			dropPars.cycle();
			
	}
	/**
	 * One-kill takes priority over crit. The wind-up action fills the screen with 0; on an attack
	 * hit frame the screen shakes and fills red for a one-kill or white for a crit.
	 */
	public void upDataScreen() {
		//重击或秒杀屏幕效果
		if (bOneKill) {
			// On an attack frame that is not a hit, the fill colour goes back to 0.
			if (actID == ACT_ONE_KILL) {
				Fight2.setFillScreen(Fight2.SCREEN_FILL_DOWN, 0);
			} else if (actID == ACT_ATTACK) {
				if (isHit()) {

					Fight2.setFillScreen(Fight2.SCREEN_SHAKE, -1);
					Fight2.setFillScreen(Fight2.SCREEN_FILL_DOWN, 0xff0000);

				} else {
					Fight2.setFillScreen(Fight2.SCREEN_FILL_DOWN, 0);

				}
			}
		} else if (bCrit) {
			if (actID == ACT_CRIT) {
				Fight2.setFillScreen(Fight2.SCREEN_FILL_DOWN, 0);

			} else if (actID == ACT_ATTACK) {
				if (isHit()) {

					Fight2.setFillScreen(Fight2.SCREEN_SHAKE, -1);
					Fight2.setFillScreen(Fight2.SCREEN_FILL_DOWN, 0xffffff);

				} else {
					Fight2.setFillScreen(Fight2.SCREEN_FILL_DOWN, 0);

				}
			}
		}
		return;
	}
	/**
	 * Advances the deformation state machine. When the change animation ends, the sprite goes to
	 * the deformed stand pose, and bDeformation is cleared only if no deformation rounds remain.
	 */
	public void upDataDeformation() {
			if (demActionSet == null)
				return;
			switch (demActID) {
			//变形
			case DEFORMATION_CHANGE: {
				if (demFrameIndex >= demCurAction.frameNum) {
					//动作播放结束，判断有无持续状态
					if(deformationRound==0){
					bDeformation = false;
					}
					actDeformation(DEFORMATION_STAND);
				}
				break;
			}
			//受击
			case DEFORMATION_HURT: {
				if (demFrameIndex >= demCurAction.frameNum) {
					actDeformation(DEFORMATION_STAND);
				}
				break;
			}
			}
	}
	
	//重伤判定：生命不高于上限的20%
	public boolean isAshenia() {
		// Integer math: with hpMax 500 the limit is 100, so hp 100 counts as injured and hp 101
		// does not.
		if(hp<=hpMax*20/100)return true;
		return false;
	}	
	/**
	 * Two rolls: first against onceKill, then against onceKill raised by missing health. Bosses
	 * never trigger it. Once bOneKill is true it stays true until initActivate clears it.
	 */
	public boolean isOneKill(FightSprite2 tgSprite) {
		if (onceKill == 0)
			return false;
		boolean bTrigger = (Tool.getNextRnd(0, 99) < onceKill)?true:false;
		if(bTrigger&&!tgSprite.bBoss)	{
			int oneKillOdd = Tool.getNextRnd(0, 100);
			// For example, hpMax 1000, hp 200, level 4 and onceKill 10 give 800/396 = 2, plus 10,
			// so 12. level must be non-zero.
			int onceKillOdds = (hpMax-hp)/(level*99)+onceKill;
			if (oneKillOdd < onceKillOdds) {
			bOneKill = true;
			}
		} 
		return bOneKill;
	}
	/**
	 * Rolls against crit and sets bCrit on success. bCrit is cleared by initActivate, not here.
	 */
	public boolean isCrit() {
		if (crit == 0)
			bCrit = false;
		int critOdds = Tool.getNextRnd(0, 100);
		if (critOdds < crit) {
			bCrit = true;
		}
		return bCrit;
	}
	/**
	 * Called on the defender: a draw below the miss stat dodges the hit.
	 */
	public boolean isMiss() {
		if (miss == 0)
			return false;
		int missOdds = Tool.getNextRnd(0, 100);
		if (missOdds < miss) {
			return true;
		}
		return false;
	}
	/**
	 * Two-step status roll, used the same way by sleep, deformation, disorder and poison. First a
	 * draw below the stat triggers it; then a second draw plus the stat must exceed the static pet
	 * resist bonus fightLimtResist.
	 */
	public boolean isSwim() {
		if (swim == 0)
			return false;
		System.out.println("眩晕"+swim);
	boolean bTrigger = (Tool.getNextRnd(0, 99) < swim)?true:false;
		if(bTrigger){
			// For example, with swim 30 and resist 0, any non-negative second draw gives at least
			// 30, which is above 0, so every trigger succeeds; resist 50 needs a draw above 20.
			int swimOdd = Tool.getNextRnd(0, 100-swim);
			if(fightLimtResist<swimOdd+swim)return true;
		} 
		return false;
	}
	public boolean isSleep() {
		if (sleep == 0)
			return false;
		boolean bTrigger = (Tool.getNextRnd(0, 99) < sleep)?true:false;
		if(bTrigger){
			int sleepOdd = Tool.getNextRnd(0, 100-sleep);
		if(fightLimtResist<sleepOdd+sleep)return true;
		}
		return false;
	}
	public boolean isDeformation() {
		if (deformation == 0)
			return false;
		boolean bTrigger = (Tool.getNextRnd(0, 99) < deformation)?true:false;
		if(bTrigger){
			int deformationOdd = Tool.getNextRnd(0, 100-deformation);
			if(fightLimtResist<deformationOdd+deformation)return true;
			}
			return false;
	}
	public boolean isDisorder() {
		if (disorder == 0)
			return false;
		boolean bTrigger = (Tool.getNextRnd(0, 99) < disorder)?true:false;
		if(bTrigger){
			int disorderOdd = Tool.getNextRnd(0, 100-disorder);
		if(fightLimtResist<disorderOdd+disorder)return true;
		}
		return false;
	}
	
	public boolean isActivity(){
		//眩晕，睡眠，变形，混乱或阵亡时不可行动
		if(swimRound>0||sleepRound>0||deformationRound>0||disorderRound>0)return false;
		if (bDie)return false;
		return true;
	}
	
	/**
	 * Same two-step roll as isSwim, using the poison stat.
	 */
	public boolean isPoison() {
		if (poison == 0)
			return false;
		boolean bTrigger = (Tool.getNextRnd(0, 99) < poison)?true:false;
		if(bTrigger){
			int poisonOdd = Tool.getNextRnd(0, 100-poison);
			if(fightLimtResist<poisonOdd+poison)return true;
		}
		return false;
	}
	// 循环强制性作用于目标
	public void cycleForceAttack() {
		// isHit looks at the attacker's own current frame, so on a hit frame all targets are
		// struck together and on other frames none are.
		if (target == null)return;
		for (int i = 0; i < target.length; i++) {
			if (isHit()) {
					forceAttack(target[i]);
			}
		}
	}
	// 击中判定
		public boolean isHit() {
			// Only the two attack actions have hit frames. The flag table of the action is read at
			// the frame that was actually shown.
			if (curAction == null)return false;
			if (actID == ACT_ATTACK) {			
				if (curAction.bAttackFrame[saveFrameIndex])return true;
			} else if (actID == ACT_ATTACK2) {
				if (curAction.bAttackFrame[saveFrameIndex])return true;
			}
			return false;
		}
		// 强制性改变结构及目标数据
		public void forceAttack(FightSprite2 tgSprite) {
			// Applies one hit to the target. The target first rolls its own miss; otherwise the
			// damage is chosen as one-kill, crit or normal, shown, applied through loseHp, and the
			// target plays its hurt action.
			tgSprite.bHurtOver = false;
			//未命中时目标直接结束受击
			if (tgSprite.isMiss()) {
				// On a miss, the target is marked as finished being hurt right away, so
				// bAttackOver does not wait for it.
				tgSprite.bHurtOver = true;
				tgSprite.setDeBuff(LIGHT_MISS, (byte)0);
				return;
			} else if (bOneKill) {
					int oneKillDam;
					// A boss hit by a one-kill takes normal damage; any other target takes its
					// full hpMax. This value replaces any damage already gathered, while the other
					// branches add to it.
					if(tgSprite.bBoss){
						oneKillDam = getAttackDam(tgSprite);
					} else oneKillDam = tgSprite.hpMax;
					Fight2.setShowNum(Fight2.NUM_HURT, oneKillDam, tgSprite);
					tgSprite.finalLoseHp = oneKillDam;
				} else if (bCrit) {
					// A crit doubles one getAttackDam result; for example, 23 becomes 46.
					int critDam = getAttackDam(tgSprite)*2;
					Fight2.setShowNum(Fight2.NUM_CRIT, critDam, tgSprite);
					tgSprite.finalLoseHp+=critDam;
				} else {
					//造成减血点数
					int attackDam = getAttackDam(tgSprite);
					Fight2.setShowNum(Fight2.NUM_HURT, attackDam, tgSprite);
					tgSprite.finalLoseHp+= attackDam;
				}
				// Being hit wakes a sleeping target, and a deformed target plays its deformed hurt
				// animation.
				if(tgSprite.sleepRound>0)tgSprite.sleepRound=0;
				if(tgSprite.deformationRound>0){
					tgSprite.actDeformation(DEFORMATION_HURT);
				}
				addSp(1);
				tgSprite.setDeBuff(LIGHT_BLOOD, (byte) 0);
				tgSprite.loseHp();
				tgSprite.act(ACT_HURTED);
			}
	/**
	 * Applies the gathered damage and clears it. For every full 100 damage, one point is passed to
	 * addSp; for example, 250 damage gives 2. hp is clamped at 0.
	 */
	public void loseHp() {
		//最后减血			
		hp -= finalLoseHp;
		int sp = 0;
		if(finalLoseHp>=100) {
			sp = finalLoseHp/100;
		}
		addSp(sp);
		//减血清零
		finalLoseHp = 0;
		setHurt = 0;
		//血值下限控制
		if (hp<0)hp = 0;
	}
	public void addHp(int value){
		hp+=value;
		if(hp>hpMax)hp=hpMax;
	}
	public void addMp(int value){
		mp+=value;
		if(mp>mpMax)mp=mpMax;
	}
	public void addSp(int value){
	}
	public void loseMp(int value){
		mp-=value;
		if(mp<=0)mp=0;
	}
	/**
	 * Reduces the shared value in Game.bag rather than a field of this sprite.
	 */
	public void loseSp(int value){
		Game.bag.addDouQi(-value);
	}
	/**
	 * Restores full hp and mp and brings the sprite back on screen standing. Status rounds are not
	 * touched.
	 */
	public void revive(){
		hp=hpMax;
		mp=mpMax;
		bDie=false;
		bShow=true;
		act(ACT_STAND);
	}
	
	
	
	//技能释放帧
	public boolean isReleaseSkill() {
		// True on the flagged release frame of the skill action; this relies on saveFrameIndex
		// being the frame shown.
		if (actID == ACT_SKILL && curAction.bAttackFrame[saveFrameIndex]) {		
			return true;
		}
		return false;
	}
	
	
	//---攻击判定，角色回合判断
	public boolean bAttackOver() {
		// Counts targets that are either done being hurt or dead; target must be set first.
		int num = 0;
		for (int i = 0; i < target.length; i++) {
			if (target[i].bHurtOver||target[i].bDie)
				num++;
		}
		if (bAttackOver && num >= target.length) {
			// When the round is complete, the targets' hurt flags are reset so that the next
			// attack starts from false.
			for (int i = 0; i < target.length; i++) {
				target[i].initbHurtOver();
			}
			return true;
		}
		return false;
	}
	/**
	 * Order matters: upData advances the frame and sets saveFrameIndex before cycleForceAttack
	 * checks for hits on that frame.
	 */
	public void cycle() {
		upData();
		//强制性的
		cycleForceAttack();
		//buff状态计算
		cycleBuff();
		
		upDataDeformation();
		
		upDataScreen();
	}
	public void draw(Graphics g) {
		// drawX is the left edge of the foot box, and drawY is shifted by half the foot height;
		// both include the current screen shake.
		int drawX = finalPosX - (footWidth >> 1)+Fight2.shakeX;
		int drawY = finalPosY + (footHeight >> 1)+Fight2.shakeY;
		//阵亡消失时不显示
		if(bShow){
			if (type == TYPE_ENEMY) {
				// 怪物
				//变形	
				if(bDeformation){
					// A deformed enemy is drawn unmirrored with the deformation set instead of its
					// own animation.
					boolean bm = false;
					demActionSet.drawFrame(g, demCurFrame, drawX, drawY, bm);
				}else {
					actionSet.drawFrame(g, curFrame, drawX, drawY, bMirror);
					//扩展战利品表现
					if (kind == TYPE_MAGIC && (actID==ACT_ATTACK || actID == ACT_FLY)) {
						// Magic-kind sprites draw an extra looping effect from action 1 (enemies)
						// or action 0 (others) while flying or attacking, at mmx/mmy.
						actionSet.drawFrameCycle(g, 1, Tool.countTimes,
								mmx, mmy, false);
					}
				}
			}else if(bShowRole){
				if(bDeformation){
					boolean bm = false;
					// A deformed role or rare equipment piece is drawn mirrored.
					if (type ==  TYPE_ROLE||type == TYPE_RAEQUIP) { bm = true; }
					demActionSet.drawFrame(g, demCurFrame, drawX, drawY, bm);
				}else {
					actionSet.drawFrame(g, curFrame, drawX, drawY, bMirror);
					//扩展战利品表现
					if (kind == TYPE_MAGIC && (actID==ACT_ATTACK || actID == ACT_FLY)) {
						actionSet.drawFrameCycle(g, 0, Tool.countTimes,
								mmx, mmy, false);
					}
				}
			}
			//角色状态属性
			if(type==TYPE_ENEMY){
				 Common.setUIClip(g);
				//绘制敌方血条
				if (!bDie) {
					// The enemy health bar is drawn only while the enemy is alive, one body height
					// above drawY, after the UI clip is set.
					drawEnemyHp(g, drawX - (footWidth - ENEMY_HP_WIDTH) / 2, drawY - getBodyRect().height);
				}
			}
		}else if(type==TYPE_ENEMY){
			dropPars.draw(g);
		}
	}
	
	/**
	 * Draws the status effects at the same anchor as draw. Timed lights play once by their own
	 * counter, and round-based states loop on the global Tool.countTimes.
	 */
	public void drawBuff(Graphics g){
		int drawX = finalPosX - (footWidth >> 1)+Fight2.shakeX;
		int drawY = finalPosY + (footHeight >> 1)+Fight2.shakeY;
		// The blood light is raised 25 pixels; stun and sleep are drawn above the body, using the
		// current frame's body height.
		if (bloodTime < bloodTotalTime)
			fightLightAs.drawFrameCycle(g, LIGHT_BLOOD, bloodTime, drawX, drawY-25, false);
		if (poisonRound>0)
			fightLightAs.drawFrameCycle(g, LIGHT_POISON, Tool.countTimes, drawX, drawY, false);
		if (swimRound>0)
			fightLightAs.drawFrameCycle(g, LIGHT_SWIM, Tool.countTimes, drawX, drawY - getBodyRect().height, false);
		if (sleepRound>0){
			fightLightAs.drawFrameCycle(g, LIGHT_SLEEP, Tool.countTimes, drawX, drawY - getBodyRect().height+10, false);
		}
		if (disorderRound>0)
		fightLightAs.drawFrameCycle(g, LIGHT_DISORDER, Tool.countTimes, drawX + 20, drawY - 20, false);
		if (oneKillTime < oneKillTotalTime)
			fightLightAs.drawFrameCycle(g, LIGHT_ONEKILL, oneKillTime, drawX, drawY, false);
		if (critTime < critTotalTime)
			fightLightAs.drawFrameCycle(g, LIGHT_CRIT, critTime, drawX, drawY, false);
		if (missTime < missTotalTime)
			fightLightAs.drawFrameCycle(g, LIGHT_MISS, missTime, drawX, drawY, false);
		if (regainTime < regainTotalTime)
			fightLightAs.drawFrameCycle(g, LIGHT_REGAIN, regainTime, drawX, drawY, false);
		if (immuneTime < immuneTotalTime)
			fightLightAs.drawFrameCycle(g, LIGHT_IMMUNE, immuneTime, drawX, drawY, false);
	}
	//绘制小矩形
	public void drawHpRect(Graphics g, int x ,int y,int w) {
		// Three one-pixel rows in three shades of red make a 3-pixel-high bar of width w.
		g.setColor(0xF5234C);
		g.fillRect(x, y, w, 1);
		g.setColor(0x930325);
		g.fillRect(x, y+1, w, 1);
		g.setColor(0x621918);
		g.fillRect(x, y+2, w, 1);
	}
	// 绘制怪物血条
	public void drawEnemyHp(Graphics g, int x, int y) {
		int hpH = 5;
		// 血条框
		g.setColor(0x06131F);
		g.fillRect(x, y, ENEMY_HP_WIDTH, hpH);
		// The fill spans 48 pixels inside the 50-pixel frame, with a 1-pixel border. For example,
		// hp 30 and hpMax 200 give 30*48/200 = 7 pixels.
		int dw = hp * 48 / hpMax;
		// 血量过低时，显示至少一个像素的血量，反之不显示
		if (dw == 0 && hp > 0) {
			// A tiny but positive hp, such as 3 of 200, would round to 0, so at least one pixel is
			// shown; at 0 hp nothing is filled.
			dw = 1;
		}
		drawHpRect(g, x + 1, y + 1, dw);
	}
	//buff光效计时
	public void cycleBuff(){
		// Each timed light counts up to its total and then stops, which ends its drawing in
		// drawBuff. The deformation animation also advances here, once per frame.
		if (bloodTime < bloodTotalTime)bloodTime++;
		if (missTime < missTotalTime)missTime++;
		if (regainTime < regainTotalTime)regainTime++;
		if (oneKillTime < oneKillTotalTime)oneKillTime++;
		if (critTime < critTotalTime)critTime++;
		if (immuneTime < immuneTotalTime)immuneTime++;
		cycleDeformationAction();
	}
	/**
	 * Clears every round-based negative state and the deformation flag. Poison, speed and the
	 * attack and defence boosts are left as they are.
	 */
	public void clearDeBuff(){
		poisonRound=0;
		swimRound=0;
		sleepRound=0;
		disorderRound=0;
		//变形
		deformationRound=0;
		critRound=0;
		bDeformation=false;
		
	}
	//骨骼更新
	public void cycleAction(){
		// When the index passes the end, initAct picks the next action; otherwise the current
		// frame is loaded. The index always moves on by one afterward.
		if (curFrameIndex >= curAction.frameNum) {
			initAct();
		} else {
			getCurData();
		}
		curFrameIndex++;
	}
	//状态更新
	public void initAct() {
		// Without bKeepAction, the frame restarts and the sprite returns to stand, or to the
		// injured pose for a role or rare equipment piece that is low on hp; a dying sprite keeps
		// its die action.
		if (!bKeepAction) {
			curFrameIndex = 0;
			if (type != TYPE_ROLE && type != TYPE_RAEQUIP) {
				if(actID!=ACT_DIE)act(ACT_STAND);
			}
			else {
				if (isAshenia()) {
					if(actID!=ACT_DIE)	act(ACT_ASHENIA);
				}else {
					if(actID!=ACT_DIE)	act(ACT_STAND);
				}
			}
			getCurData();
		} else {
			// Setting the index to the last frame means cycleAction's increment puts it back at
			// the end, so the last frame is held for as long as the flag stays set.
			curFrameIndex = curAction.frameNum - 1;//停留在最后一帧
		}
	}
	//根据下标状态取数组状态
	public void act(int act) {
		// Starting a new action always restarts it from frame 0 and loads that frame at once.
		curFrameIndex = 0;
		actID = act;
		getCurData();
	}
	//取数据
	public void getCurData() {
		// Actions are stored in pairs per direction. For example, ACT_ATTACK (2) facing right (1)
		// gives action 5, and facing left gives action 4.
		curActionID = (actID << 1) + curDir;
		curAction = actionSet.actionDatas[curActionID];
		curFrame = actionSet.frameDatas[curAction.frameID[curFrameIndex]];
		// The index shown this frame is saved here, because cycleAction increments curFrameIndex
		// right after this call.
		saveFrameIndex = curFrameIndex;
	}
	/**
	 * Changing direction restarts the current action from frame 0 in the new direction.
	 */
	public void setActionDir(int dir) {
		curDir = (byte) dir;
		curFrameIndex = 0;
		getCurData();
	}
	public Rectangle getBodyRect() {
		return actionSet.getBodyRect(curFrame, false);
	}
	
		//计算朝目标移动的每帧速度
		public void spriteAttMove(int tarX, int tarY) {
			// Saves the target point for setPos, then builds a fixed-point unit vector (scaled by
			// 1024) from the position minus the target and multiplies it by the speed.
			targetX = tarX;
			targetY = tarY;
			//角色移动位置
			int tempSqrt = (finalPosX - tarX) * (finalPosX - tarX)
				+ (finalPosY - tarY) * (finalPosY - tarY);
			int[] xy = new int[2];
			// If the sprite is already on the target, l is 0 and the vector stays zero, so the
			// sprite does not move.
			int l = Tool.sqrt(tempSqrt);
			if (l != 0) {
				// For example, dx 30 and dy 40 give l 50 and the vector (614, 819); at speed 16
				// this gives a velocity of (9, 12) per frame.
				xy[0] = ((finalPosX - tarX) << 10) / l;
				xy[1] = ((finalPosY - tarY) << 10)/ l;
			}
			 int xSpeed = 16;
			 int ySpeed = 16;
			if (kind == TYPE_MAGIC) {
				xSpeed = 8;
				ySpeed = 12;
			} 
			// A pet returns before its velocity is set, so it keeps any earlier value; its fly
			// branch in upData never calls move.
			if(type==TYPE_RAEQUIP_PET)return;
			curVx = ( xSpeed*xy[0] ) >> 10;
			curVy = ( ySpeed*xy[1] ) >> 10;
		}
		
		
	/**
	 * Loads the images and the action set through Fight2.resCacheFight, so sprites with the same
	 * files share one ActionSet. A failed image load is printed and leaves the remaining images
	 * unloaded.
	 */
	public void loadRes(String actionFile, String[] imageFiles) {
		Image[] imgs = new Image[imageFiles.length];
		try {
			for (int i = 0; i < imageFiles.length; i++) {
				// Image paths are built under /action/ with Game.IMG_TYPE appended; the action
				// file gets the .a2 extension below.
				String tempfile = "/action/" + imageFiles[i] + Game.IMG_TYPE;
				imgs[i] = getImageFromCacheFight(tempfile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		actionFile = "/action/" + actionFile + ".a2";
 
		// The cached set is shared by every sprite built from the same action file, so per-sprite
		// state lives in this class, not in the set.
		if (Fight2.resCacheFight.containsKey(actionFile)) {
			actionSet = (ActionSet) Fight2.resCacheFight.get(actionFile);
		} else {
			actionSet = ActionSet.createActionSet(actionFile, imgs);
			Fight2.resCacheFight.put(actionFile, actionSet);
		}
		//骨骼数据关联
		curAction = actionSet.actionDatas[0];
		//底面积信息
		footWidth = actionSet.footWidth;
		// Foot size comes from the action set and drives positioning, draw offsets and the pet
		// box.
		footHeight = actionSet.footHeight;
	}

	/**
	 * Images and action sets share one cache map; their keys differ only by path.
	 */
	public static Image getImageFromCacheFight(String file) {
		if (Fight2.resCacheFight.containsKey(file))
			return (Image) Fight2.resCacheFight.get(file);
		Image img = Tool.createImage(file);
		Fight2.resCacheFight.put(file, img);
		return img;
	}
	//异常状态判定
	public void setDeBuff(byte type,byte round){
		// Timed lights restart their counter and take their length from the matching action in
		// fightLightAs; states that last for rounds just store the given count.
		switch (type) {
		case LIGHT_BLOOD: {
				bloodTime = 0;
				bloodTotalTime = fightLightAs.actionDatas[LIGHT_BLOOD].frameNum;
			break;
			}
		case LIGHT_POISON:{
				poisonRound = round;
			break;
			}
		case LIGHT_SWIM:{
				swimRound = round;
			break;
			}
		case LIGHT_SLEEP:{
				sleepRound = round;
			break;
			}
		case LIGHT_DISORDER:{
				disorderRound = round;
			break;
			}
		//----变形
		case LIGHT_DEFORMATION:{
			// The draw decides the form: 0 gives the sheep set, 1 the pig set, and any other value
			// the tortoise set.
			int form = Tool.getNextRnd(0, 3);
			if(form==0){
				demActionSet = sheepAs;
			}else if(form==1){
				demActionSet = pigAs;
			}else
				demActionSet = tortoiseAs;
			bDeformation=true;
			actDeformation(DEFORMATION_CHANGE);
			// Rounds are set after the change animation starts; upDataDeformation checks them when
			// that animation ends.
			deformationRound = round;
			break;
			}
		case LIGHT_ONEKILL:{
				oneKillTime = 0;
				oneKillTotalTime = fightLightAs.actionDatas[LIGHT_ONEKILL].frameNum;
			break;
			}
		case LIGHT_CRIT:{
				critTime = 0;
				critTotalTime = fightLightAs.actionDatas[LIGHT_CRIT].frameNum;
			break;
			}
		case LIGHT_SPEED:{
				speedRound = round;
			break;
			}
		case LIGHT_MISS:{
				missTime = 0;
				missTotalTime = fightLightAs.actionDatas[LIGHT_MISS].frameNum;
			break;
			}
		case LIGHT_REGAIN:{
				regainTime = 0;
				regainTotalTime = fightLightAs.actionDatas[LIGHT_REGAIN].frameNum;
			break;
			}
		case LIGHT_IMMUNE:{
				immuneTime = 0;
				immuneTotalTime = fightLightAs.actionDatas[LIGHT_IMMUNE].frameNum;
			break;
			}
		//强化攻击防御
		case LIGHT_ATT:{
				attRound = round;
				break;
			}
		case LIGHT_DEF:{
				defRound = round;
				break;
			}
		case LIGHT_UPCRIT:{
				critRound = round;
				break;
			}
		}
	}
	/**
	 * For each target, at most one of deformation, stun or sleep is applied, each clearing the
	 * others; poison and disorder are rolled on their own. All of them last 2 rounds.
	 */
	public void upDataTargetBuff(){
		for(int i = 0; i < target.length; i++) {
			FightSprite2 targetSp = target[i];
			// Each roll uses this sprite's own status stats, and a fresh roll is made for every
			// target.
			if (isDeformation()) {
				//变形状态下不会有晕 眠状态
				targetSp.sleepRound = 0;
				targetSp.swimRound = 0;
				targetSp.setDeBuff(LIGHT_DEFORMATION, (byte)2);
			} else if (isSwim()) {
				//晕眩状态下不会有 变睡状态
				targetSp.sleepRound = 0;
				targetSp.deformationRound = 0;
				targetSp.bDeformation = false;
				targetSp.setDeBuff(LIGHT_SWIM, (byte)2);
			} else if (isSleep()) {
				//睡眠状态下不会有 变晕状态
				targetSp.deformationRound = 0;
				targetSp.swimRound = 0;
				targetSp.setDeBuff(LIGHT_SLEEP, (byte)2);
			}
			if (isPoison()) {
				// The poison damage range is taken from the target's own attack range; poisonCycle
				// later uses it with the target's level and defence.
				targetSp.poison_min = targetSp.attack;
				targetSp.poison_max = targetSp.attackMax;
				targetSp.setDeBuff(LIGHT_POISON, (byte)2);
			}
			if (isDisorder()) {
				targetSp.setDeBuff(LIGHT_DISORDER, (byte)2);
			}
			//免疫类型：1中毒 2晕眩 3睡眠 4混乱 5变形
			switch (targetSp.immuneType) {
			// After the rolls, a target immune to one state (1 poison, 2 stun, 3 sleep, 4
			// disorder, 5 deformation) has that state cleared and shows the immune light. This
			// happens for every attack, even when nothing was applied.
			case 1: {
				targetSp.poisonRound = 0;
				targetSp.setDeBuff(LIGHT_IMMUNE, (byte) 0);
				break;
			}
			case 2: {
				targetSp.swimRound = 0;
				targetSp.setDeBuff(LIGHT_IMMUNE, (byte) 0);
				break;
			}
			case 3: {
				targetSp.sleepRound = 0;
				targetSp.setDeBuff(LIGHT_IMMUNE, (byte) 0);
				break;
			}
			case 4: {
				targetSp.disorderRound = 0;
				targetSp.setDeBuff(LIGHT_IMMUNE, (byte) 0);
				break;
			}
			case 5: {
				targetSp.deformationRound = 0;
				targetSp.setDeBuff(LIGHT_IMMUNE, (byte) 0);
				break;
			}
			}
		}
	} 
	/**
	 * Uses up one round of stun and one of sleep, and returns true if either is still active. For
	 * example, stun 2 becomes 1 and returns true; the next call gives 0 and returns false.
	 */
	public boolean isAstrictBuffCycle(){
	if (swimRound > 0) {
		swimRound--;
	}
	if (sleepRound > 0) {
		sleepRound--;
	}
	if (swimRound > 0 || sleepRound > 0) {
		return true;
	}
	return false;
	}
	/**
	 * Uses up one poison round, plays the hurt action and applies poison damage with the same
	 * formula as getAttackDam, but based on poison_min and poison_max.
	 */
	public void poisonCycle(){
		//中毒回合过程
		poisonRound--;
		act(ACT_HURTED);
		int firstDps = Tool.getNextRnd(poison_min,poison_max);
		int secondDps = Tool.getNextRnd(poison_min,poison_max);
		// For example, draws 25 and 28 at level 5, ratio 1 and def 10 give 5 + 28 - 10 = 23; the
		// result is never below 1.
		int overDps = (firstDps/level+secondDps)*ratio-def;
		overDps=overDps>1?overDps:1;
		finalLoseHp = overDps;
		loseHp();
		Fight2.setShowNum(Fight2.NUM_HURT, overDps, this);
	}
	
	//变形倒计时
	public boolean isDeformationCycle(){
		// Returns true while the sprite was deformed at the start of this count. The change
		// animation is replayed to turn the sprite back when the last round runs out.
		if (deformationRound >0) {
			deformationRound--;
			//回合结束时重新播放变形动画，播完后恢复原形
			if(demActionID!=DEFORMATION_CHANGE&&deformationRound==0){
				actDeformation(DEFORMATION_CHANGE);
			}
			return true;
		}
		return false;
	}
	//取消镜像，混乱回合递减
	public void disorderCycle(){
		bMirror = false;
		if (disorderRound > 0) {
			disorderRound--;
		}
	}
	/**
	 * When the last speed round runs out, the stored bonus upAgile is taken back off agile and
	 * cleared.
	 */
	public void speedCycle(){
		if(speedRound > 0){
			speedRound--;
			if(speedRound<=0){
				// The same pattern is used by critCycle, attCycle and defCycle, each with its own
				// stored bonus.
				agile-=upAgile;
				upAgile=0;
			}
		}
	}
	
	/**
	 * When the crit boost ends, upCrit is removed from crit.
	 */
	public void critCycle(){
		if(critRound > 0){
			critRound--;
			if(critRound<=0){
				crit-=upCrit;
				upCrit=0;
			}
		}
	}
	//攻防加成
	public void attCycle(){
		// When the attack boost ends, upAtt is removed from attack.
		if(attRound > 0){
			attRound--;
			if(attRound<=0){
				attack-=upAtt;
				upAtt=0;
			}
		}
	}
	/**
	 * When the defence boost ends, upDef is removed from def.
	 */
	public void defCycle(){
		if(defRound > 0){
			defRound--;
			if(defRound<=0){
				def-=upDef;
				upDef=0;
			}
		}
	}
	/**
	 * Deformation actions are indexed by demActID alone; no direction is added.
	 */
	public void getDeformationData() {
		demActionID = demActID;
		demCurAction = demActionSet.actionDatas[demActionID];
		demCurFrame = demActionSet.frameDatas[demCurAction.frameID[demFrameIndex]];
	}
	/**
	 * Same frame stepping as cycleAction, but the deformation animation loops instead of handing
	 * over to another action.
	 */
	public void cycleDeformationAction() {
		if (demActionSet==null)return;
		if (demFrameIndex >= demCurAction.frameNum) {
			initDeformationAct();
		} else {
			getDeformationData();
		}
		demFrameIndex++;
	}
	public void initDeformationAct() {
		demFrameIndex = 0;
		getDeformationData();
	}
	/**
	 * Starts a deformation animation from its first frame.
	 */
	public void actDeformation(byte act) {
		demFrameIndex = 0;
		demActID = act;
		getDeformationData();
	}
	
	/**
	 * Damage is two draws from the attack range: the first divided by the attacker's level, the
	 * second added in full. The sum is multiplied by ratio and the target's def is taken off, with
	 * a minimum of 1.
	 */
	public int getAttackDam(FightSprite2 tgSprite){
		int firstDps = Tool.getNextRnd(attack, attackMax);
		int secondDps = Tool.getNextRnd(attack, attackMax);
		int overDps = 0;
		// For example, draws 25 and 28, level 5, ratio 1 and def 10 give (5 + 28) * 1 - 10 = 23.
		// level must be non-zero.
		overDps = (firstDps/level + secondDps) * ratio - tgSprite.def ;
		overDps = overDps>1?overDps:1;
		return overDps;
	}
	
	//宠物提供的全局战斗加成
	public static void setFightBuff(Pet pet){
		// The static bonuses are shared by every sprite and replaced with the pet's values. Resist
		// feeds the status rolls, and speed is read when a role sprite is built.
		FightSprite2.fightLimtResist = 0;
		FightSprite2.fightLimtSkillDam = 0;
		FightSprite2.fightLimtSpeed = 0;
		FightSprite2.fightLimtResist = pet.data.upBuffResist;
		FightSprite2.fightLimtSkillDam = pet.data.upSkillDam;
		FightSprite2.fightLimtSpeed = pet.data.upSpeed;
	}
	
}
