package com.zalsavel.client;

import com.zalsavel.client.data.BoxData;
import com.zalsavel.client.data.TaskData;
import com.zalsavel.common.Common;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.XList;
import com.zalsavel.fight2.Fight2;
import com.zalsavel.map.DoMap;
import com.zalsavel.script.ScriptProcessor;
import com.qq.sms.QQSMS;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public class Game extends Canvas implements Runnable, ScriptProcessor { 
	public static MapSprite sprite_DouQi=null;//地图上的斗气
	public static MapSprite sprite_Animal=null;
    int dqX=0;
    int dqY=0;
    
    public static int nowAddDouQi=0;//用于存储当前地图加的斗气数值
    int boxId=100;
    
    public static byte state;
	
	int petRecodrdID=0;
	public static MapSprite mapPet=null;
	private byte scriptContinueGameState;
	public static Game instance;
    public static DoMap map;            //当前地图
    
    static int viewMapX, viewMapY;      //地图观察窗口
    
	boolean bBox=false;
	public static BoxData[] boxData;
	public static boolean[] boxOpen;//存储宝箱的开启情况
	public static boolean[] shiTouOpen;//存储宝箱的开启情况
	public static boolean[] DouQiOpen;
	
	public int StActId = -1;
	public int nowBoxId= -1;//当前宝箱id 识图
	boolean drawBox = false;
	public MapSprite sprBox;   //当前宝箱
	public Role role;
	public static Bag bag;
	public static Vector recordCoord = new Vector();		//角色行走轨迹路径
    public boolean bRoleMoveable = true;            //主角可移动
    public static Vector roleTeam = new Vector();           //队伍
    public static Vector mapDouQiGrain = new Vector();
    public static Vector elementInScreen = new Vector();
	
	public static byte flyStatus;	//御珠飞行状态，0不可购买，1免费，2收费
	
	int screenCenterMapX, screenCenterMapY; 
    MapSprite npcFocused;
    
    String phaseStr=null;
    int refineIndex=0;
    private int rolePreCellX, rolePreCellY;		//判定角色位置，位置有变化再刷新剧情
    boolean bMapFlyable;

	public static boolean bBuyMust;
	public static boolean bBuyFly;
	public static boolean bDouQiReduce=false;
	int DQLTnum = 0;//斗气炼体的指示
	public static int DQLTagile = 0;
	int DQLTshowNum= 0;
	
    TaskData taskShowing;
    ScrollStyledText taskInfoST;
    XList taskAcceptList;
    
	/**
	 * Focus index 0 means accept. The game state is saved into scriptContinueGameState and
	 * switched to 5 before the script continues.
	 */
	public void taskHandleKey() {
	
		if (taskAcceptList != null)
			taskAcceptList.handleKey();
		if (isOkPressed() || Common.isKeyPressed(9, true)) {
			if (taskAcceptList.getFocusIndex() == 0) {
				addTask(taskShowing);
			}
			
			
			taskInfoST = null;
			taskAcceptList = null;
			taskShowing = null;
			
			scriptContinueGameState = state;
			state = 5;
			
			scriptContinue();
		}
		
	}

	//收到点击确认按钮时，取得正在与字有交互的角色
    public MapSprite getSpriteTalkTo() {
        for (int i = 0; i < elementInScreen.size(); i++) {
            MapElement me = (MapElement) elementInScreen.elementAt(i);
            if (me.type==1 || me.type==7) {
                MapSprite spr = (MapSprite) me;
                if (!spr.bDisappear && role.isInTalkRangeOf(spr))
                    return spr;
            }
        }
        return null;
    }
	
	boolean bAdd = false;
	
	Grain grain;
	
	private QQSMS qqSms;
	private String sendCode;
	private String sendDest;
	private int feeMode;
	private String freeCode;
	private String freeDest;
	private String term;
	private String channelFirst;
	private String channelSecond;
	private String interChannel;
	private String QQ;
    
    public MapSprite getMapDouQi() {
        for (int i = 0; i < elementInScreen.size(); i++) {
            MapElement me = (MapElement) elementInScreen.elementAt(i);
            if (me.type==6) {
                MapSprite spr = (MapSprite) me;
                if(spr.data.type==60 && !spr.bDisappear && role.isInDouQiOf(spr))
                return spr;
            }
        }
        return null;
    }
    
    public MapSprite getMapAnimal() {
        for (int i = 0; i < elementInScreen.size(); i++) {
            MapElement me = (MapElement) elementInScreen.elementAt(i);
            if (me.type==9) {
                MapSprite spr = (MapSprite) me;
                if(spr.data.type==90&&!spr.bDisappear && role.isInAnimalOf(spr))
                return spr;
            }
        }
        return null;
    }
    
    //在地图界面收到确认键时，如果按上下左右键去改变方向，否则调用剧情或战斗
   public void roleHandleKeyMap() {
		if (role.actState == 0) {
            boolean bRun=false;
			if (isUpPressed()) {
                role.setDir((byte) 0);
                bRun=true;
            } else if (isDownPressed()) {
                role.setDir((byte) 1);
                bRun=true;
            } else if (isLeftPressed()) {
                role.setDir((byte) 2);
                bRun=true;
                
            } else if (isRightPressed()) {
            	bRun=true;
                role.setDir((byte) 3);
            }
            if(bRun)
            {
                role.act((byte) 1);
                if(!role.bFly && !role.bShowSword)
                {
                	role.showSword(true);
                }
            }
            
            if (isOkPressed())
			{
				if (role.actID == 0)
				{
					MapSprite spr = getSpriteTalkTo();
					if (spr != null && (spr.actState == 0 || spr.actState == 2))
					{
						// OpenBox stores the sprite in sprBox. Boxes with sortID boxId give their
						// reward at once and are recorded in boxOpen by DQ_ID. Other boxes play
						// act 4 and finish in cycleBox.
						if(OpenBox(spr)){
							if(spr.sortID==boxId)
							{
								getBoxReward(sprBox.DQ_ID);
								bBox =true;
								boxOpen[sprBox.DQ_ID]=true;
								deletMapBox(sprBox);
								bBox=false;
								scriptFinish();
							}else{
							npcActIndex( sprBox.ID, 4, 0);
							drawBox=true;
							}
						}
						else
						{
							role.faceTo(spr);
			                if (spr.script != null)
			                {
			                	spr.sayTo(role);
			                	script_call(spr.script);
			                }
						}
					}
				}
			}
            else if(Common.isKeyPressed(12, true)) {
            	if(role.bFly)
            	{
                    boolean bLand=true;
                    int footX = role.mapX;
                    int footY = role.mapY;
                    int msx = footX/map.cellWidth;
                    int msy = footY/map.cellHeight;
                    int mex = (footX+role.footWidth)/map.cellWidth;
                    int mey = (footY+role.footHeight)/map.cellHeight;
                    int i,j;
                    // Landing is allowed only if every cell under the foot rectangle can be
                    // passed. The break leaves only the inner loop, but bLand stays false once it
                    // has been cleared.
                    for(i=msx;i<=mex;i++)
                    {
                        for(j=msy;j<=mey;j++)
                        {
                            if(!map.canCellPass(i, j))
                            {
                                bLand=false;
                                break;
                            }
                        }
                    }
                    if(bLand)
                    {
                		setRoleFly(false);
                    }
                    else
                    {
                    	addScrollMsg("此处不能降落");
                    }
            	}
            	else
            	{
                	// flyStatus 0 means flight cannot be bought, 1 means it is free, and 2 means
                	// it must be bought (bBuyFly).
                	if(flyStatus==0)
                	{
						if (bBuyMust)
						{
							addScrollMsg(STR_FUNC_LOCK);
						}
						else
						{
							addScrollMsg(STR_FUNC_NOB_LOCK);
						}

                	}
                	else if(flyStatus==1)
                	{
                		if(bMapFlyable)
                		{
                			setRoleFly(true);
                		}
                		else
                		{
                        	addScrollMsg("当前场景不可以飞行");
                		}
                	}
                	else if(flyStatus==2)
                	{
                		if(bMapFlyable)
                		{
                			if(bBuyFly){
                				setRoleFly(true);
                			}else{
                				addScrollMsg("御珠飞行尚未开启，请到藏宝阁内购买!");
                			}
                			
                		}
                		else
                		{
                        	addScrollMsg("当前场景不可以飞行");
                		}
                	}
            	}
            	
            
            }else if(Common.isKeyPressed(11, true)){
            	DQlianTi();//增加斗气炼体
                
            }else if(Common.isKeyPressed(18, true)){
            	iniNowMapDropData();
            }
    	}
    }
   
   /**
    * refreshNature runs first so the Final values are current. Each threshold sits just under the
    * stated cap, so the warning appears once a stat is close to or past the cap.
    */
   public String getSpillString(Role role)
   {
	   role.refreshNature();
	   String str = "";
	   if(role.hpMaxFinal>=99899)
	   {
		   str+="生命值上限为99999，超过不会再提升！\n";
	   }
	   if(role.mpMaxFinal>=99899)
	   {
		   str+="真气值上限为99999，超过不会再提升！\n";
	   }
	   if(role.attackMaxFinal>=9989)
	   {
          str+="攻击上限为9999,超过不会再提升！\n";
	   }
	   if(role.defFinal>=9989)
	   {
	          str+="防御上限为9999,超过不会再提升！\n";
	   }
	   if(role.critFinal>=99)
	   {
	          str+="暴击上限为100,超过不会再提升！\n";
	   }
	   if(role.missFinal>=99)
	   {
	          str+="闪避上限为100,超过不会再提升！\n";
	   }
	   return str;
   }
   
   /**
    * 取得宝箱奖励 
    * 
    * */
   public void getBoxReward(int id)
   {  
	   	script_addMoney(boxData[id].money,true);
	   	if(boxData[id].item.length>0&&boxData[id].itemNum.length>0){
		   	for(int i=0;i<boxData[id].item.length;i++){
		   		script_addBagItem(boxData[id].item[i],boxData[id].itemNum[i],true);
		   	}
	   	}
	   	if(boxData[id].equip!=null&&boxData[id].equip.length>0&&boxData[id].equipNum.length>0){
		   	for(int i=0;i<boxData[id].equip.length;i++){
		   		script_addBagEquip(boxData[id].equip[i],boxData[id].equipNum[i],true);
		   	}
	   	}
   }
   
   //------------------斗气炼体------------------//
   /**
    * 场景斗气炼体执行方法
    * */
   public void DQlianTi(){
		// Every tenth refinement resets DQLTnum, raises DQLTagile and sets DQLTshowNum to the team
		// size.
		if(bag.yuanShen>=3000||(bDouQiReduce&&bag.yuanShen>=1500)){
			bag.addDouQi(-3000);
			Role[] roles = new Role[roleTeam.size()];
			roleTeam.copyInto(roles);
				DQLTnum++;
				if(DQLTnum>=10){
					DQLTnum=0;
					DQLTagile++;
					DQLTshowNum=roles.length;
				}
			// Each member gets spirit nature 9 and is warned about any stats near their caps.
			for(int i = 0;i<roles.length;i++){
					refineIndex++;
					phaseStr = "天力炼体";
						script_addSpiritNature(roles[i].ID,9, true);
					String str=getSpillString(roles[i]);
					if(str.length()>0)
					{
						showMessage(str,(byte) 0,(byte) 0,false);
					}
				}
		}else{
			if(bBuyMust)
			{
					try {
						instance.showChoice("天力不足！是否购买？",Fight2.STR_YES_NO,true);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			else 
			{
				showMessage("天力不足",(byte) 0,(byte) 0,false);
			}
		}
		
   }
   
   public boolean OpenBox(MapSprite spr)
   {    
	      if(spr.sortID == boxId)
		   {
			  if(spr.DQ_ID>=0){			  
						sprBox = spr;
						return true;
				  }
		   }	
	      else if(spr.sortID==46){}
		return false;	   
   }
   //斗气
   public boolean setMapDouQi(MapSprite spr)
   {        	   
	   DouQiOpen[spr.DQ_ID]=true;
	   return true;
   }
   
   /**
    * StActId advances once per finished animation until it reaches 4. After that the box is
    * recorded in shiTouOpen and removed.
    */
   public void cycleBox()
   {
	   if(drawBox)
	   {
			if(StActId < 4 && sprBox.bActFinished)
			{		
				StActId++;
			}else if(StActId >= 4 && sprBox.bActFinished){
			
				drawBox = false;
				shiTouOpen[nowBoxId] = true;	
				deletMapBox(sprBox);//关闭识图
			}
	   }		 	
   }
           
    /**
     * 取得当前地图斗气转换的特效
     * */
   public void cycleMapDouQi(){
	   // Grains are cycled and dropped once IsDel reports them finished.
	   if(!mapDouQiGrain.isEmpty()){
		   for(int i = 0;i<mapDouQiGrain.size();i++){
			   Grain gr = (Grain)mapDouQiGrain.elementAt(i);
			   gr.cycle();
			   if(gr.IsDel()){
				   mapDouQiGrain.removeElementAt(i);
			   }   
		   }	   
	   }

	   if(state==5){
		   MapSprite spr = getMapDouQi();
		   if(spr!=null){
					sprite_DouQi = spr;
					spr = null;			
					// The effect is placed in screen coordinates, which is the map position minus
					// the view origin.
					dqX = sprite_DouQi.mapX - viewMapX;
					dqY = sprite_DouQi.mapY - viewMapY;
				
					grain = new Grain(dqX,dqY);
					
					if (grain != null) 
					{
						mapDouQiGrain.addElement(grain);
					}
					// The pickup is recorded by DQ_ID before the sprite is removed and the map's
					// nowAddDouQi amount is granted.
					DouQiOpen[sprite_DouQi.DQ_ID]=true;
					deletMapDouQi(sprite_DouQi);
					addDouQi(nowAddDouQi);
		   }
		
		}
   } 
   
   /**
    * Only one animal is handled at a time. It is removed once its animation has finished and at
    * least 16 frames have been counted in state 5.
    */
   public void cycleMapAnimal() {
	    if (state == 5) {
	    	MapSprite spr = null;
	    	if(sprite_Animal!=null)
	    	{
				 StActId++;
				 if(sprite_Animal.bActFinished&&StActId>=16)
					{
					 deletMapAnimal(sprite_Animal);
					 sprite_Animal=null;
					}
	 
	    	}
	    	 spr = getMapAnimal();
	         if (spr != null && sprite_Animal==null)
	         {
		         sprite_Animal = spr;
					StActId = 0;
					dqX = sprite_Animal.mapX - viewMapX;
					dqY = sprite_Animal.mapY - viewMapY;
					npcActIndex( sprite_Animal.ID, 1, 1);
	         }
	    }
	}
    
    /**
     * 取得精灵的偏移方向
     * -1：无法偏移
     * 0：上移动，1：下移动，2：左移动，3：右移动
     * 
     * @param spr
     * @return
     */
    
    private static final int[] CELL_MOVE_VALUE = {
    	8,4,2,1
    	};
	/**
	 * Each row is indexed by facing direction (0 up, 1 down, 2 left, 3 right) and lists eight cell
	 * offsets: the first four probe one side of the sprite and the last four the other side.
	 * Up/down rows vary X, so they probe left then right; left/right rows vary Y, so they probe up
	 * then down.
	 */
	public static final int[][] OFFSET_CELL_X = {
		{-1,-1,-2,-2,1,1,2,2}, {-1,-1,-2,-2,1,1,2,2}, {0,-1,0,-1,0,-1,0,-1}, {0,1,0,1,0,1,0,1}
		};
	public static final int[][] OFFSET_CELL_Y = {
		{0,-1,0,-1,0,-1,0,-1}, {0,1,0,1,0,1,0,1}, {-1,-1,-2,-2,1,1,2,2}, {-1,-1,-2,-2,1,1,2,2}
		};

    /**
     * Picks the side a blocked sprite should slide toward. It returns -1 when neither side reaches
     * 11. For up/down it returns 2 (left) or 3 (right), and for left/right it returns 0 (up) or 1
     * (down). Ties go to the first side.
     */
    public static byte getOffsetDir(MapSprite spr)
    {
    	int sprCellX = (spr.mapX + spr.footWidth/2)/map.cellWidth;
    	int sprCellY = (spr.mapY + spr.footHeight/2)/map.cellHeight;
    	
    	int tempX, tempY, tmpVal;
    	int value1=0;
    	int value2=0;
    	for(tmpVal = 0; tmpVal < 8; tmpVal++)
    	{
    		tempX = sprCellX + OFFSET_CELL_X[spr.curDir][tmpVal];
    		tempY = sprCellY + OFFSET_CELL_Y[spr.curDir][tmpVal];
    		// Probes outside the map count as blocked, so canCellPass only sees valid cells.
    		if(tempX < 0 || tempY < 0 || tempX >= map.cellXCount || tempY >= map.cellYCount ||
    				!map.canCellPass(tempX, tempY))
    		{
    			continue;
    		}
        	if(tmpVal<4)
        	{
        		value1=value1 + CELL_MOVE_VALUE[tmpVal];
        	}
        	else
        	{
        		value2=value2 + CELL_MOVE_VALUE[tmpVal-4];
        	}
    	}
    	if(value1<11&&value2<11)
    	{
    		return -1; 
    	}
    	if(spr.curDir == 0 || spr.curDir == 1)
    	{//上下方向时左右偏移
        	if(value1>=value2)
        	{
        		tmpVal =2;
        	}
        	else
        	{
        		tmpVal =3;
        	}
    	}
    	else if(spr.curDir == 2 || spr.curDir == 3)
    	{//左右方向时上下偏移
        	if(value1>=value2)
        	{
        		tmpVal =0;
        	}
        	else
        	{
        		tmpVal =1;
        	}
    	}
    	else
    	{
    		tmpVal = -1;
    	}
     	return (byte)tmpVal;	
    }
    
    
    
    /**
     * 某精灵偏移offStep步
     * 
     * @param spr
     * @param offStep
     */
    public static void spriteOffMove(MapSprite spr, int offStep)
    {
    	byte offDir = getOffsetDir(spr);
    	
    	if(offDir < 0)
    	{
    		return;
    	}

    	int offVx = 0;
    	int offVy = 0;
    	switch(offDir)
    	{
    	case 0:
    		offVy = -offStep;
    		break;
    	case 1:
    		offVy = offStep;
    		break;
    	case 2:
    		offVx = -offStep;
    		break;
    	case 3:
    		offVx = offStep;
    		break;
    	}

		//经过碰撞检测偏离
        if(Game.canSpriteMove(spr, offVx, offVy))
        {
        	spr.move(offVx, offVy);
        }
    }
    
   public void roleUpdate() {
		if (role.actState == 0) {
            if (role.actID == 1) 
            {                
    			if (bRoleMoveable)
    			{// 移动角色
				if (canSpriteMove(role))
				{
					role.move();
					
				}
				else
				{
					spriteOffMove(role, 4);
				}
    		}
                // 计算队伍移动队列
                if (!role.bFly) {
                    upDataRoleFollow();
                }
            }

            // 其它角色跟随
            for (int i = 1; i < roleTeam.size(); i++) {
                Role rl = (Role) roleTeam.elementAt(i);
                rl.act(role.actID);
            }
            if(mapPet!=null)
            {
            	mapPet.act(role.actID);
            }
            // The cell under the foot centre is compared with the last one, so a map script fires
            // once per cell entered, not every frame. The role is stopped before the script runs.
            if (state == 5) {
                int rlCellX = (role.mapX + (role.footWidth>>1)) / map.cellWidth;
                int rlCellY = (role.mapY + (role.footHeight>>1)) / map.cellHeight;

                if (rlCellX != rolePreCellX || rlCellY != rolePreCellY) {
                    rolePreCellX = rlCellX;
                    rolePreCellY = rlCellY;
                    String scriptFile = getMapScript(rlCellX, rlCellY);
					if (scriptFile != null)
                    {
                        role.act((byte) 0, true);
                        script_call(scriptFile);
                    }
                }
            }
        }
    }
    
    /**
		队伍中各成员跟随
     */
    public void upDataRoleFollow() {
        if (roleTeam.size() == 1 && mapPet==null) {
            return;
        }
        int[] record = new int[3];
        record[0] = role.mapX;
        record[1] = role.mapY;
        record[2] = role.curDir;
        // A repeated position is not recorded, so standing still does not make followers close the
        // gap.
        if (!recordCoord.isEmpty()) {
            int[] data = (int[]) recordCoord.lastElement();
            if (record[0] == data[0] && record[1] == data[1]) {
                return;
            }
        }
        if (recordCoord.size() < 20) {
            recordCoord.addElement(record);
        } else {
            recordCoord.removeElementAt(0);
            recordCoord.addElement(record);
        }
        // 其它角色跟随
        for (int i = 1; i < roleTeam.size(); i++) {
            Role rl = (Role) roleTeam.elementAt(i);
            if (recordCoord.size() > 5 * i) {
                int[] data = (int[]) recordCoord.elementAt(rl.recodrdID);
                rl.setDir((byte) data[2]);
                rl.mapX = data[0];
                rl.mapY = data[1];
                // Indexes advance only while the buffer is filling. Once it holds 20 entries, old
                // ones shift out under a fixed index, so each follower keeps a constant lag.
                if (recordCoord.size() < 20){
                    rl.recodrdID++;
                }
            }
        }
        if(mapPet!=null)
        {
        	// The pet's index is restored from petRecodrdID on every call, so the pet always reads
        	// from the index this method last stored. The pet starts after all team members, at
        	// more than 5*teamSize entries.
        	mapPet.recodrdID=petRecodrdID;
            if (recordCoord.size() > 5 * roleTeam.size()) {
                int[] data = (int[]) recordCoord.elementAt(mapPet.recodrdID);
                mapPet.setDir((byte) data[2]);
                mapPet.mapX = data[0];
                mapPet.mapY = data[1];
                if (recordCoord.size() < 20){
                	mapPet.recodrdID++;
                	petRecodrdID=mapPet.recodrdID;
                }
            }
        }
    }
    
    public void focusNpc(int id, boolean bScreenAt, boolean bSetBackPos) {
        MapSprite spr = getNpc(id);
        if (bScreenAt) {
            setScreenAtNpc(spr, bSetBackPos);
        }
        npcFocused = spr;
    }
        
    
    /**
     * Returns true if any member is below level 99. An empty team gives false.
     */
    public boolean isBuyLv()
	{
		int temp=0;
		for (int i = 0; i < roleTeam.size(); i++)
		{
			Role role = (Role) roleTeam.elementAt(i);
			if (role.level >= 99)
			{
				temp+=1;
			}
		}
		if (temp<roleTeam.size())
		{
			return true;
		}

		return false;
	}

    public static String STR_FUNC_LOCK = "该功能尚未开启";
	public static String STR_FUNC_NOB_LOCK = "该功能尚未开启，激活后可在商城中购买";

    /**
     * Centres the 320x240 view on the sprite's foot centre and clamps it to the map edges. For
     * example, with mapWidth 800: centerX 100 gives -60, clamped to 0; centerX 700 gives 540,
     * clamped to 480.
     */
    private void moveMap(MapSprite spr, boolean bOnce)
    {
        if (map == null)
            return;
        int desViewX, desViewY;
        int centerX = spr.mapX + (spr.footWidth >> 1);
        int centerY = spr.mapY + (spr.footHeight >> 1);
        // 移动地图视角
        if (map.mapWidth <= 320)
            desViewX = 0;
        else{
        	desViewX = centerX - ((320+1) >> 1); 
        	
            if (desViewX < 0){
                desViewX = 0;
            }
            else 
            	if (desViewX > map.mapWidth - 320){
                	desViewX = map.mapWidth - 320;
            	}
        }
        if (map.mapHeight <= 240)
            desViewY = 0;
        else {
            desViewY = centerY - ((240+1) >> 1);
            if (desViewY < 0){
                desViewY = 0;
            }
            else 
            	if (desViewY > map.mapHeight - 240) {
                desViewY = map.mapHeight - 240;
            }
        }
        if (bOnce) {
            viewMapX = desViewX;
            viewMapY = desViewY;
        } else {
            // Each frame the camera moves by the sprite's own speed (or 2 when the sprite is idle)
            // so it keeps pace, then snaps to the target instead of overshooting.
            int stepX = 2;
            if (spr.curMoveX != 0)
                stepX = Math.abs(spr.curMoveX);
            if (viewMapX < desViewX){
                viewMapX += stepX;
                if (viewMapX > desViewX)
                    viewMapX = desViewX;
            }
            else if (viewMapX > desViewX){
                viewMapX -= stepX;
                if (viewMapX < desViewX)
                    viewMapX = desViewX;
            }

            int stepY = 2;
            if (spr.curMoveY != 0)
                stepY = Math.abs(spr.curMoveY);
            if (viewMapY < desViewY){
                viewMapY += stepY;
                if (viewMapY > desViewY)
                    viewMapY = desViewY;
            }
            else if (viewMapY > desViewY){
                viewMapY -= stepY;
                if (viewMapY < desViewY)
                    viewMapY = desViewY;
            }
        }
        // The view is 320x240, so its centre sits at +160 and +120.
        screenCenterMapX = viewMapX + 160;
        screenCenterMapY = viewMapY + 120;
        map.setViewPosInMap(viewMapX, viewMapY);
    }

    
}
