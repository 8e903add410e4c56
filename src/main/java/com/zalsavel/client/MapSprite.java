/*
 * A map character whose `cycle()` runs once per tick: it refreshes the current animation frame,
 * advances any timed face icon, moves the sprite, rebuilds the patrol area and then steps the
 * frame index. Which mover runs is picked by `type`. Type 3 either wanders toward random or aimed
 * spots or follows a scripted auto move. Every other type runs a scripted auto move and a
 * back-and-forth walk along its starting direction. Action sets are shared through
 * `Common.resCache`, keyed by file path. `draw()` turns map coordinates into screen coordinates
 * and layers the patrol area, body, face icon and front effects.
 */
package com.zalsavel.client;

import com.zalsavel.action.ActionData;
import com.zalsavel.action.ActionSet;
import com.zalsavel.action.FrameData;
import com.zalsavel.client.data.NpcData;
import com.zalsavel.common.Common;
import com.zalsavel.common.Rectangle;
import com.zalsavel.common.Tool;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapSprite extends MapElement{
	public MapSprite(){
		initCountTime();
		type=1;
        bMoveAble=true;
        bCheckMapBlock=true;
    }
	
	public MapSprite(int id,NpcData sprData,int mx,int my,byte dir){
		initCountTime();
    	ID=id;
    	
    	// Data types 20 to 90 map to `type` codes 2 to 9, e.g. 30 gives 3, which `cycle()` drives
    	// as an enemy. Type 10, type 11 and any unlisted value become type 1 and only set how the
    	// sprite reacts to talking.
    	if(sprData.type==20)
    		type=2;
    	else if(sprData.type==30)
    		type=3;
    	else if(sprData.type==40)
    		type=4;
    	else if(sprData.type==60)
    		type=6;
    	else if(sprData.type==70)
    		type=7;
    	else if(sprData.type==80)
    		type=8;
    	else if(sprData.type==90)
    		type=9;
    	else{
    		type=1;
    		if(sprData.type==10){
    			bSayTurnDir=true;
    			bSayKeepAct=false;
    		}else if(sprData.type==11){
    			bSayTurnDir=false;
    			bSayKeepAct=false;
    		}else{
    			bSayTurnDir=false;
    			bSayKeepAct=true;
    		}
    	}
   
    	// This must come before `setDir` and `initAct`, because it sets `sortID`, the action set
    	// and the foot size that frame lookup and position helpers read.
    	loadRes(sprData);
    	
    	mapX=mx;
    	initMapX=mx;
    	mapY=my;
    	initMapY=my;
    	initDir=dir;
    	nextDesTime=0;
    	desTime=0;
    	setDir(dir);
    	
    	initAct();
        
        bMoveAble=true;
        bCheckMapBlock=true;
    }
	
	public void loadRes(NpcData sprData){
		data=sprData;
		sortID=data.sortID;
		if(data.blockType>0)
			bBlock=true;
		else
			bBlock=false;
      
        loadRes(data.actionFile,data.imageFiles);        
           
	}

	/**
	 * Sort IDs 41 and 42 reuse the two role action sets held by `Game.instance` and leave the path
	 * fields null, so `freeRes` never removes those. Other IDs build paths such as "x" giving
	 * "/action/x.a2". `bHasResInCache` records whether an earlier sprite had already loaded that
	 * file.
	 */
	public void loadRes(String actFile,String[] imgFiles){
		if(sortID==41||sortID==42){
    		if(sortID==41)
    			actionSet=Game.instance.roleAs2;
    		else
    			actionSet=Game.instance.roleAs3;
        }else{
    		imageFiles=new String[imgFiles.length];
        	Image[] imgs=new Image[imgFiles.length];
    		for(int i=0;i<imgFiles.length;i++){
    			imageFiles[i]="/action/"+imgFiles[i]+Game.IMG_TYPE;
    			imgs[i]=Common.getImageFromCache(imageFiles[i]);
    			
    		}
    		actionFile="/action/"+actFile+".a2";    		
            
            if(Common.resCache.containsKey(actionFile)){
            	actionSet=(ActionSet)Common.resCache.get(actionFile);
            	bHasResInCache=true;
            }else{
            	actionSet=ActionSet.createActionSet(actionFile,imgs);
            	Common.resCache.put(actionFile,actionSet);
            	bHasResInCache=false;
            }
            
            
        }
		footWidth=actionSet.footWidth;
		footHeight=actionSet.footHeight;
	}
	
	/**
	 * Only the cache entries are dropped; other sprites holding the same set keep their
	 * references, and the next load of that path builds it again.
	 */
	public void freeRes(){
		if(imageFiles!=null){
			for(int i=0;i<imageFiles.length;i++)
				Common.resCache.remove(imageFiles[i]);
		}
		if(actionFile!=null)
			Common.resCache.remove(actionFile);
		
		actionSet=null;		
	}
	
	/**
	 * Action IDs index `actionDatas` in blocks of four directions, see `updateFrameCurData`.
	 */
	public static final byte ACT_STAND=0,
							ACT_WALK=1;
	public byte actID;
	
	/**
	 * Any state other than NORMAL stops both wander routines. AUTOMOVE is what `processAutoMove`
	 * waits for, and SAY is set by `sayTo`.
	 */
	public static final byte ACT_STATE_NORMAL=0,
							 ACT_STATE_ACTION=1,
							 ACT_STATE_SAY=2,
							 ACT_STATE_AUTOMOVE=3,
							 ACT_STATE_AIM=4;
	public byte actState; 
	
	public NpcData data;
	
	public int sortID;
	public ActionSet actionSet;
	
	public ActionData curAction;
	public FrameData curFrame;
	public int curFrameIndex;
	public boolean bActFinished;
	
	/**
	 * A total of -1 means the default: stand and walk loop, while other actions stop after their
	 * last frame. A total of 0 loops forever, and a positive total is the number of full passes
	 * before returning to stand.
	 */
	public int curActionLoopTotalTime;
	public int curActionLoopTime;
	
	public int curVx,curVy;
	
	public static final int DOUQI_DX=20,DOUQI_DY=20;
	public static final int TALK_DX=20,TALK_DY=10;
	public static final int FIGHT_DX=5,FIGHT_DY=5;
	public static final int EYESHOT_DX=40,EYESHOT_DY=40;
	
	public int recordID;
	
    /**
     * A value of zero or less turns off both wander routines.
     */
    public int moveDistance;
    int initMapX,initMapY;
    byte initDir;
    boolean bMoveBack,bMoveStay;
    int moveStayTime; 
    /**
     * The pause lasts while the counter is not above this value, so it spans 41 ticks.
     */
    public static final int MOVE_STAY_TIME_MAX=40; 
    
    byte sayBakDir;
    boolean bSayTurnDir,bSayKeepAct;
    
    public boolean bHasResInCache;
	
	public String script;
	public int DQ_ID;
	
	/* 表情相关 */
	public static final byte FACE_SURPRISE=0,
							FACE_MAD=1,
							FACE_SHAMED=2,
							FACE_LOVELY=3,
							FACE_GLAD=4,
							FACE_SHY=5,
							FACE_SAD=6,
							FACE_ANGER=7,
							FACE_SPEECHLESS=8,
							FACE_QUERY=9;
							
	byte faceID;
	boolean bShowFace;
	/**
	 * A total of 0 keeps the face shown until `clearFace`; otherwise it is the face animation's
	 * frame count.
	 */
	int showFaceTime,showFaceTotalTime;
	
	String actionFile;
	String[] imageFiles;
	
	/* 自动移动相关 */
	byte autoMoveType;
	public static final byte AUTO_MOVE_DES=0,
							 AUTO_MOVE_TIME=1;
	int autoMoveTotalTime,autoMoveVx,autoMoveVy,autoMoveTime;
	int autoMoveToX,autoMoveToY;
    int autoMoveFromX,autoMoveFromY;
    public int curMoveX,curMoveY;
    
    /* 随机移动相关 */
    public int nextDesTime,desTime;
    public int desPosX,desPosY;
    private MapSprite aimSpr;
    
    public boolean bAttackedByXiXing;
    
    /* 巡逻相关 */
    public static final int PATROL_WIDTH=40,PATROL_HEIGHT=60;
    public Rectangle patrolRect;
    
    public boolean bMoveAble;

	/**
	 * Also drops `actState` back to NORMAL, so calling this ends any auto move or talk state.
	 */
	public void initAct(){
		actID=ACT_STAND;
		actState=ACT_STATE_NORMAL;
		curFrameIndex=0;
		bActFinished=true;
		curVy=0;
		curVx=0;
		
        curActionLoopTotalTime=-1;
        
        clearFace();
        
		updateFrameCurData();		
	}
	
	/**
	 * Returns true only when the action actually switched. Asking for the current action does not
	 * restart it, and a non-looping action blocks changes until it ends or `initAct` runs, because
	 * stand and walk are the only actions marked finished at once.
	 */
	public boolean act(byte act){		
		if(actID==act)
			return false;
		
		if(bActFinished){
			actID=act;
			curFrameIndex=0;
			if(actID==ACT_STAND||actID==ACT_WALK)
				bActFinished=true;
			else
				bActFinished=false;
	        curActionLoopTotalTime=-1;
			updateFrameCurData();
			return true;
		}		
		return false;
	}
        
    public void act(byte act,boolean bStop){
        if(bStop)
            initAct();
        act(act);
    }
    
    /**
     * The loop count is kept only if the switch happened, so a blocked request leaves the old loop
     * settings.
     */
    public void act(byte act,boolean bStop,int loopTime){
		if(bStop)
            initAct();
        if(act(act)){
        	curActionLoopTotalTime=loopTime;
        	curActionLoopTime=0;
        }
    }
    
	public void updateFrameCurData(){
		if(actionSet==null)
			return;
		// The index is action times four plus direction (0 up, 1 down, 2 left, 3 right), e.g. walk
		// facing right gives 4+3=7. A mirrored frame reverses the horizontal speed.
		curAction=actionSet.actionDatas[(actID<<2)+curDir];
		
		curFrame=actionSet.frameDatas[curAction.frameID[curFrameIndex]];
		
        curVy=curAction.vY[curFrameIndex];
		if(bMirror)
			curVx=-curAction.vX[curFrameIndex];
        else
			curVx=curAction.vX[curFrameIndex];
	}
	
	/**
	 * An index past the last frame means a non-looping action ended on the previous tick, so the
	 * sprite goes back to standing.
	 */
	public void cycleActionCurData(){
		if(curFrameIndex>=curAction.frameNum)
			initAct();
		else
			updateFrameCurData();
	}
	
	/**
	 * Runs last in `cycle`, so the new index is checked by `cycleActionCurData` on the next tick.
	 * Example with a total of 3: each wrap raises `curActionLoopTime`, and on the third wrap
	 * `initAct` runs. With -1 on a one-shot action the index is left past the end on purpose.
	 */
	public void processNextAction(){
        curFrameIndex++;        
		
		if(curFrameIndex>=curAction.frameNum){
            if(curActionLoopTotalTime==0)
                curFrameIndex=0;
            else if(curActionLoopTotalTime>0){
                curActionLoopTime++;
                if(curActionLoopTime<curActionLoopTotalTime)
                    curFrameIndex=0;
                else
					initAct();
			}else{
				if(actID==ACT_STAND||actID==ACT_WALK)
					curFrameIndex=0;
			}
                
		}
	}
	
	public void cycleAction(){
		cycleActionCurData();
	}
	
	public void move(){
		move(curVx,curVy);
	}
	
	/**
	 * The last step is kept because `isAtInitPos` compares against it.
	 */
	public void move(int vx,int vy){
		curMoveX=vx;
		curMoveY=vy;
		
		mapX+=curMoveX;	
		mapY+=curMoveY;		
	}
	
	/**
	 * Restarting the frame index on a turn keeps it valid for the new direction's action data.
	 */
	public void setDir(byte dir){
		if(curDir!=dir)
			curFrameIndex=0;
		curDir=dir;
	}
	
	public void setPos(int mx,int my){
		mapX=mx;
		mapY=my;
	}
	
	public int getFootCenterX(){
		return mapX+(footWidth>>1);
	}
	
	public int getFootCenterY(){
		return mapY+(footHeight>>1);
	}
	
	/**
	 * Walks from the start along `initDir` until more than `moveDistance` away, then pauses and
	 * glances around every 10 ticks. It turns back and walks until within one step of the start,
	 * pauses again and faces `initDir`. Speed comes from the action's per-frame velocity.
	 */
	public void processNpcDes(){
		if(moveDistance<=0)
			return;
		if(actState!=ACT_STATE_NORMAL)
			return;
		
		if(bMoveStay){
			moveStayTime++;
			if(moveStayTime>MOVE_STAY_TIME_MAX){
				moveStayTime=0;
				bMoveStay=false;
				if(bMoveBack)
					setDir(getOpDir(initDir));	//退回时，掉头朝初始位置走回去
				else
					setDir(initDir);
			}else{
				if(countTime%10==0){	//不停的随机掉头看一看
					setDir((byte)Tool.getNextRnd(0,4));
				}
			}
			act(ACT_STAND);
		}else{
			if(bMoveBack){
				if(isAtInitPos()){
					bMoveStay=true;
					bMoveBack=false;
				}
			}else{
				if(isAtDesPos()){
					bMoveStay=true;
					bMoveBack=true;
				}
			}
			act(ACT_WALK);
			move();
		}
        				 				
	}
	
	public void setAim(MapSprite spr){
		aimSpr=spr;
	}
	
    /**
     * Every 10 to 20 ticks it picks a goal: the aimed sprite's position, or a random point within
     * `moveDistance` of home. It then stands or walks and turns toward the goal. Between picks it
     * keeps walking when `Game.canSpriteMove` allows.
     */
    public void processEnemyDes(){
    	if(moveDistance<=0)
			return;
		if(actState!=ACT_STATE_NORMAL)
			return;
		
		desTime++;
		if(desTime>=nextDesTime){
			desTime=0;
			nextDesTime=Tool.getNextRnd(10,20);
			
			if(aimSpr==null){
				desPosX=initMapX+Tool.getNextRnd(-moveDistance,moveDistance);
				desPosY=initMapY+Tool.getNextRnd(-moveDistance,moveDistance);
			}else{   //有目标对象时，以目标对象的位置为目的地
				desPosX=aimSpr.mapX;
				desPosY=aimSpr.mapY;
			}
			
			int fcx=mapX,fcy=mapY;   //把地图坐标当成脚底中心坐标处理
			if(fcx==desPosX&&fcy==desPosY){
				act(ACT_STAND);
			}else{
				act(ACT_WALK);
			}
			
			// 方向：0上 1下 2左 3右
			int rnd=Tool.getNextRnd(0,100);
			// A coin flip decides which axis to try first. An axis is used only if its remaining
			// gap is at least one step at the current speed, so the sprite does not turn for a gap
			// shorter than a step.
			if(rnd<50){
				if(Math.abs(desPosX-fcx)>=Math.abs(curVx)){
					if(desPosX>fcx)
						setDir((byte)3);
					else
						setDir((byte)2);
				}else if(Math.abs(desPosY-fcy)>=Math.abs(curVy)){
					if(desPosY>fcy)
						setDir((byte)1);
					else
						setDir((byte)0);
				}
			}else{
				if(Math.abs(desPosY-fcy)>=Math.abs(curVy)){
					if(desPosY>fcy)
						setDir((byte)1);
					else
						setDir((byte)0);
				}else if(Math.abs(desPosX-fcx)>=Math.abs(curVx)){
					if(desPosX>fcx)
						setDir((byte)3);
					else
						setDir((byte)2);
				}
			}
			
			
			
		}else{
			if(Game.canSpriteMove(this)){
				act(ACT_WALK);
				move();
			}else{
				Game.spriteOffMove(this,4);
			}			
		}    	
			
	}
    
    /**
     * Moves by a fixed velocity each tick for `time` ticks, then stands.
     */
    public void autoMove(int vx,int vy,int time){
		autoMoveVx=vx;
        autoMoveVy=vy;
        autoMoveTotalTime=time;
        autoMoveTime=0;
        autoMoveType=AUTO_MOVE_TIME;
		actState=ACT_STATE_AUTOMOVE;
    }
    
    /**
     * Slides in a straight line from the current position to (mx, my) over `time` ticks.
     */
    public void autoMoveTo(int mx,int my,int time){
    	autoMoveFromX=mapX;
    	autoMoveFromY=mapY;
        autoMoveToX=mx;
        autoMoveToY=my;
        autoMoveTotalTime=time;
        autoMoveTime=0;
        autoMoveType=AUTO_MOVE_DES;
		actState=ACT_STATE_AUTOMOVE;
    }
	
	public void processAutoMove(){
		if(actState!=ACT_STATE_AUTOMOVE)
			return;
		autoMoveTime++;
		if(autoMoveTime>autoMoveTotalTime){
			act(ACT_STAND);
			actState=ACT_STATE_NORMAL;
		}else{
			act(ACT_WALK);
			if(autoMoveType==AUTO_MOVE_TIME){
				move(autoMoveVx,autoMoveVy);	
			}else if(autoMoveType==AUTO_MOVE_DES){
				// Each position is interpolated from the start rather than added up, so rounding
				// never builds up. For example, going from 0 to 100 in 4 ticks gives 25, 50, 75
				// and then exactly 100. A `time` of 0 ends on the first tick before any division.
				int nextX=autoMoveFromX+(autoMoveToX-autoMoveFromX)*autoMoveTime/autoMoveTotalTime;
				int nextY=autoMoveFromY+(autoMoveToY-autoMoveFromY)*autoMoveTime/autoMoveTotalTime;
				move(nextX-mapX,nextY-mapY);	
			}
		}
	}
	
	/**
	 * Only the axis of the current direction is tested. The sprite counts as home once its gap is
	 * smaller than its last step, so a zero last step never matches.
	 */
	public boolean isAtInitPos(){
		if(curDir==0||curDir==1){
			if(Math.abs(mapY-initMapY)<Math.abs(curMoveY))
				return true;
		}else{
			if(Math.abs(mapX-initMapX)<Math.abs(curMoveX))
				return true;
		}		
		return false;
	}
	
	public boolean isAtDesPos(){
		if(curDir==0||curDir==1){
			if(Math.abs(mapY-initMapY)>moveDistance)
				return true;
		}else{
			if(Math.abs(mapX-initMapX)>moveDistance)
				return true;
		}
		return false;
	}
	
	/**
	 * Only type 4 has a patrol area. It is a 40 by 60 box stored relative to `mapX` and `mapY`,
	 * reaching out from the foot center in the facing direction. For example, with a foot width of
	 * 20 facing up, x is (20-40)>>1 = -10 and y is half the foot height minus 60.
	 */
	public void updatePatrolRect(){
		if(type!=4)
			return;
		if(patrolRect==null)
			patrolRect=new Rectangle();
		switch(curDir){
			case 0:
				patrolRect.x=(footWidth-PATROL_WIDTH)>>1;
				patrolRect.y=(footHeight>>1)-PATROL_HEIGHT;
				patrolRect.width=PATROL_WIDTH;
				patrolRect.height=PATROL_HEIGHT;
				break;
			case 1:
				patrolRect.x=(footWidth-PATROL_WIDTH)>>1;
				patrolRect.y=footHeight>>1;
				patrolRect.width=PATROL_WIDTH;
				patrolRect.height=PATROL_HEIGHT;
				break;
			case 2:
				patrolRect.x=(footWidth>>1)-PATROL_HEIGHT;
				patrolRect.y=(footHeight-PATROL_WIDTH)>>1;
				patrolRect.width=PATROL_HEIGHT;
				patrolRect.height=PATROL_WIDTH;
				break;
			case 3:
				patrolRect.x=footWidth>>1;
				patrolRect.y=(footHeight-PATROL_WIDTH)>>1;
				patrolRect.width=PATROL_HEIGHT;
				patrolRect.height=PATROL_WIDTH;
				break;
		}
	}
	
	/**
	 * `patrolRect` is created only by `updatePatrolRect`, so a type 4 sprite must have cycled once
	 * before this or `drawBack` is used.
	 */
	public boolean isSpriteInPatrol(MapSprite spr){
		if(type!=4)
			return false;
		return Tool.isRectIntersected(mapX+patrolRect.x,mapY+patrolRect.y,patrolRect.width,patrolRect.height,
									  spr.mapX,spr.mapY,spr.footWidth,spr.footHeight);
	}
	
	/**
	 * A hidden sprite still counts ticks but does nothing else. The order matters because frame
	 * data must be fresh before `move()` reads its velocity.
	 */
	public void cycle(){
		countTime++;
		if(bDisappear){
			clearFace();
			return;
		}
	
		cycleAction();
		
		cycleFace();		
		
        if(bMoveAble){
        	if(type==3){
        		if(bAttackedByXiXing)
        			processAutoMove();
        		else
        			processEnemyDes();
        	}else{
        		processAutoMove();
        		processNpcDes();
        	}
        }
        
        updatePatrolRect();
		processNextAction();        
	}
	
	
	/**
	 * A negative id or time clears the face. A time of 0 shows the face until cleared, and any
	 * positive time shows one pass of that face animation.
	 */
	public void setFace(byte fid,int tm){
		if(fid<0||tm<0){
			clearFace();
		}else{
			faceID=fid;
			if(tm==0)
				showFaceTotalTime=tm;
			else
				showFaceTotalTime=Game.faceAs.actionDatas[faceID].frameNum;
			showFaceTime=0;
			bShowFace=true;
		}
	}
	
	public void clearFace(){
		bShowFace=false;
	}
	
	/**
	 * The time is still increased on the tick the face is cleared, which is harmless since a
	 * hidden face is not drawn.
	 */
	public void cycleFace(){
		if(bShowFace){
			if(showFaceTotalTime>0&&showFaceTime>=showFaceTotalTime)
				clearFace();			
			showFaceTime++;
		}
	}
	
	/**
	 * The icon is centered over the feet and placed 5 pixels above the top edge of the current
	 * frame.
	 */
	public void drawFace(Graphics g,int drawX,int drawY){
		if(bDisappear)
			return;
		if(bShowFace){
			Rectangle er=actionSet.getEdgeRect(curFrame,bMirror);
			int fdx=drawX+(actionSet.footWidth-Game.faceAs.footWidth)/2;
			int fdy=drawY+er.y-5;
			Game.faceAs.drawFrameCycle(g,faceID,showFaceTime,fdx,fdy,false);
		}
	}
	
	public void drawAction(Graphics g,int drawX,int drawY){
		if(actionSet!=null)			
			actionSet.drawFrame(g,curFrame,drawX,drawY,bMirror);
	}
	
	public int getDrawX(int viewMapX,int dx){
		return mapX-viewMapX+dx;		
	}
	
	public int getDrawY(int viewMapY,int dy){
		return mapY-viewMapY+dy;		
	}
	
	/**
	 * The patrol area is drawn only when the low three bits of the tick count exceed 1, so it is
	 * shown on 6 of every 8 ticks and blinks.
	 */
	public void drawBack(Graphics g,int drawX,int drawY){
		if(type==4&&(Tool.countTimes&7)>1){
			Common.setUIClip(g);
			Tool.fillAlphaRect(g,0x88FFFFFF,drawX+patrolRect.x,drawY+patrolRect.y,patrolRect.width,patrolRect.height);
		}
	}
	
	public void drawFront(Graphics g, int drawX, int drawY){
		if(bAttackedByXiXing){}
	}
	
	/**
	 * The layers are drawn back to front: patrol area, body, face icon, then front effects.
	 */
	public void draw(Graphics g,int viewMapX,int viewMapY,int dx,int dy){
		if(bDisappear)
			return;
		int drawX=mapX-viewMapX+dx;
		int drawY=mapY-viewMapY+dy;
		drawBack(g, drawX, drawY);
		drawAction(g,drawX,drawY);
		drawFace(g,drawX,drawY);
		drawFront(g, drawX, drawY);		
	}
	
	/**
	 * Uses the current frame's edge box, so visibility follows the animation rather than the foot
	 * box.
	 */
	public boolean isInScreen(int viewMapX,int viewMapY,int viewWidth,int viewHeight){
		return Tool.isRectIntersected(mapX+curFrame.edgeRect.x,mapY+curFrame.edgeRect.y,
									  curFrame.edgeRect.width,curFrame.edgeRect.height,
									  viewMapX,viewMapY,viewWidth,viewHeight);
	}
	
	/**
	 * Checks this sprite's foot box against the other sprite's foot box stretched 20 above and
	 * below, with no horizontal widening.
	 */
	public boolean isInDouQiOf(MapSprite spr){
		return Tool.isRectIntersected(mapX,mapY,footWidth,footHeight,
				  spr.mapX,spr.mapY-DOUQI_DY,
				  spr.footWidth,spr.footHeight+2*DOUQI_DY);
	}
	
	/**
	 * The target box reaches 40 above, 40 below and 20 to the right of the other sprite's feet
	 * only.
	 */
	public boolean isInAnimalOf(MapSprite spr){
		return Tool.isRectIntersected(mapX,mapY,footWidth,footHeight,
									  spr.mapX,spr.mapY-2*DOUQI_DY,
									  spr.footWidth+DOUQI_DX,spr.footHeight+4*DOUQI_DY);
	}
	
	public boolean isInTalkRangeOf(MapSprite spr){
		return Tool.isRectIntersected(mapX,mapY,footWidth,footHeight,
									  spr.mapX-TALK_DX,spr.mapY-TALK_DY,
									  spr.footWidth+2*TALK_DX,spr.footHeight+2*TALK_DY);
	}
	
	public boolean isInFightRangeOf(MapSprite spr){
		return Tool.isRectIntersected(mapX,mapY,footWidth,footHeight,
				  spr.mapX-FIGHT_DX,spr.mapY-FIGHT_DY,
				  spr.footWidth+2*FIGHT_DX,spr.footHeight+2*FIGHT_DY);
	}
	
	public boolean isInEyeshotOf(MapSprite spr){
		return Tool.isRectIntersected(mapX,mapY,footWidth,footHeight,
				  spr.mapX-EYESHOT_DX,spr.mapY-EYESHOT_DY,
				  spr.footWidth+2*EYESHOT_DX,spr.footHeight+2*EYESHOT_DY);
	}
	
	/**
	 * Compares foot centers and turns along the larger gap; a tie goes horizontal. For example,
	 * dx=10 and dy=10 faces left or right.
	 */
	public void faceTo(MapSprite spr){
		int fcx=mapX+(footWidth>>1),fcy=mapY+(footHeight>>1);
		int spx=spr.mapX+(spr.footWidth>>1),spy=spr.mapY+(spr.footHeight>>1);
		int dx=Math.abs(fcx-spx),dy=Math.abs(fcy-spy);
		if(dx>=dy){
			if(fcx<spx)
				setDir((byte)3);
			else
				setDir((byte)2);
		}else{
			if(fcy<spy)
				setDir((byte)1);
			else
				setDir((byte)0);
		}			
	}
    	
	/**
	 * The old direction is saved only on entering talk, so repeated calls while talking keep the
	 * original for `sayFinished`.
	 */
	public void sayTo(MapSprite spr){
		if(!bSayKeepAct){
			if(bSayTurnDir){
				if(actState!=ACT_STATE_SAY)
					sayBakDir=curDir;
				faceTo(spr);
			}
			initAct();
		}
		actState=ACT_STATE_SAY;
	}
	
	/**
	 * A type-1 sprite of any data type other than 10 or 11 keeps its action throughout. The others
	 * are reset to standing, and type 10 also turns back to its saved direction.
	 */
	public void sayFinished(){
		if(!bSayKeepAct){
			initAct();
			if(bSayTurnDir)
				setDir(sayBakDir);
		}
		actState=ACT_STATE_NORMAL;
	}
}
