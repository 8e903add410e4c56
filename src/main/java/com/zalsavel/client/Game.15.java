package com.zalsavel.client;
import com.zalsavel.script.DoScript;
import com.zalsavel.script.ScriptProcessor;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

//游戏类
public class Game extends Canvas implements Runnable,ScriptProcessor
{
	public boolean bScriptToMenu;			//脚本转游戏菜单

	/**
	 * Set to 8 by script_gotoShop and script_gotoMenu.
	 */
	public static byte state;				//当前游戏状态
	/**
	 * Holds the state that was current when state was switched to 8.
	 */
	public static byte preGameMenuState;	//进入游戏菜单前的状态

	public static MapSprite mapPet; 		//地图宠物精灵
	static int viewMapX, viewMapY;	//可视区的起始地图坐标

	/**
	 * Filled by command 117.
	 */
	int[] displayNpcIDs;			//只显示的npc编号，null时全部显示

	public Role role;				//主角
	public static Bag bag;			//背包

	//剧情中可否飞行
	boolean bMapFlyable;
	boolean bMapXiXingAble;
	boolean bEnemyShown;
	boolean bDouQiShown;

	//剧情中是否有修为标志
	public static boolean bXiuWeiOpened;


	/**
	 * Kept in step with mapPatrolScript by setMapPatrol.
	 */
	boolean bMapPatrol;			//是否有地图巡逻脚本
	String mapPatrolScript;

	//主角队伍管理
	public static Vector roleTeam = new Vector();
	public static boolean bShowFollow;			//是否显示跟随状态


	public static boolean bBuyMust; 	//是否已购买过必须物品

	public String curSceneScript; //子剧情之前的脚本


	boolean bKeyLocked;

	public static GameMenu gameMenu;

	//设置队伍跟随显示状态
	public void setFollowState( boolean bOpen )
	{
		bShowFollow = bOpen;
		if( bOpen )
		{
			// Index 0 is skipped. Every later team member is put on the main role's tile, so
			// followers start stacked on it.
			for( int i=1; i<roleTeam.size(); i++ )
			{
				Role rl = (Role)roleTeam.elementAt( i );
				rl.mapX = role.mapX;
				rl.mapY = role.mapY;
			}
			// Opening always calls script_setRoleDisappear(true). Closing calls it with false only
			// when state is not 8, the state the shop and script menu switch to.
			script_setRoleDisappear( true );
		}
		else if( state != 8 )
			script_setRoleDisappear( false );
	}

	//将所有人满血
	public void fullRoleAll()
	{
		// Restores every team member, including index 0.
		for( int i=0; i<roleTeam.size(); i++ )
		{
			Role rl = (Role)roleTeam.elementAt( i );
			rl.fullStatus();
		}
	}
	public void setMapPatrol( String script )
	{
		// A null script turns patrol off. Any other string, even an empty one, turns it on. The
		// flag and the script are always set together.
		if( script == null )
			bMapPatrol = false;
		else bMapPatrol = true;
		mapPatrolScript = script;
	}


	public void script_gotoShop( byte id )
	{
		gameMenu.initShop( id, false );
		// The current state must be saved before it becomes 8, or the state to return to is lost.
		preGameMenuState = state;
		state = 8;
		scriptPause();
	}
	public void script_gotoMenu( byte id )
	{
		// Set on this path but not in script_gotoShop.
		bScriptToMenu = true;
		gameMenu.initGameMenu( id );
		// Same order as in script_gotoShop: save the state first, then switch to 8.
		preGameMenuState = state;
		state = 8;
		scriptPause();
	}
	public void script_gotoBuyMust() throws Exception
	{
		// An exception from gotoSmsUI propagates out of call() and skips scriptPause.
		gotoSmsUI( (byte) 0 );
		scriptPause();
	}

	public void setXiuWeiOpen( boolean bOpened )
	{
		bXiuWeiOpened = bOpened;
	}

	public static byte flyStatus;

	public void setFlyStatus( byte status )
	{
		flyStatus = status;
	}

