/*
 * Holds the live stats of one rare equip built from a RareEquipData template. initData copies the
 * base values, setLevel walks each level gained and applies per-level growth to hp, attack and
 * defence, and setQuality or setCharacterLevel add tier growth to the secondary stats. The
 * experience needed for each level is level squared plus a tiered constant from getPerCent, and
 * setLevel, bLevelUp and getLevelNum all use it. The constructor calls initData first so that
 * setLevel and setQuality start from level and quality 1.
 */
package com.zalsavel.client;

import com.zalsavel.client.data.RareEquipData;

public class RareEquip {
	public RareEquipData	data;
	//等级相关属性
	public static final byte   LV_MAX=99;
	public static final int    LIFE_MAX=99999;
	public static final int    PROPERTY_MAX=9999;
	public static final byte   CHARACTER_MAX=3;//附加属性最大为3阶
	public int			level;
	public int			hp;
	public int			hpMax;
	public int			sp;
	public int			spMax;
	public int			attack;
	public int			attackMax;
	public int			def;
	public int			crit;
	public int			miss;	
	public int			curExp;
	public int			nextExp;
	public int			pilferage;
	public int 			targetNum;
	public int			agile;
	public int  		upBuffResist;
	public int  		upSkillDam;
	public int  		upSpeed;
	public int 			quality;
	public byte			petID;
	public short  		angerID;
	public byte			fightHeadID;
	
	public RareEquip(RareEquipData rareData) {
		data=rareData;
		initData();
		// With level already 1 this only resets curExp to 0 and nextExp to 4, and setQuality(1)
		// below gives a tier difference of 0, so the bonuses stay at base.
		setLevel(1);
		setQuality(1);
	}
	public void initData() {
		level=1;
		hp=data.hp;
		hpMax=data.hp;
		sp=0;
		spMax=300;
		attack=data.attack;
		attackMax=data.attackMax;
		def=data.defend;
		crit=data.doubleHurt;
		miss=data.miss;
		targetNum = data.targetNum;
		agile=data.agile;
		quality=1;
		pilferage=data.pilferage;
		upBuffResist=data.buffResist;
		upSkillDam=data.skillHarm;
		upSpeed=data.speed;
		petID=data.petID;
		angerID=data.angerID;
		fightHeadID=data.fightHeadID;
	}

	public boolean itemUseToMe(Item item) {
		// Flat heal plus a percentage of hpMax, for example 50 + 10*800/100 = 130. The hp and sp
		// changes are made before the bag call, so they remain even when false is returned.
		int addHp = item.data.addHpValue+ item.data.addHpRate*hpMax/100;//道具基本加血加百分比加血
		addHp(addHp);
		int addSp = item.data.addsp;
		addSp(addSp);
		if(Game.bag.addItem(item.data, -1)>0){
			return true;
		}
		
		return false;
	}
	//加血
	public void addHp(int _hp)
	{
		hp += _hp;
		if(hp>hpMax)
			hp = hpMax;
	}
	
	//加怒气
	public void addSp(int _sp)
	{
		sp += _sp;
		// The 300 cap matches the spMax set in initData.
		if(sp>300)
			sp = 300;
	}
    
	//升阶  突破带加成，每阶增加属性
    public void setQuality(int lv)
    {
    	// The difference is taken from the unclamped lv and the old quality, and each bonus is
    	// rebuilt from the base data rather than the current value. For example, going from
    	// quality 1 to 3 adds two growth steps.
    	int diffQuality = lv - quality;
    	if(lv > CHARACTER_MAX)
    		quality = CHARACTER_MAX;
    	else
    		quality = lv;
    	targetNum = data.targetNum + (data.targetNumGrowUp * diffQuality);
		pilferage = data.pilferage + (data.pilferageGrowUp * diffQuality);
		upBuffResist = data.buffResist + (data.buffResistGrowUp * diffQuality);
		upSkillDam = data.skillHarm + (data.skillHarmGrowUp * diffQuality);
		upSpeed = data.speed + (data.speedGrowUp * diffQuality);
    }
    //为了显示目标个数，升阶的加成
    public int getQuality_targetNum(int lv)
    {
    	// Previews the value at tier lv without changing any state.
    	int diffQuality = lv - quality;
    	return targetNum + (data.targetNumGrowUp * diffQuality);
    }
  //为了显示偷金个数，升阶的加成
    public int getQuality_pilferage(int lv)
    {
    	int diffQuality = lv - quality;
    	return pilferage + (data.pilferageGrowUp * diffQuality);
    }
  //为了显示对BUFF抵抗，升阶的加成
    public int getQuality_buffResist(int lv)
    {
    	int diffQuality = lv - quality;
    	return  upBuffResist+(data.buffResistGrowUp * diffQuality);
    }
  //为了显示对技能伤害加成，升阶的加成
    public int getQuality_skillHarm(int lv)
    {
    	int diffQuality = lv - quality;
    	return upSkillDam+(data.skillHarmGrowUp * diffQuality);
    }
  //为了显示对战斗速度，升阶的加成
    public int getQuality_upSpeed(int lv)
    {
    	int diffQuality = lv - quality;
    	return upSpeed+(data.speedGrowUp * diffQuality);
    }


