/*
 * Holds a companion's levelling and bonus rules on top of its PetData and places its sprite on the
 * map next to the player's role. Raise points fed to UpLevel trigger level-ups; each level-up
 * raises attackMax through getAttackGrowth, and levelGrow recomputes agility, the bonus for the
 * pet's sortID and its attackID. refreshNature sets the points needed for the next level from the
 * raise table. The static helpers read the global Game state to create or reskin the single map
 * pet.
 */
package com.zalsavel.client;

import com.zalsavel.client.data.NpcData;
import com.zalsavel.client.data.PetData;

/*角色伙伴数据*/
public class Pet
{
	int ag = 0;
	int growth = 0;
	
	public PetData data;//品质数据

	public byte    fightHeadID;
	public byte    attackID;
	// 速度
	public static byte MOVE_LENGTH = 30;
	
	 /**
	  * Points needed per level band: index level/10, so levels 0 to 9 need 100 and levels 10 to 19
	  * need 200.
	  */
	 public static short[] raise =
		 {
				 100,200,300,1000,
				 1200,1400,2000,2500,3000,
				 5000,6000,7000};
	
	
	
	public Pet(PetData data)
	{		
		this.data = data;
		initData();
	}
	
	
	
	

	/**
	 * Adds num to the raise points and levels up while they cover raiseNumber. It returns the
	 * number of levels gained; at LEVELMAX the points are still used up but no level is gained.
	 * raiseNumber must stay positive or the loop never ends.
	 */
	public int  UpLevel( short num)
	{
		data.nowRaise += num;
		int temUpLevelNum =0;
		while(data.nowRaise>=data.raiseNumber)
		{
			data.nowRaise -= data.raiseNumber;			
			if(data.level < data.LEVELMAX )
			{								
				data.level ++;
				data.attackMax += getAttackGrowth();
				levelGrow();
				
				// At level 120, level/10 would be 12, one past the last index 11, so the last
				// entry is used instead.
				if (data.level==120) 
				{

					data.raiseNumber = raise[12-1];
				}else
				{
					data.raiseNumber = raise[data.level / 10];
				}
				temUpLevelNum++;
			}
			refreshNature();
		}
        return temUpLevelNum;
	}
	
	public boolean  UpLevel()
	{
		if(data.level< data.LEVELMAX )
		{
			data.level ++;
			data.attackMax += getAttackGrowth();
			levelGrow();
			if (data.level < data.LEVELMAX )
				data.raiseNumber = raise[data.level / 11];
		}
		refreshNature();
		return true;
	}

	/**
	 * At or above LEVELMAX the band one below level/10 is used, which keeps the index inside the
	 * table when the cap is a multiple of 10.
	 */
	public void refreshNature()
	{
		if(data.level>=data.LEVELMAX)
		data.raiseNumber = raise[data.level / 10-1];
		else
	         data.raiseNumber = raise[data.level / 10];	 
	}

	public int getAttackGrowth()
	{
		// Growth also rises with every 30 levels; sortID 1 at level 45 gives 14 * 2 = 28.
		data.attackgrowth = (data.sortID+13)*(1+data.level/30);
		return data.attackgrowth;
	}

	/*初始资料*/
	public void initData()
	{		
		fightHeadID=data.fightHeadID;
		attackID=data.attackID;
		if(data.sortID==0)
		{
			data.upBuffResist=25;
		}
		else if(data.sortID == 1)
		{
			data.upSkillDam = 10;
		}
		else if(data.sortID == 2)
		{
			data.upSpeed = 1;
		}
		
		// Every call resets progress, so a pet built from existing PetData starts again at level 0
		// with attackMax 120.
		data.nowRaise=0;
		data.level=0;
		data.attackMax = 120;	
		refreshNature();
	}
	//等级成长
	public void levelGrow()
	{
		//每10级加1
		data.agile = (byte) (2+(byte)(data.level / 10));
		
		// Every 31 levels is one tier. The bonus keeps growing with the tier but attackID stops at
		// tier 2; level 95 with sortID 0 gives resist 100 and attackID 6.
		int tier = data.level/31;
		if(data.sortID==0)
		{
			data.upBuffResist = 25+25*tier;
			if(tier>2)
				tier = 2;
			data.attackID =(byte) (4+tier);
		}
		else if(data.sortID==1)
		{
			data.upSkillDam = 10+10*tier;
			if(tier>2)
				tier = 2;
			data.attackID =(byte) (7+tier);
		}
		else if(data.sortID==2)
		{
			data.upSpeed = 1+tier;
			if(tier>2)
				tier = 2;
			data.attackID =(byte) (10+tier);
		}
	}

	/**
	 * Offsets the pet behind the role along the facing axis by 5 plus 23 per team member; a
	 * direction outside 0 to 3 leaves the offset at (0, 0).
	 */
	public static int[] GetMapPetCoord()
	{
		int[] xy = new int[2];
		switch(Game.instance.role.curDir)
		{
		case 0:
			xy[1]=5+(Game.roleTeam.size()*23);
			break;
		case 1:
			xy[1]=-(5+Game.roleTeam.size()*23);
			break;
		case 2:
			xy[0]=5+(Game.roleTeam.size()*23);

			break;
		case 3:
			xy[0]=-(5+Game.roleTeam.size()*23);

			break;
		};
		return xy;
	}

	public static void setMapPet(int npcID)
	{
		//组队行走
		int[] xy =GetMapPetCoord();
		// npcID is used as an index into Game.bagFire, whose element must be a Pet.
		Pet pt=(Pet)Game.bagFire.elementAt(npcID);
		NpcData npcda = Game.npcDatas[pt.data.npcID];
		// Only one map pet exists; the first call creates and registers the sprite, hidden while
		// the role flies, and later calls keep the sprite and only swap its resources.
		if(Game.mapPet==null)
		{
			
			//add npc obj
			Game.mapPet = new MapSprite(-20,npcda,Game.instance.role.mapX+xy[0],Game.instance.role.mapY+xy[1],Game.instance.role.curDir);
			Game.instance.addMapElement(Game.mapPet);
			
			Game.mapPet.recordID = Game.instance.petRecordID;
			if(Game.instance.role.bFly)
			{
				Game.mapPet.bDisappear = true;
			}
		
		}else
		{

				Game.mapPet.freeRes();
				Game.mapPet.loadRes(npcda);
			Game.mapPet.recordID=Game.instance.petRecordID;
		}
	}
	/**
	 * Only the first positive bonus is described, checked in the order resist, skill damage,
	 * speed; with no bonus the result is empty.
	 */
	public String toDescribe()
	{
		String str = "";
		
		if(this.data.upBuffResist>0)
		{
			str = str+
			"异常抗性" +this.data.upBuffResist+"%"+
			"("+"每阶增加25%"+")";
		}else
		if(this.data.upSkillDam>0)
		{
			str = str+
			"技能加成"+this.data.upSkillDam+"%"+
			"("+"每阶增加10%"+")"
			;
		}else
			if(this.data.upSpeed>0)
			{
				str = str+
				"速度增加"+this.data.upSpeed+"点"+
				"("+"每阶增加1点"+")"
				;
			}
		
		
		return str;
	}
	
	
}