	/**
	 * Position, direction, view and scene script saved on entering XiuWei. Only the scene script
	 * is replayed on leaving.
	 */
	public String xiuWeiBakSceneScript;
	public int xiuWeiBakMapX, xiuWeiBakMapY;
	public byte xiuWeiBakDir;
	public int xiuWeiBakViewMapX, xiuWeiBakViewMapY;

	public void gotoXiuWei( String str )
	{
		// Every backup is taken before script_call, because the called script may move the role or
		// view or replace curSceneScript.
		xiuWeiBakSceneScript = curSceneScript;
		xiuWeiBakMapX = role.mapX;
		xiuWeiBakMapY = role.mapY;
		xiuWeiBakDir = role.curDir;
		xiuWeiBakViewMapX = viewMapX;
		xiuWeiBakViewMapY = viewMapY;
		// Set before the call, so code that runs while the XiuWei script is active already sees
		// it. cycleMapPet hides the map pet while it is true.
		bInXiuWei = true;
		script_call( str );
	}


	public boolean bGetOutXiuWei;
	public boolean bInXiuWei;
	public void getOutXiuWei()
	{
		// Leaving re-runs the scene script saved by gotoXiuWei. bGetOutXiuWei is only set here,
		// never cleared.
		bInXiuWei = false;
		bGetOutXiuWei = true;
		script_call( xiuWeiBakSceneScript );
		try
		{
			// The fly state is read from script var "fly" after the scene script has run. 0 means
			// not flying and any other value means flying. A failure here is only printed, and the
			// return to the scene still stands.
			int flyval = DoScript.getVar( "fly" );
			if( flyval == 0 )
				setRoleFly( false );
			else setRoleFly( true );
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}

	public void cycleMapPet()
	{
		if( mapPet == null ) return;
		if( bInXiuWei )
		{
			// The pet is hidden only while in XiuWei. Nothing here makes it visible again after
			// leaving.
			if( !mapPet.bDisappear )
				mapPet.bDisappear = true;
		}
	}

	private byte getDir( String str )
	{
		if( str == null ) return -1;
		// Matching is case-insensitive and returns 0 to 7.
		str = str.toLowerCase();
		if( str.compareTo( "u" ) == 0 ) return 0;
		else if( str.compareTo( "d" ) == 0 ) return 1;
		else if( str.compareTo( "l" ) == 0 ) return 2;
		else if( str.compareTo( "r" ) == 0 ) return 3;
		else if( str.compareTo( "ru" ) == 0 ) return 4;
		else if( str.compareTo( "rd" ) == 0 ) return 5;
		else if( str.compareTo( "ld" ) == 0 ) return 6;
		else if( str.compareTo( "lu" ) == 0 ) return 7;
		// Null or any other text gives -1. Only "ru", "rd", "ld", "lu" are accepted as diagonals,
		// so "ur" gives -1.
		return -1;
	}


	/**
	 * Dispatches one script command by its ID (32 to 148) and reads the arguments by position from
	 * params. It always returns 0, so commands that produce a value store it in the script
	 * variable "lastvalue" instead.
	 */
	public int call( String[] params, int methodID ) throws Exception
	{
		// Direction strings go through getDir, so an unknown or missing direction reaches the
		// callee as -1, unchecked.
		switch( methodID )
		{
			case 32:
				script_call( DoScript.getStrParam( params, 0 ) );
				break;
			case 33:
				script_loadStart( DoScript.getStrParam( params, 0 ) );
				break;
			case 34:
				script_loadFinish();
				break;
			case 35:
				script_loadMap( DoScript.getStrParam( params, 0 ) );
				break;
			case 36:
				setRolePos( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  getDir( DoScript.getStrParam( params, 2 ) ) );
				break;
			case 37:
				role.setDir( getDir( DoScript.getStrParam( params, 0 ) ) );
				break;
			case 38:
				script_addNpc( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  getDir( DoScript.getStrParam( params, 2 ) ),
					  DoScript.getIntParam( params, 3 ),
					  DoScript.getIntParam( params, 4 ),
					  DoScript.getStrParam( params, 5 ) );
				break;
			case 39:
				script_screenMoveTo( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ),
					  DoScript.getIntParam( params, 3 ),
					  DoScript.getBoolParam( params, 4 ) );
				break;
			case 40:
				script_screenMoveBack( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getBoolParam( params, 2 ) );
				break;
			case 41:
				setScreenPos( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getBoolParam( params, 2 ) );
				break;
			case 42:
				script_sleep( DoScript.getIntParam( params, 0 ) );
				break;
			case 43:
				script_screenMove( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ),
					  DoScript.getBoolParam( params, 3 ) );
				break;
			case 44:
				screenVibrate( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  ( byte ) DoScript.getIntParam( params, 2 ) );
				break;
			case 45:
				bKeyLocked = DoScript.getBoolParam( params, 0 );
				break;
			case 46:
				script_say( DoScript.getStrParam( params, 0 ),
					  DoScript.getStrParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ),
					  DoScript.getIntParam( params, 3 ) );
				break;
			case 47:
				setMapScript( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getStrParam( params, 2 ) );
				break;
			case 48:
				npcMove( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ),
					  DoScript.getIntParam( params, 3 ) );
				break;
			case 49:
				setNpcDir( DoScript.getIntParam( params, 0 ),
					  getDir( DoScript.getStrParam( params, 1 ) ) );
				break;
			case 50:
				setNpcPos( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ),
					  getDir( DoScript.getStrParam( params, 3 ) ) );
				break;
			case 51:
				setNpcScript( DoScript.getIntParam( params, 0 ),
					  DoScript.getStrParam( params, 1 ) );
				break;
			case 52:
				// The script flag is negated before it is passed, because the script's value is
				// the opposite of the disappear flag setNpcDisappear takes.
				setNpcDisappear( DoScript.getIntParam( params, 0 ),
					  !DoScript.getBoolParam( params, 1 ) );
				break;
			case 53:
				setNpcAct( DoScript.getIntParam( params, 0 ),
					  ( byte ) DoScript.getIntParam( params, 1 ),
					  getDir( DoScript.getStrParam( params, 2 ) ),
					  DoScript.getIntParam( params, 3 ) );
				break;
			case 54:
				npcActIndex( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ) );
				break;
			case 55:
				npcFaceTo( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ) );
				break;
			case 56:
				focusNpc( DoScript.getIntParam( params, 0 ),
					  DoScript.getBoolParam( params, 1 ),
					  DoScript.getBoolParam( params, 2 ) );
				break;
			case 57:
				setFace( DoScript.getIntParam( params, 0 ),
					  ( byte ) DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ) );
				break;
			case 58:
				// Layout: text, close flag, count n, then n option strings at params 3 to 3+n-1.
				// For example n = 2 reads params 3 and 4. A negative count makes the array
				// allocation throw.
				String info = DoScript.getStrParam( params, 0 );
				boolean bClose = DoScript.getBoolParam( params, 1 );
				int optionNum = DoScript.getIntParam( params, 2 );
				String options[] = new String[ optionNum ];
				for( int i = 0; i < options.length; i++ )
				{
					options[ i ] = DoScript.getStrParam( params, 3 + i );
				}
				script_showChoice( info, options, bClose );
				break;
			case 59:
				setScreenAtNpc( DoScript.getIntParam( params, 0 ),
					  DoScript.getBoolParam( params, 1 ) );
				break;
			case 60:
				screenFill( DoScript.getIntParam( params, 0, 0x10 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getBoolParam( params, 2 ) );
				break;
			case 61:
				npcMoveTo( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ),
					  DoScript.getIntParam( params, 3 ) );
				break;
			case 62:
				screenFlash( DoScript.getIntParam( params, 0, 0x10 ),
					  DoScript.getIntParam( params, 1, 0x10 ),
					  DoScript.getIntParam( params, 2 ),
					  DoScript.getIntParam( params, 3 ) );
				break;
			case 63:
				screenCut( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ),
					  ( byte ) DoScript.getIntParam( params, 3 ),
					  ( byte ) DoScript.getIntParam( params, 4 ) );
				break;
			case 64:
				screenOpen( DoScript.getIntParam( params, 0 ) );
				break;
			case 65:
				script_showMessage( DoScript.getStrParam( params, 0 ),
					  ( byte ) DoScript.getIntParam( params, 1 ),
					  ( byte ) DoScript.getIntParam( params, 2 ),
					  DoScript.getBoolParam( params, 3 ),
					  DoScript.getBoolParam( params, 4 ) );
				break;
			case 66:
				// The count goes to "lastvalue" for the script to test, not to the return value.
				DoScript.setVar( "lastvalue", getEquipNum( DoScript.getIntParam( params, 0 ) ) );
				break;
			case 67:
				DoScript.setVar( "lastvalue", getItemNum( DoScript.getIntParam( params, 0 ) ) );
				break;
			case 68:
				addRole( DoScript.getIntParam( params, 0 ) );
				break;
			case 69:
				removeRole( DoScript.getIntParam( params, 0 ), DoScript.getIntParam( params, 1 ) );
				break;
			case 70:
				script_addMoney( DoScript.getIntParam( params, 0 ), DoScript.getBoolParam( params, 1 ) );
				break;
			case 71:
				script_addBagEquip( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getBoolParam( params, 2 ) );
				break;
			case 72:
				script_addBagItem( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getBoolParam( params, 2 ) );
				break;
			case 73:
				script_addSkill( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getBoolParam( params, 2 ) );
				break;
			case 74:
				script_removeSkill( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getBoolParam( params, 2 ) );
				break;
			case 75:
				script_addLevel( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getBoolParam( params, 2 ),
					  DoScript.getBoolParam( params, 3 ) );
				break;
			case 76:
				script_addExp( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getBoolParam( params, 2 ) );
				break;
			case 77:
				setRoleFly( DoScript.getBoolParam( params, 0 ) );
				break;
			case 78:
				fullRoleAll();
				break;
			case 79:
				script_gotoFight( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ),
					  DoScript.getIntParam( params, 3 ),
					  DoScript.getStrParam( params, 4 ),
					  DoScript.getBoolParam( params, 5 ),
					  DoScript.getIntParam( params, 6 ),
					  DoScript.getBoolParam( params, 7 ) );
				break;
			case 80:
				setNpcMove( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ) );
				break;
			case 81:
				addEnemy( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ) );
				break;
			case 82:
				setMapScripts( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ),
					  DoScript.getIntParam( params, 3 ),
					  DoScript.getStrParam( params, 4 ) );
				break;
			case 83:
				bMapFlyable = DoScript.getBoolParam( params, 0 );
				break;
			case 84:
				script_showTask( DoScript.getIntParam( params, 0 ), DoScript.getBoolParam( params, 1 ) );
				break;
			case 85:
				script_addTask( DoScript.getIntParam( params, 0 ), DoScript.getBoolParam( params, 1 ) );
				break;
			case 86:
				doneTask( DoScript.getIntParam( params, 0 ) );
				break;
			case 87:
				script_finishTask( DoScript.getIntParam( params, 0 ), DoScript.getBoolParam( params, 1 ) );
				break;
			case 88:
				removeTask( DoScript.getIntParam( params, 0 ) );
				break;
			case 89:
				DoScript.setVar( "lastvalue", getTaskStatus( DoScript.getIntParam( params, 0 ) ) );
				break;
			case 90:
				DoScript.setVar( "lastvalue", bag.money );
				break;
			case 91:
				DoScript.setVar( "lastvalue", getRoleLevel( DoScript.getIntParam( params, 0 ) ) );
				break;
			case 92:
				showCgText( DoScript.getStrParam( params, 0 ),
					  ( byte ) DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ),
					  ( byte ) DoScript.getIntParam( params, 3 ) );
				break;
			case 93:
				setCgTextBack( DoScript.getIntParam( params, 0 ), DoScript.getIntParam( params, 1 ) );
				break;
			case 94:
				closeCgText();
				break;
			case 95:
				setCgSkip( DoScript.getStrParam( params, 0 ) );
				break;
			case 96:
				script_showImage( DoScript.getStrParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  getDir( DoScript.getStrParam( params, 2 ) ) );
				break;
			case 97:
				setMapPass( DoScript.getIntParam( params, 0 ), DoScript.getIntParam( params, 1 ),
					  DoScript.getBoolParam( params, 2 ) );
				break;
			case 98:
				setMapPatrol( DoScript.getStrParam( params, 0 ) );
				break;
			case 99:
				setLevel( DoScript.getIntParam( params, 0 ), DoScript.getIntParam( params, 1 ) );
				break;
			case 101:
				GameWeather.set( ( byte ) DoScript.getIntParam( params, 0 ) );
				break;
			case 103:
				setNpcAtNpc( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  getDir( DoScript.getStrParam( params, 2 ) ) );
				break;
			//这些命令不做处理
			case 100:
			case 102:
			case 104:
			case 106:
			case 107:
				// These IDs end here rather than at default, so scripts that use them run on
				// without an exception.
				break;
			case 105:
				role.showSword( DoScript.getBoolParam( params, 0 ) );
				break;
			case 108:
				gotoUploadScore();
				break;
			case 109:
				script_gotoShop( ( byte ) DoScript.getIntParam( params, 0 ) );
				break;
			case 110:
				script_gotoBuyMust();
				break;
			case 111:
				// The flag is returned to the script as 1 or 0.
				if( bBuyMust )
					DoScript.setVar( "lastvalue", 1 );
				else DoScript.setVar( "lastvalue", 0 );
				break;
			case 112:
				bMapXiXingAble = DoScript.getBoolParam( params, 0 );
				break;
			case 113:
				setMapPasses( DoScript.getIntParam( params, 0 ), DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ), DoScript.getIntParam( params, 3 ),
					  DoScript.getBoolParam( params, 4 ) );
				break;
			case 114:
				bEnemyShown = DoScript.getBoolParam( params, 0 );
				break;
			case 115:
				gotoXiuWei( DoScript.getStrParam( params, 0 ) );
				break;
			case 116:
				getOutXiuWei();
				break;
			case 117:
				//显示部分npc，其他都隐藏
				displayNpcIDs = null;
				// The list is cleared first, so a count of 0 or less leaves it null and all NPCs
				// are shown again. For example a count of 3 reads IDs from params 1, 2 and 3.
				int num = DoScript.getIntParam( params, 0 );
				if( num > 0 )
				{
					displayNpcIDs = new int[ num ];
					for( int i = 0; i < num; i++ )
						displayNpcIDs[ i ] = DoScript.getIntParam( params, i + 1 );
				}
				break;
			case 118:
				setFightBackColor( DoScript.getIntParam( params, 0, 0x10 ), DoScript.getIntParam( params, 1 ) );
				break;
			case 119:
				startMusic( DoScript.getStrParam( params, 0 ) );
				break;
			case 120:
				script_gotoMenu( ( byte ) DoScript.getIntParam( params, 0 ) );
				break;
			case 121:
				setRoleEquip( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ) );
				break;
			case 122:
				removeRoleEquip( DoScript.getIntParam( params, 0 ), DoScript.getIntParam( params, 1 ) );
				break;
			case 123:
				setXiuWeiOpen( DoScript.getBoolParam( params, 0 ) );
				break;
			case 124:
				setFlyStatus( ( byte ) DoScript.getIntParam( params, 0 ) );
				break;
			case 125:
				setRoleName( DoScript.getIntParam( params, 0 ),
					  DoScript.getStrParam( params, 1 ) );
				break;
			case 126:
				script_addYuanShen( DoScript.getIntParam( params, 0 ) );
				break;
			case 127:
				script_addSpiritNature( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getBoolParam( params, 2 ) );
				break;
			case 128:
				script_showEquip( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ) );
				break;
			case 129:
				deleteNpc( DoScript.getIntParam( params, 0 ), DoScript.getBoolParam( params, 1 ) );
				break;
			case 130:
				screenFillEx( DoScript.getIntParam( params, 0, 0x10 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ),
					  DoScript.getIntParam( params, 3 ) );
				break;
			case 131:
				script_setRoleDisappear( DoScript.getBoolParam( params, 0 ) );
				break;
			case 132:
				script_addFightMessage( DoScript.getStrParam( params, 0 ),
					  DoScript.getStrParam( params, 1 ) );
				break;
			case 133:
				script_shineImage( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ) );
				break;
			case 134:
				setRoleTeamPos( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  getDir( DoScript.getStrParam( params, 2 ) ) );
				break;
			case 135:
				script_addFire( DoScript.getIntParam( params, 0 ) );
				break;
			case 136:
				script_showCgFont( DoScript.getStrParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ),
					  DoScript.getIntParam( params, 3 ),
					  DoScript.getIntParam( params, 4 ),
					  DoScript.getIntParam( params, 5 ),
					  DoScript.getIntParam( params, 6 ) );
				break;
			case 137:
				setCfParam( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2, 0x10 ),
					  DoScript.getIntParam( params, 3, 0x10 ),
					  DoScript.getBoolParam( params, 4 ),
					  DoScript.getBoolParam( params, 5 ) );
				break;
			case 138:
				script_showRareEquip( DoScript.getIntParam( params, 0 ) );
				break;
			case 139:
				script_addRareEquipExp( DoScript.getIntParam( params, 1 ) );
				break;
			case 140:
				script_setRareEquipLevel( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ) );
				break;
			case 141:
				script_changeRareEquip( DoScript.getIntParam( params, 0 ) );
				break;
			case 142:
				script_changeRole( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ) );
				break;
			case 143:
				script_gotoFight2( DoScript.getIntParam( params, 0 ),
					  DoScript.getIntParam( params, 1 ),
					  DoScript.getIntParam( params, 2 ),
					  DoScript.getIntParam( params, 3 ),
					  DoScript.getStrParam( params, 4 ),
					  DoScript.getStrParam( params, 5 ),
					  DoScript.getBoolParam( params, 6 ),
					  DoScript.getIntParam( params, 7 ) );
				break;
			case 144:
				bDouQiShown = DoScript.getBoolParam( params, 0 );
				break;
			case 145:
				gotoMustLianTi();
				break;
			case 146:
				DoScript.setVar( "lastvalue", bag.yuanShen );
				break;
			case 147:
				script_startVS( DoScript.getIntParam( params, 0 ),
					  DoScript.getBoolParam( params, 1 ),
					  DoScript.getStrParam( params, 2 ),
					  DoScript.getIntParam( params, 3 ),
					  DoScript.getIntParam( params, 4 ),
					  DoScript.getStrParam( params, 5 ),
					  DoScript.getIntParam( params, 6 ),
					  DoScript.getIntParam( params, 7 ),
					  DoScript.getStrParam( params, 8 ),
					  DoScript.getIntParam( params, 9 ),
					  DoScript.getIntParam( params, 10 ),
					  DoScript.getStrParam( params, 11 ),
					  DoScript.getIntParam( params, 12 ),
					  DoScript.getIntParam( params, 13 ),
					  DoScript.getBoolParam( params, 14 ) );
				break;
			case 148:
				script_showMessagekey1( DoScript.getStrParam( params, 0 ),
					  ( byte ) DoScript.getIntParam( params, 1 ),
					  ( byte ) DoScript.getIntParam( params, 2 ),
					  DoScript.getBoolParam( params, 3 ),
					  DoScript.getBoolParam( params, 4 ) );
				break;
			default:
				// An unlisted ID throws with the ID in hex, e.g. 149 gives "No Method..0x95".
				throw new Exception( "No Method..0x" + Integer.toHexString( methodID ) );
		}
		return 0;
	}




}
