package com.zalsavel.client;

import com.zalsavel.action.ActionSet;
import com.zalsavel.client.data.EquipData;
import com.zalsavel.client.data.ItemData;
import com.zalsavel.client.data.PetData;
import com.zalsavel.client.data.RoleData;
import com.zalsavel.client.data.SkillData;
import com.zalsavel.client.data.TalentData;
import com.zalsavel.common.ResPak;
import com.zalsavel.common.Tool;
import com.zalsavel.script.DoScript;
import com.zalsavel.script.ScriptProcessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Game extends Canvas implements Runnable,ScriptProcessor
{
	
	public static byte state;		//游戏管理状态机

    
	public int StActId = -1;
    static int	 viewMapX, viewMapY;	//地图视点
			
	
	public static RoleData[] roleDatas;
	public static TalentData[] talentDatas;
    public static PetData[] petDatas;
	
	
	// 己有过的开宝箱数据
    public static boolean[] boxOpen ;
    public static boolean[] shiTouOpen ;
    public static boolean[] DouQiOpen ;
	
	public Role role;			//主角（对应的数据）
	public static Bag bag;	//游戏背包
	public static TalentData talent[] = new TalentData[10];
	public static Pet pet[]= new Pet[3];
	public static Vector bagFire = new Vector();		//己出现在地图上的灵宠	
	public static boolean bShowFollow;		//是否显示了跟随队员
	
	public static Vector roleTeam = new Vector();	//小队成员
	
	public static Vector leaveRole = new Vector();	//退出小队伍的成员
		
	public String curSceneScript;				//当前场景后加载的地图脚本
	
	public static byte flyStatus;	//飞行道具状态
	
	private ActionSet coverAs;		//封面动作
	private Image coverImg;
    
		
	
	public ResPak resPak;		//资源包
		
	public static boolean bBuyPet;         // 是否买过灵宠
	int DQLTnum = 0;
	public static int DQLTagile = 0;
	public static Vector gameTasks = new Vector();
	
	public static int RECORD_VERSION = 100;
	
	// 读档时暂存的主角方向与坐标
	byte loadRoleDir;
	int loadRoleMapX;
	int loadRoleMapY;
	int loadViewMapX;
	int loadViewMapY;
	
	public byte[] loadRecord(int dbIndex)
    {
		try
		{
            byte[] data;
            String url="TianZhuDB"+dbIndex;
            // Passing true creates the store when it does not exist, so a slot never saved comes
            // back empty and returns null.
            RecordStore rs= RecordStore.openRecordStore(url,true);
            if (rs.getNumRecords() == 0)
            {
                rs.closeRecordStore();
                return null;
            }
            // A save slot holds one record, always at id 1.
            data = rs.getRecord(1);
			rs.closeRecordStore();
			return data;
		}
		catch (Exception e) 
		{  
			e.printStackTrace();
			return null;
		}
	}
	public void saveGame(int dbIndex)
    {			
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		try
		{
			//以下一定要按次序写好，读存档时也按次序读取，顺序不能错
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);
			dos.writeInt(RECORD_VERSION); //存档版本
			Object[] obs = DoScript.getAllValues();
			// getAllValues returns names and Integer values alternately; 8 entries give 4 pairs,
			// each written as a UTF name then an int.
			int valueNum = obs.length/2;
			dos.writeInt(valueNum);
			for(int i=0;i<valueNum;i++)
			{
				dos.writeUTF((String)obs[i*2]);
				dos.writeInt(((Integer)obs[i*2+1]).intValue());
			}
			dos.writeUTF(curSceneScript);
			dos.writeByte(role.curDir);
			dos.writeInt(role.mapX);
			dos.writeInt(role.mapY);
			dos.writeInt(viewMapX);
			dos.writeInt(viewMapY);
			int rn = roleTeam.size();
			dos.writeInt(rn);
			for(int i=0;i<rn;i++)
			{
				Role rl = (Role)roleTeam.elementAt(i);
				dos.writeShort(rl.sortID);
				for(int j=0;j<rl.equips.length;j++)
				{
					// An empty equipment slot is a single -1; a filled slot is its sortID followed
					// by exactly three stone shorts.
					if(rl.equips[j]==null)
					{
						dos.writeShort(-1);
					}
					else
					{
						dos.writeShort(rl.equips[j].data.sortID);
						for(int m=0;m<3;m++)
						{
							// Holes beyond holeNum, or an equip without a stone array, are still
							// written as -1 so every filled slot takes the same four shorts.
							if(rl.equips[j].stone!=null&&m<rl.equips[j].data.holeNum)
							{
								if(rl.equips[j].stone[m]!=null)
								{
									dos.writeShort(rl.equips[j].stone[m].sortID);
								}
								else
								{
									dos.writeShort(-1);
								}
							}
							else
							{
								dos.writeShort(-1);
							}
						}
					}
				}
				dos.writeShort(rl.level);
				int len = rl.skills.size();
				dos.writeInt(len);
				for(int j=0;j<len;j++)
				{
					SkillData sk = (SkillData)rl.skills.elementAt(j);
					dos.writeInt(sk.sortID);
				}
				dos.writeInt(rl.hp);
				dos.writeInt(rl.mp);
				dos.writeInt(rl.curExp);
				dos.writeInt(rl.toplimitHp);
				dos.writeInt(rl.toplimitMp);
				dos.writeInt(rl.toplimitAtt);
				dos.writeInt(rl.toplimitDef);
				dos.writeInt(rl.toplimitCrit);
				dos.writeInt(rl.toplimitMiss);
				dos.writeInt(rl.talentLv);
				dos.writeInt(rl.TalentHpMax);
				dos.writeInt(rl.TalentMpMax);
				dos.writeInt(rl.TalentAttack);
				dos.writeInt(rl.TalentDefend);
				dos.writeInt(rl.TalentCrit);
				dos.writeInt(rl.TalentMiss);
			}
			rn = leaveRole.size();
			dos.writeInt(rn);
			for(int i=0;i<rn;i++)
			{
				Role rl = (Role)leaveRole.elementAt(i);
				dos.writeShort(rl.sortID);
				for(int j=0;j<rl.equips.length;j++)
				{
					if(rl.equips[j]==null)
					{
						dos.writeShort(-1);
					}
					else
					{
						dos.writeShort(rl.equips[j].data.sortID);
						for(int m=0;m<3;m++)
						{
							if(rl.equips[j].stone!=null&&m<rl.equips[j].data.holeNum)
							{
								if(rl.equips[j].stone[m]!=null)
								{
									dos.writeShort(rl.equips[j].stone[m].sortID);
								}
								else
								{
									dos.writeShort(-1);
								}
							}
							else
							{
								dos.writeShort(-1);
							}
						}
					}
				}
				dos.writeShort(rl.level);
				int len = rl.skills.size();
				dos.writeInt(len);
				for(int j=0;j<len;j++)
				{
					SkillData sk = (SkillData)rl.skills.elementAt(j);
					dos.writeInt(sk.sortID);
				}
				dos.writeInt(rl.hp);
				dos.writeInt(rl.mp);
				dos.writeInt(rl.curExp);
				dos.writeInt(rl.toplimitHp);
				dos.writeInt(rl.toplimitMp);
				dos.writeInt(rl.toplimitAtt);
				dos.writeInt(rl.toplimitDef);
				dos.writeInt(rl.toplimitCrit);
				dos.writeInt(rl.toplimitMiss);
				dos.writeInt(rl.talentLv);
				dos.writeInt(rl.TalentHpMax);
				dos.writeInt(rl.TalentMpMax);
				dos.writeInt(rl.TalentAttack);
				dos.writeInt(rl.TalentDefend);
				dos.writeInt(rl.TalentCrit);
				dos.writeInt(rl.TalentMiss);
			}
			dos.writeBoolean(bShowFollow);
			dos.writeBoolean(role.bFly);
			//背包
			dos.writeInt(bag.money);
			dos.writeInt(bag.yuanShen);
			int[] itns = bag.getAllItems();
			if(itns==null)
			{
				dos.writeShort(0);
			}
			else
			{
				// getAllItems gives id and count alternately; 6 ints are written as a count of 3
				// followed by all 6 shorts.
				dos.writeShort(itns.length/2);
				for(int i=0;i<itns.length;i++)
				{
					dos.writeShort(itns[i]);
				}
			}
			int[] eqns = bag.getAllEquips();
			if(eqns!=null)
			{
				// The count comes from getAllEquips while the entries come from walking
				// bag.equips, so the two must describe the same equips.
				dos.writeShort(eqns.length);
				
				for(int i=0;i<bag.equips.length;i++)
				{
					for(int j=0;j<bag.equips[i].size();j++)
					{
						Equip ep = (Equip)bag.equips[i].elementAt(j);
						dos.writeShort(ep.data.sortID);
						for(int m=0;m<3;m++)
						{
							if(ep.stone!=null&&m<ep.data.holeNum)
							{
								if(ep.stone[m]!=null)
								{
									dos.writeShort(ep.stone[m].sortID);
								}
								else
								{
									dos.writeShort(-1);
								}
							}
							else
							{
								dos.writeShort(-1);
							}
						}
					}
				}
			}
			else
			{
				// -1 marks an absent equip list; loadGame reads nothing more for it because it
				// only loops when the count is above 0.
				dos.writeShort(-1);
			}
			int tn = gameTasks.size();
			dos.writeShort(tn);
			if(tn>0)
			{
				// Tasks are written from last to first and addTask gets them back in that written
				// order.
				for(int i=tn-1;i>=0;i--)
				{
					GameTask gt = (GameTask)gameTasks.elementAt(i);
					dos.writeShort(gt.taskData.sortID);
					dos.writeByte(gt.status);
				}
			}
			dos.writeByte(flyStatus);
			// 存名字
		    for(int i=0;i<roleDatas.length;i++){
		    	dos.writeUTF(roleDatas[i].name);
		    }
		    // 存己开过的宝箱
		    for(int i=0;i<boxOpen.length;i++)
		    {
		    	dos.writeBoolean(boxOpen[i]);
		    }
		    for(int i=0;i<shiTouOpen.length;i++)
		    {
		    	dos.writeBoolean(shiTouOpen[i]);
		    }
		    for(int i=0;i<DouQiOpen.length;i++)
		    {
		    	dos.writeBoolean(DouQiOpen[i]);
		    }
		    dos.writeInt(DQLTnum);
		    dos.writeInt(DQLTagile);
		    // 存灵宠
		    for(int i=0;i<pet.length;i++)
		    {
		        dos.writeByte(pet[i].data.level);
		        dos.writeInt(pet[i].data.nowRaise);
		    }
		    // Only the number of pets out on the map is kept, not which ones.
		    int en = bagFire.size();
			dos.writeInt(en);
			
			// 是否跟随宠物
			if(Role.pet != null)
            	dos.writeShort(Role.pet.data.sortID);
            else
            	dos.writeShort(-1);
			
			dos.flush();
			bos.flush();
			// On any exception above, saveRecord is never reached and the earlier record stays as
			// it was.
			byte[] data = bos.toByteArray();
			saveRecord(dbIndex,data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} finally {
			try {
				if (dos != null)
					dos.close();
				if (bos != null)
					bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Restores the state written by saveGame; an exception partway through leaves whatever was
	 * read up to that point in place.
	 */
	public void loadGame(int dbIndex)
    {
		scriptFinish();
		StActId = 0;
		byte[] data = loadRecord(dbIndex);
		if(data==null)
		{
			// With no record, nothing is loaded and the scripts are already finished.
			return;
		}
		else
		{
			loadRolesRes();
		}
		ByteArrayInputStream bis = null;
		DataInputStream dis = null;
		// These sizes decide how many flags are read, so they must equal the array lengths in use
		// when saving.
		boxOpen = new boolean[120];
		shiTouOpen = new boolean[60];
		DouQiOpen = new boolean[670];
		try
		{
			bis = new ByteArrayInputStream(data);
			dis = new DataInputStream(bis);
			int recordVersion = dis.readInt();
			// Any other version stops reading after the version int.
			if (recordVersion == 100)
			{
				int valueNum = dis.readInt();
				for(int i=0;i<valueNum;i++)
				{
					String key = dis.readUTF();
					int value = dis.readInt();
					DoScript.setVar(key, value);
				}
				curSceneScript = dis.readUTF();
				loadRoleDir = dis.readByte();
				loadRoleMapX = dis.readInt();
				loadRoleMapY = dis.readInt();
				loadViewMapX = dis.readInt();
				loadViewMapY = dis.readInt();
				roleTeam.removeAllElements();
				
				int rn = dis.readInt();
				for(int i=0;i<rn;i++)
				{
				int rid = dis.readShort();
				
				Role rl = new Role(getRoleData(rid));
				
				for(int j=0;j<rl.equips.length;j++)
				{
					int eqid = dis.readShort();
					
					if(eqid>=0)
					{
						rl.equips[j] = new Equip(getEquipData(eqid));
						
						for(int m=0;m<3;m++)
						{
							short itID = dis.readShort();
							
							// Only stone ids above 0 are inlaid; -1 placeholders are read and
							// dropped.
							if(itID>0)
							{
								rl.equips[j].inlayStone(getItemData(itID));
								
							}
						}
					}
					else
					{
						rl.equips[j] = null;
					}
				}
				rl.setLevel(dis.readShort());
				
				int len = dis.readInt();
				for(int j=0;j<len;j++)
				{
					rl.addSkill(getSkillData(dis.readInt()));
					
				}
				rl.hp = dis.readInt();
				// The int is narrowed to short, so a value outside the short range wraps.
				rl.mp = (short)dis.readInt();
				rl.curExp = dis.readInt();
				rl.toplimitHp = dis.readInt();
				rl.toplimitMp = dis.readInt();
				rl.toplimitAtt = dis.readInt();
				rl.toplimitDef = dis.readInt();
				rl.toplimitCrit = dis.readInt();
				rl.toplimitMiss = dis.readInt();
				
				rl.talentLv = dis.readInt();
				rl.TalentHpMax = dis.readInt();
				rl.TalentMpMax = dis.readInt();
				rl.TalentAttack = dis.readInt();
				rl.TalentDefend = dis.readInt();
				rl.TalentCrit = dis.readInt();
				rl.TalentMiss = dis.readInt();
				
				rl.refreshNature();
				
				// The member with sortID 0 becomes the main role.
				if(rl.sortID==0)//主角
				{
					role = rl;
				}
				rl.loadRes();
				addRole(rl);
				addMapElement(rl);
				}
				// Team positions are set only after every member has been read and added.
				setRoleTeamPos(loadRoleMapX,loadRoleMapY,loadRoleDir);
				
				
				leaveRole.removeAllElements();
				
				rn = dis.readInt();
				for(int i=0;i<rn;i++)
				{
				
				int rid = dis.readShort();
				Role rl = new Role(getRoleData(rid));
				for(int j=0;j<rl.equips.length;j++)
				{
					int eqid = dis.readShort();
					
					if(eqid>=0)
					{
						rl.equips[j] = new Equip(getEquipData(eqid));
						for(int m=0;m<3;m++)
						{
							short itID = dis.readShort();
							if(itID>0)
							{
								rl.equips[j].inlayStone(getItemData(itID));
								
							}
						}
					}
					else
					{
						rl.equips[j] = null;
					}
				}
				rl.setLevel(dis.readShort());
				int len = dis.readInt();
				for(int j=0;j<len;j++)
				{
					rl.addSkill(getSkillData(dis.readInt()));
					
				}
				rl.hp = dis.readInt();
				rl.mp = (short) dis.readInt();
				rl.curExp = dis.readInt();
				rl.toplimitHp = dis.readInt();
				rl.toplimitMp = dis.readInt();
				rl.toplimitAtt = dis.readInt();
				rl.toplimitDef = dis.readInt();
				rl.toplimitCrit = dis.readInt();
				rl.toplimitMiss = dis.readInt();
				
				rl.talentLv = dis.readInt();
				rl.TalentHpMax = dis.readInt();
				rl.TalentMpMax = dis.readInt();
				rl.TalentAttack = dis.readInt();
				rl.TalentDefend = dis.readInt();
				rl.TalentCrit = dis.readInt();
				rl.TalentMiss = dis.readInt();
				
				rl.refreshNature();
				leaveRole.addElement(rl);
				
				}
				// Copies the first talent.length entries, so talentDatas must hold at least that
				// many.
				for(int i=0;i<talent.length;i++)
				{
					talent[i] = talentDatas[i];
				}
				bShowFollow = dis.readBoolean();
				// The flag goes to the role set while reading the team, before role is reset to
				// the first team member.
				role.bFly = dis.readBoolean();
				role = (Role)roleTeam.firstElement();
				// The flight state shown follows the script variable fly, not the flag just read.
				if(DoScript.getVar("fly")==0)
				{
					setRoleFly(false);
				}
				else {
					setRoleFly(true);
				}
				
				addMapElement(role);
				//背包
				bag = new Bag();
				
				bag.money = dis.readInt();
				bag.yuanShen = dis.readInt();
				// Each item is an id then its count, matching the pairs written by saveGame.
				int itns = dis.readShort();
				
				if(itns>0)
				{
					for(int i=0;i<itns;i++)
					{
					ItemData it = getItemData(dis.readShort());
					int num = dis.readShort();
					bag.addItem(it, num);
					
					}
				}
				
				int eqns = dis.readShort();
				if(eqns>0)
				{
					for(int i=0;i<eqns;i++)
					{
						short epid = dis.readShort();
						
						EquipData eqData = getEquipData(epid);
						int num = 1;
						Equip ep = new Equip(eqData);
						for(int j=0;j<3;j++)
						{
							short itID = dis.readShort();
							if(itID>0)
							{
								ep.inlayStone(getItemData(itID));
							}
						}
						bag.addEquip(ep, num);
					}
				}
				
				gameTasks.removeAllElements();
				int tn = dis.readShort();
				if(tn>0)
				{
					for(int i=0;i<tn;i++)
					{
						GameTask gt = addTask(dis.readShort());
						gt.status = dis.readByte();
					}
				}
				flyStatus = dis.readByte();
				// One name per entry of roleDatas, so its length must not change between save and
				// load.
				for(int i=0;i<roleDatas.length;i++){
					roleDatas[i].name = dis.readUTF();
			    }
				for(int i=0;i<boxOpen.length;i++)
			    {
					boxOpen[i] = dis.readBoolean();
			    }
				for(int i=0;i<shiTouOpen.length;i++)
			    {
						shiTouOpen[i] = dis.readBoolean();
			    }
				for(int i=0;i<DouQiOpen.length;i++)
			    {
					DouQiOpen[i] = dis.readBoolean();
			    }
				DQLTnum = dis.readInt();
				DQLTagile = dis.readInt();
				// 读取宠物信息
				for(int i=0;i<pet.length;i++)
	               {
				
                   int PetID = i;
                   pet[i] = new Pet(petDatas[PetID]);
                   byte lv =  dis.readByte();
                   pet[i].data.nowRaise =  dis.readInt();
                   // A bought pet is always raised to level 120, whatever level was stored.
                   if (bBuyPet) {
       				lv = 120;
       			}
                   // The level is rebuilt by repeated UpLevel calls from a fresh Pet, not by
                   // setting it directly.
                   for (int j = 0; j < lv; j++) {
       				pet[i].UpLevel();
       				}
	               }
				int en = dis.readInt();
					bagFire.removeAllElements();
					// The first en pets by index are put back on the map.
					for(int i=0; i<en; i++){
						script_addFire(pet[i].data.sortID);
					}
				
				int MapPetID =   dis.readShort();
				// Only 0 to 2 selects a following pet; -1 and any other value clear it.
				if(MapPetID>=0&&MapPetID<=2) {
					Role.changePet(MapPetID);
				} else {
					Role.changePet(-1);
				}
				}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		} finally {
			try {
				if (dis != null)
					dis.close();
				if (bis != null)
					bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	public static String IMG_TYPE = ".png" ;
	public static Image rectImg, rectrImg;		//	对话边框图
	public void gotoStartMusic()
	{
		// The logo image is no longer needed once the cover starts.
		logoImg = null;
		
		resPak = new ResPak("/res.pak");
		rectrImg = resPak.loadImage("/biankuang2"+IMG_TYPE);
		rectImg = resPak.loadImage("/biankuang"+IMG_TYPE);
		coverImg = (Tool.createImage("/pic/fengmian"+IMG_TYPE));
		Image [] imgs = new Image[4];
		imgs[ 0] = (Tool.createImage("/pic/sg"+IMG_TYPE));
        
        imgs[ 1] = (Tool.createImage("/pic/g_3"+IMG_TYPE));
        imgs[ 2] = (Tool.createImage("/pic/g_4"+IMG_TYPE));
        imgs[ 3] = (Tool.createImage("/pic/g_5"+IMG_TYPE));
        coverAs = ActionSet.createActionSet("/pic/sg.a2", imgs);
		// State 1 is entered only after the cover images and action set are loaded.
		state=1;
	}
	
    Image logoImg;
}
