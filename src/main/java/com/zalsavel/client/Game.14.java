package com.zalsavel.client;

import com.zalsavel.action.ActionSet;
import com.zalsavel.client.data.EquipData;
import com.zalsavel.client.data.ItemData;
import com.zalsavel.client.data.RoleData;
import com.zalsavel.client.data.SkillData;
import com.zalsavel.common.Common;
import com.zalsavel.common.ResPak;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.Tool;
import com.zalsavel.common.styledtext.Style;
import com.zalsavel.common.styledtext.StyledText;
import com.zalsavel.map.DoMap;
import com.zalsavel.script.DoScript;
import com.zalsavel.script.ScriptProcessor;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class Game extends Canvas implements Runnable,ScriptProcessor
{
	boolean broleCover = false;
	boolean BigMapRole = false;
	public static String STR_GET = "获得：\n";
	public static String STR_DEL = "失去：\n";
	public static String STR_MONEY = "银两";
	public static String STR_SKILL_LEARN = "习得技能：\n";
	public static String STR_SKILL_REMOVE = "移除技能：\n";
	public static String STR_LEVEL_UP = "等级提升：";
	public static String STR_GET_EXP = "获得经验：";
	public static final Style STYLE_SHOW_EQUIP_TEXT = new Style(0xffda8e,0x3c1500,(byte)1);
	public static final String[] FLY_ACTION_IMAGE = {"n_fei"};
	//状态
	public static byte state;
	int petRecodrdID = 0;
	public static ActionSet showEquip;
	public int drawEqID;
	public int nameColour;
	public int eqCount;
	public int eqTime;
	ScrollStyledText showEqDes;
	public String showEqName;
	
	public static MapSprite mapPet;
	private String scriptFileRunning;
	public static DoMap map;
	public Vector mapSetPassCells = new Vector();
	static int viewMapX;
	static int viewMapY;
	boolean bBox = false;
	public static RoleData[] roleDatas;
	public Role role;
	public static Vector recordCoord = new Vector();
	public static boolean bShowFollow;
	public boolean bRoleMoveable = true;
	public static Vector roleTeam = new Vector();
	public String curSceneMap;	//当前地图名
	public String curSceneName;	//当前场景描述
	public String curSceneScript;
	public static boolean bXiuWeiOpened;
	public int xiuWeiBakMapX;
	public int xiuWeiBakMapY;
	public byte xiuWeiBakDir;
	public int xiuWeiBakViewMapX;
	public int xiuWeiBakViewMapY;
	public boolean bGetOutXiuWei;
	public boolean bInXiuWei;
	int loadTimes;
	byte screenMoveType;
	int screenMoveVX;
	int screenMoveVY;
	int screenCenterMapX;
	int screenCenterMapY;
	int screenMoveToX;
	int screenMoveToY;
	int screenBackX;
	int screenBackY;
	int screenMoveTimes;
	int screenMoveTotalTime;
	MapSprite npcFocused;
	public static final Style STYLE_SAY = new Style(0xffffff,0,(byte)2);
	int sayLineIndex;
	StyledText sayText;
	int sayTextWidth;
	String sayName;
	int sayID;
	boolean bHeadLeft;
	ActionSet headAs;
	int sayOpenStep;
	boolean bSayBlink;
	int sayBlinkNextTime;
	int sayBlinkTotalTime;
	int sayBlinkTime;
	public ResPak resPak;
	byte preShowEquip;
	Vector enemySet = new Vector();
	Hashtable mapScriptHT = new Hashtable();
	boolean bMapFlyable;
	boolean bMapXiXingAble;
	boolean bEnemyShown;
	boolean bDouQiShown;
	private int rolePreCellX;
	private int rolePreCellY;
	boolean bSceneFlyable;
	boolean bLoadGame;
	byte loadRoleDir;
	int loadRoleMapX;
	int loadRoleMapY;
	int loadViewMapX;
	int loadViewMapY;
	int showSceneNameTimes;
	String[] loadingStrs;
	public static String IMG_TYPE = ".png";
	public static String ACTION_PATH = "/action/";
	
	/**
	 * Resets per-scene state before a map is loaded. Team members and the pet are re-added to the
	 * fresh element list, and state 4 is entered.
	 */
	public void script_loadStart(String mapFile)
	{
		Common.resCache.clear();
		clearScreenEffect();
		clearScrollMsg();
		closeCgText();
		setCgSkip(null);		
		setMapPatrol(null);		
		npcFocused = null;		
		GameWeather.set((byte)0);
		setFightBackColor(0,65);

		curSceneName = mapFile;		
		initMapElement();		
		// The follow trail is cleared, so the followers start again from the leader.
		recordCoord.removeAllElements();
		for(int i=0;i<roleTeam.size();i++)
		{
			Role rl = (Role)roleTeam.elementAt(i);
			// Only followers (index above 0) get their trail index reset and turn to face the
			// leader's direction. The leader keeps its own settings.
			if(i>0)
			{
				rl.recodrdID = 0;
				rl.setDir(role.curDir);
			}
			rl.bDisappear = false;
			addMapElement(rl);
		}
		if(mapPet!=null)
		{
			mapPet.bDisappear = false;
			((MapSprite)mapPet).recodrdID = petRecodrdID;
			addMapElement(mapPet);			
		}
		setFollowState(bShowFollow);
		enemySet.removeAllElements();
		mapScriptHT.clear();
		rolePreCellX = -1;
		rolePreCellY = -1;		
		bMapFlyable = true;
		bMapXiXingAble = true;
		bEnemyShown = true;
		bDouQiShown = true;
		mapSetPassCells.removeAllElements();
		loadTimes = 0;
		Common.clearKeyStates();
		role.initAct();
		curSceneScript = scriptFileRunning;
		// The upper bound passed is the array length, so this is expected to pick a valid hint
		// index.
		String temp = LOADING_HINTS[Tool.getNextRnd(0,LOADING_HINTS.length)];
		loadingStrs = Common.dotFont.getStringArray(temp,300);
		state = 4;
	}
	public void script_loadFinish()
	{
		Common.clearKeyStates();
		if(bLoadGame)
		{
			bLoadGame = false;
			role.setDir(loadRoleDir);
			role.setPos(loadRoleMapX,loadRoleMapY);
			viewMapY = loadViewMapY;
			viewMapX = loadViewMapX;
		}
		if(bGetOutXiuWei)
		{
			bGetOutXiuWei= false;
			role.setDir(xiuWeiBakDir);
			role.setPos(xiuWeiBakMapX,xiuWeiBakMapY);
			viewMapY = xiuWeiBakViewMapX;
			viewMapX = xiuWeiBakViewMapY;
			setFollowState(bShowFollow);
		}
		// The camera is moved only after the role is positioned, so the view follows the final
		// position.
		role.setSwordPos(true);
		role.showSword(false);
		moveMap(role,true);
		
		if(mapPet != null)
		{
			mapPet.setDir(role.curDir);
			mapPet.mapX = role.mapX; 
			// The pet is placed three pixels above the role and faces the same way.
			mapPet.mapY = role.mapY-3;
		}
		showSceneNameTimes = 0;
		refreshSceneElements();
		state = 5;		
	}
	public void script_loadMap(String mFile)
	{
		// The map object is created once and reused by every later load.
		if(map==null)
		{
			map = new DoMap(320,240);
		}				
		if(mFile.equals("100"))
		{//大地图
			// On map "100" the previous follow flag is kept in BigMapRole, and the followers are
			// hidden.
			broleCover = true;
			BigMapRole = bShowFollow;
			
			setFollowState(!broleCover);
		}
		else
		{
			broleCover = false;
			// Outside map "100", followers are shown unless the role is flying.
			if(role.bFly)
			{
				setFollowState(!role.bFly);				
			}
			else
			{
				setFollowState(!broleCover);
			}			
		}
		curSceneMap = mFile;
		map.loadData(mFile,true);		
		scriptPause();
	}
	
	public void setRolePos(int mx,int my,byte idirr)
	{
		role.mapX = mx;
		role.mapY = my;
		// The action is reset before the direction is set, so the new direction applies to the
		// fresh action.
		role.initAct();
		role.setDir(idirr);
	}
	public void setRoleTeamPos(int mx,int my,byte dir)
	{
		for(int i=0;i<roleTeam.size();i++)
		{
			Role rl = (Role)roleTeam.elementAt(i);
			rl.mapX = mx;
			// each team member one pixel above the previous one
			rl.mapY  = my-i; 
			rl.initAct();
			rl.setDir(dir);
		}
	}
	public void setRoleAct(byte act,byte dir,int loopTime)
	{
		role.act(act,true,loopTime);
		role.setDir(dir);		
	}
	public void setRoleMoveable(boolean b)
	{
		bRoleMoveable = b;		
	}
	
	public void script_addNpc(int id,int enID,byte droleAct,int mapX,int mapY,String bitFlag) throws Exception
	{
		if(!addNpc(id,enID,droleAct,mapX,mapY,bitFlag))
		{
			scriptPause();			
		}
	}
		
	public void script_screenMoveTo(int mx,int my,int stepx,int stepy,boolean bSetBackPos)
	{
		// Type 0 pans toward a target point. Type 1 pans for a fixed time. Both wait in state 6
		// with the script paused.
		screenMoveType = 0;
		screenMoveToX = mx;
		screenMoveToY = my;
		screenMoveVX = stepx;
		screenMoveVY = stepy;
		// The current center is saved so script_screenMoveBack can return to it.
		if(bSetBackPos)
		{
			screenBackX = screenCenterMapX;
			screenBackY = screenCenterMapY;
		}
		npcFocused = null;
		state = 6;
		scriptPause();
	}
	public void script_screenMove(int stepx,int stepy,int time,boolean bSetBackPos)
	{
		screenMoveType = 1;
		screenMoveVX = stepx;
		screenMoveVY = stepy;
		screenMoveTotalTime = time;
		screenMoveTimes = 0;
		if(bSetBackPos)
		{
			screenBackX = screenCenterMapX;
			screenBackY = screenCenterMapY;
		}
		npcFocused = null;
		state = 6;
		scriptPause();
	}
	public void script_screenMoveBack(int stepx,int stepy,boolean bSetBackPos)
	{
		screenMoveType = 0;
		// The target is read before the back position is overwritten. With bSetBackPos set, this
		// swaps the two points.
		screenMoveToX = screenBackX;
		screenMoveToY = screenBackY;
		screenMoveVX = stepx;
		screenMoveVY = stepy;
		if(bSetBackPos)
		{
			screenBackX = screenCenterMapX;
			screenBackY = screenCenterMapY;
		}
		npcFocused = null;
		state = 6;
		scriptPause();
	}
	public void script_say(String sayN,String lstr,int id,int headID)
	{
		sayID = id;
		bHeadLeft = false;
		// A headID of 0 keeps the previously loaded head. The sign picks the side, with positive
		// meaning left, and the magnitude picks the files.
		if(headID != 0)
		{
			if(headID>0)
			{
				bHeadLeft = true;
			}
			Image[] imgs = new Image[1];
			int imgid = Math.abs(headID);
			imgs[0] = resPak.loadImage("/head_"+imgid+IMG_TYPE);
			byte[] data = resPak.getBytes("/head_"+imgid+".a2");
			headAs = ActionSet.createActionSet(data,imgs);
		}	
		sayName = sayN;
		sayTextWidth = 300;
		// The width is rounded down to whole characters. With a font width of 14: 300/14 = 21, and
		// 21*14 = 294.
		if(sayTextWidth%Common.dotFont.getWidth()!=0)
		{
			sayTextWidth =( sayTextWidth/Common.dotFont.getWidth())*Common.dotFont.getWidth();
		}			
		if(sayText==null)
		{
			sayText =  new StyledText(lstr,sayTextWidth,Common.dotFont,STYLE_SAY,null);
		}
		else
		{
			sayText.formatText(lstr);
		}
		sayLineIndex = 0;
		bSayBlink = false;
		// The first blink comes after a random delay from Tool.getNextRnd(5,15).
		sayBlinkNextTime = Tool.getNextRnd(5,15);
		sayBlinkTotalTime = 0;
		sayBlinkTime = 0;
		sayOpenStep = Common.dotFont.getWidth();
		updateSayOpenLineTimes();
		state = 7;
		scriptPause();
	}
	
	public void script_showMessage(String msg,byte type,byte style,boolean bLeftKey0,boolean talk)
	{
		showMessage(msg,type,style,bLeftKey0,talk);
		scriptPause();
	}
	public void script_showMessagekey1(String msg,byte type,byte style,boolean bLeftKey0,boolean talk)
	{
		showMessagekey1(msg,type,style,bLeftKey0,talk);
		scriptPause();
	}
	
	public void setScreenPos(int mx,int my,boolean bSetBackPos)
	{
		npcFocused = null;
		if(bSetBackPos)
		{
			screenBackX = screenCenterMapX;
			screenBackY = screenCenterMapY;
		}
		screenCenterMapX = mx;
		screenCenterMapY=  my;
		setViewPosByCenter(screenCenterMapX,screenCenterMapY);		
		map.setViewPosInMap(viewMapX,viewMapY);
	}
	public void setScreenAtNpc(int id,boolean bSetBackPos)
	{		
		MapSprite spr = getNpc(id);
		setScreenAtNpc(spr,bSetBackPos);
	}
	public void setScreenAtNpc(MapSprite spr,boolean bSetBackPos)
	{		
		if(spr!=null)
		{
			 // Centers the screen on the middle of the sprite's foot box rather than on its
			 // corner.
			 setScreenPos(spr.mapX+(spr.footWidth>>1),spr.mapY+(spr.footHeight>>1),bSetBackPos);
		}
	}	
	public void script_sleep(int time)
	{
		// In state 11 the sleep is ignored and the script is not paused.
		if(state == 11)
			return;
		startScreenStay(time);
		scriptPause();
	}
	public void setNpcDir(int id,byte dir)
	{
		MapSprite npc = getNpc(id);
		if(npc!=null)
		{
			npc.setDir(dir);
		}				
	}
	public void setNpcDisappear(int id,boolean bDisap)
	{		
		MapSprite spr = getNpc(id);
		if(spr!=null)
		{
			spr.bDisappear = bDisap;
		}
	}
	public void deleteNpc(int id,boolean bKeepRes)
	{
		MapSprite spr = getNpc(id);
		if(spr !=null)
		{
			// The NPC is only marked as deleted and hidden. With bKeepRes its resources stay
			// loaded for later reuse.
			spr.bDeleted = true;
			spr.bDisappear = true;
			if(!bKeepRes)
			{
				spr.freeRes();
			}
		}
	}
	public void setNpcPos(int id,int mx,int my,byte dir)
	{
		MapSprite spr = getNpc(id);
		if(spr !=null)
		{
			spr.setPos(mx,my);
			spr.setDir(dir);
		}		
	}
	public void setNpcAtRole(int id,byte dir)
	{
		setNpcPos(id,role.mapX,role.mapY,dir);
	}
	public void setNpcAtNpc(int id,int aimNpcID,byte dir)
	{
		MapSprite aimNpc = getNpc(aimNpcID);	
		if(aimNpc!=null)
		{
			setNpcPos(id,aimNpc.mapX,aimNpc.mapY,dir);
		}
	}
	public void setNpcAct(int id,byte act,byte dir,int loopTime)
	{
		MapSprite npc = getNpc(id);
		if(npc != null)
		{
			npc.setDir(dir);
			npc.act(act,true,loopTime);
		}
	}
	// the index packs the action (index / 4) and the direction (index % 4)
	public void npcActIndex(int id,int remoteIndex,int loopTimes)
	{
		// For example, index 9 gives action 2 and direction 1.
		setNpcAct(id,(byte)(remoteIndex/4),(byte)(remoteIndex%4),loopTimes);
	}
	public void npcFaceTo(int sid,int did)
	{
		MapSprite sp = getNpc(sid);
		MapSprite ss = getNpc(did);
		if(sp!=null && ss !=null)
		{
			sp.faceTo(ss);
		}
	}
	public void setFace(int id, byte faceID, int time)
	{
		MapSprite npc = getNpc(id);
		if(npc!=null)
		{
			npc.setFace(faceID,time);			
		}
	}
	public void npcMove(int id,int vx,int vy,int time)
	{
		MapSprite spr = getNpc(id);
		if(spr !=null)
		{
			spr.autoMove(vx,vy,time);
		}
	}
	public void npcMoveTo(int id,int mx,int my,int time)
	{
		MapSprite spr = getNpc(id);
		if(spr !=null)
		{
			spr.autoMoveTo(mx,my,time);
		}
	}
	
	public void script_showTask(int taskID,boolean byOther)
	{
		showTaskAccept(taskID,byOther);
		scriptPause();
	}
	public void script_showChoice(String info,String[] items,boolean cancel) throws Exception
	{
		showChoice(info,items,cancel);
		scriptPause();
	}
	public void script_addMoney(int v,boolean bShow)
	{
		// A zero amount adds nothing and shows nothing.
		if(v==0)
		{
			return;
		}
		addMoney(v);
		if(bShow)
		{
			//显示
			String str;			
			// Losses are shown with their absolute value under the loss heading.
			if(v<0)
			{
				str = STR_DEL+Math.abs(v)+STR_MONEY;
			}
			else
			{
				str = STR_GET+v+STR_MONEY;
			}
			showMessage(str,(byte)0,(byte)0,false);
			// The script pauses for the message only when bBox is false.
			if(!bBox)
			{
				scriptPause();
			}
		}
	}
	
	public void script_addBagItem(int itemID,int n,boolean bShow)
	{
		ItemData data = addBagItem(itemID,n);
		if(bShow)
		{
			//显示
			if(data==null) return;
			String str;			
			if(n<0)
			{
				// The item quality indexes the colour tag table, and </c> closes that colour.
				str = STR_DEL+GameMenu.STR_EQUIP_COLOUR[data.quality]+data.name+" × "+(-n)+"</c>";
			}
			else
			{
				str = STR_GET+GameMenu.STR_EQUIP_COLOUR[data.quality]+data.name+" × "+n+"</c>";;
			}
			showMessage(str,(byte)0,(byte)0,false);
			if(!bBox)
			{
				scriptPause();
			}
		}
		
	}
	public void script_showEquip(int equipID,int drawID,int x)
	{
		gotoShowEquip(x);
		int sw = 128;
		int sh = 59;
		int ih = Common.dotFont.getHeight()+2;
		EquipData eqd = addBagEquip(equipID,drawID);
		Equip ep = new Equip(eqd);	

		nameColour = eqd.quality;
		showEqName = eqd.name;

		// The level requirement label is chosen by level/10. For example, level 35 uses entry 3.
		showEqDes = new ScrollStyledText(GameMenu.STR_EQUIP_COLOUR[nameColour]+"（套装）（需"+GameMenu.sTR_EQUIP_LV[ep.data.level/10]+"）"+" </c>\n"+ep.toNature(),sw,Common.dotFont,STYLE_SHOW_EQUIP_TEXT,(byte)1);
		showEqDes.setScrollParam(sh,ih,1);	
		// The state to return to is recorded only when not already showing an equip. Otherwise a
		// second showing would record 37 and could never leave it.
		if(state != 37)
		{
			preShowEquip = state;
		}
		state = 37;		
		scriptPause();
	}
	public void gotoShowEquip(int drawID)
	{	
		String[] strs ={"shenqi","y"};
		showEquip = createActionSet(ACTION_PATH,"shenqi",strs);	
		drawEqID = drawID;	
		eqTime = 0;	
		// drawID must be a valid action index in the loaded set. Its frame count drives the
		// display length.
		eqCount = showEquip.actionDatas[drawID].frameNum;		
	}	
	public void gotoXiuWei()
	{
		if(bXiuWeiOpened)
		{
			if(!bInXiuWei)
			{	
					try {
						if(DoScript.getVar("fly") == 0)
						{
							setRoleFly(false);
						}
						else
						{
							setRoleFly(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					gotoXiuWei("135");				
			}
			else
			{
				getOutXiuWei();
			}
		}
		else 
		{
			//剧情未开启
			showMessage("剧情未开启",(byte)0,(byte)0,false);
		}
	}
	public void script_addBagEquip(int equipID,int n,boolean bShow)
	{	
		EquipData eqd = addBagEquip(equipID,n);
		if(bShow)
		{
			//显示
			if(eqd==null) return;
			String str;			
			if(n<0)
			{
				str = STR_DEL+GameMenu.STR_EQUIP_COLOUR[eqd.quality]+eqd.name+"  × "+(-n)+"</c>";
			}
			else
			{
				str = STR_GET+GameMenu.STR_EQUIP_COLOUR[eqd.quality]+eqd.name+"  × "+n+"</c>";
			}
			showMessage(str,(byte)0,(byte)0,false);
			if(!bBox)
			{
				scriptPause();
			}
		}
	}
	public void script_addSkill(int roleID,int skillID,boolean bShow)
	{
		Role rl = getRole(roleID);
		if(rl==null)
		{
			return;
		}
		SkillData data = getSkillData(skillID);
		// The skill is added only when its data is found.
		if(data!=null)
		{
			rl.addSkill(data);
		}
		if(bShow)
		{
			showMessage(rl.data.name+STR_SKILL_LEARN+data.name,(byte)0,(byte)0,false);
			scriptPause();
		}
	}
	public void script_removeSkill(int roleID,int skillID,boolean bShow)
	{
		Role rl = getRole(roleID);
		if(rl==null)
		{
			return;
		}
		SkillData data = getSkillData(skillID);
		if(data!=null)
		{
			rl.removeSkill(data);
		}
		if(bShow)
		{
			showMessage(rl.data.name+STR_SKILL_REMOVE+data.name,(byte)0,(byte)0,false);
			scriptPause();
		}
	}		
	public void script_addLevel(int roleID,int n,boolean bShow,boolean effact)
	{
		Role rl = getRole(roleID);
		if(rl==null)
		{
			return;
		}
		rl.addLevel(n,effact);
		if(bShow)
		{
			showMessage(rl.data.name+STR_LEVEL_UP+n,(byte)0,(byte)0,false);
			scriptPause();
		}
	}
	public void script_addExp(int roleID,int exp,boolean bShow)
	{
		Role rl = getRole(roleID);
		if(rl==null)
		{
			return;
		}
		rl.addExp(exp);	
		// After gaining experience, pending levels are applied first, then new skills are learned
		// and status is refilled.
		if(rl.bLevelUp()){
			rl.addLevel(rl.getLevelNum(),false);
			rl.getLvLearnSkill(); 
			rl.checkSkillToLearn();
			rl.fullStatus();
		}	
		if(bShow){			
			showMessage(rl.data.name+STR_GET_EXP+exp,(byte)0,(byte)0,false);
			scriptPause();
		}
	}
	public void setLevel(int roleID,int level){
		Role rl = getRole(roleID);
		if(rl==null)
		{
			return;
		}
		// The role data is reset before the level is set, so the new level is built from base
		// values.
		rl.initData();
		rl.setLevel(level);
		rl.checkSkillToLearn();
	}
	
	public void script_setCanFly(boolean theBoolean) {
		bSceneFlyable = theBoolean;
	}
	
	public void setRoleFly(boolean theBool)
	{
		
					try {
						if(theBool)
						{//打开飞行
							role.freeRes();
							String actionFile = "n_fei";
							String[] imageFiles = FLY_ACTION_IMAGE;
							role.loadRes(actionFile,imageFiles);
							role.initAct();
							role.showSword(false);
							// While flying, map blocking is ignored and followers are hidden.
							role.bCheckMapBlock = false;
							role.bFly = true;
							DoScript.setVar("fly",1);										
							setFollowState(false);
							
						}
						else
						{
							role.freeRes();
							role.loadRes(roleDatas[0].actionFile,roleDatas[0].imageFiles);
							role.initAct();
							role.showSword(true);
							role.bCheckMapBlock = true;	
							role.bFly = false;
							DoScript.setVar("fly",0);							
							
							// On landing, followers come back except on map "100".
							if(broleCover)
							{
								setFollowState(false);
							}
							else
							{
								setFollowState(true);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
		
	}
}