    //已知等级设置经验
    public void setLevel(int lev) {
    	// Once at LV_MAX the requested level is ignored and the experience fields are pinned.
    	if(bLevelMax()) {
    		level=LV_MAX;
    		curExp=1;
    		nextExp=99;
    		return;
    	}
        int bfLevel = level;
        level = lev;
        if (level == 1){
        	curExp = 0;
        	nextExp = level*level+3;
        }	else{	
        	// Only runs when the level rises. From level 1 with curExp 10 and nextExp 4,
        	// setLevel(3) leaves curExp at 6 and nextExp at 7, then curExp at -1 and nextExp at
        	// 12, and the line after the loop clamps curExp to 0.
        	for (int i=1; i<=(level-bfLevel); i++){
        		int upLevel = bfLevel + i;
    			int percent = this.getPerCent(upLevel);
    			refreshGrowUp(upLevel); //每升一级更新角色血量攻防
    			curExp -= nextExp;
    			nextExp = upLevel * upLevel + percent;
    		}
    	}
        curExp = (curExp > 0)?curExp:0;

        agile = data.agile + level / 15;
        
    }
    public void setCharacterLevel(int lev)
    {
    	if(bCharacterMax())
    		return;
    	// Adds a single growth step whatever lev is, then stores lev as the quality.
    	targetNum += data.targetNumGrowUp;
		pilferage+=data.pilferageGrowUp;
		upBuffResist+=data.buffResistGrowUp;
		upSkillDam+=data.skillHarmGrowUp;
		upSpeed+=data.speedGrowUp;
		quality=lev;
    }
    
    public void refreshGrowUp(int lv) {
    	int temp = 0;
    	//攻防加成需优化
    	temp = lv + data.hpGrowUp;
    	// hp and hpMax rise together, so the equip is left at full health. For example, lv 4 with
    	// hpGrowUp 10 adds 14 - 2 = 12.
    	hp=hpMax += (temp-lv/2);

    	// attackGrowUp and defendGrowUp are integer divisors, so a zero value throws
    	// ArithmeticException.
    	temp = 1+lv/data.attackGrowUp + 20;
    	attack += temp;
    	attackMax += temp;

    	temp = 1+lv/data.defendGrowUp + 10;
    	def += temp;
    }
    
    //角色等级是否已达上限
    public boolean bCharacterMax() {
    	if(quality>= CHARACTER_MAX){
    		return true;
    	}
    	return false;
    }
    
    //是否已达等级上限
    public boolean bLevelMax() {
    	if(level>=LV_MAX){
    		return true;
    	}
    	return false;
    }
    
  //获得足够的经验
   public void addExp(int exp)
   {
	   curExp += exp;
   }
   
   //加满属性
   public void fullStatus()
   {
	   hp=hpMax;
   }
   
   //是否可升级
   public boolean bLevelUp()
   {
	   if(curExp>=nextExp)
		   return true;
	   return false;
   }
   //等级提升
	public void addLevel(int lv){
		setLevel(level + lv);
	}

	//计算目标等级能升级个数。
    public int getLevelNum() {
    	int exp = curExp;
    	int nExp = nextExp;
        int lv = level;
        int i;
        // Simulates the level-ups on copies without a LV_MAX cap. With curExp 20, nextExp 4 at
        // level 1, it spends 4, then 7, stops because 9 is below 12, and returns 2.
        for (i=0;exp>= nExp;i++){
        	exp -= nExp;
         	lv++;
        	int percent = this.getPerCent(lv);
            nExp = lv*lv + percent;
        }	
        
        return i;
    }
    private int getPerCent(int level){
    	int per = 0;
    	// Levels 9 and below, including zero or negative values, add 3.
    	if(level<=9){
		per = 3;
		}else if(level>=10&&level<30){
		per =30; 
		}else if(level>=30&&level<50){
		per =300; 
		}else if(level>=50&&level<70){
		per =3000; 
		}else{
		per =7000; 	
		}
    	return per;
    }
}
