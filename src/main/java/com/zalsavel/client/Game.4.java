package com.zalsavel.client;
import com.zalsavel.client.data.TaskData;
import com.zalsavel.common.Common;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.Tool;
import com.zalsavel.common.XList;
import com.zalsavel.common.styledtext.Style;
import com.zalsavel.fight2.Fight2;
import com.zalsavel.map.DoMap;
import com.zalsavel.script.DoScript;
import com.zalsavel.script.ScriptProcessor;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game extends Canvas  implements Runnable, ScriptProcessor {

	static public byte choiceSmsType=-1;

	static public String STR_MUSIC = "音乐";
	
	static public String[] TASK_ACCEPT = new String[] {"接受任务","拒绝任务"};
	public boolean bScriptToMenu;
	public String fightLoseScript = null;

	public static byte state = 0;
	public static byte preGameMenuState = 0;
	int stateTimes;

	public int gotoFightCounter;
	public int eqCount,eqTime;
	ScrollStyledText showEqDes;

	int moreGameIndex;
	int moreGameCounter;

	private byte scriptContinueGameState;

	public static DoMap map;
	static int viewMapX, viewMapY;

	boolean bViewFillColor;
	int viewFillColorAlpha;
	int[] displayNpcIDs;
	XList DropList;

	public Role role;
	public static Vector roleTeam = new Vector();		//队伍成员

	public static Vector mapElements = new Vector();
	public static Vector elementInScreen = new Vector();

	int loadTimes;

	byte screenMoveType;
    int screenMoveVX, screenMoveVY;
	int screenCenterMapX, screenCenterMapY;
	MapSprite npcFocused;
	ScrollStyledText message;
	byte preMessageState;

	XList recordList;

	public boolean bShine;
	public int shineTime;
	public int shineTotleTime;

	boolean bEnemyShown;
	boolean bDouQiShown;
	boolean bMapPatrol;

	public static boolean bBuyMust;

	public boolean bShowingMsg;
	int msgScrollTimes;

	TaskData taskShowing;
	ScrollStyledText taskInfoST;
	XList taskAcceptList;

	ScrollStyledText choiceInfoST;
	XList choiceList;
	boolean bChoiceClosable;

	String curSceneMusicFile;
	int musicVolume;

	ScrollStyledText textST;

	public static Image arImg;

	public Fight2 fight;

	public static GameMenu gameMenu;
		
	public final static Style STYLE_CG_TEXT = new Style(0xF0FF, 0, (byte) 0);
	

	Image logoImg;
	int logoColour = 0xFF9200;

	XList buyList;
	public int menu_y;
	int menu_Y_index;
	public static final int[] SCENE_NAME_COLOR = {-1049089, -1049089, -1049089, -1573633, -2622209, -3998721, -5441281,
			-6950145, -8394758, -10364945, -12532512, -14438449, -15622725, -15622725, -15622725};
	boolean bmenuY;

	int[] DQ_Star_actid = {2, 0, 1, 2, 0, 1, 2, 0};
	int[] dqxX = {1, 13, 16, 25, 36, 46, 56, 67};
	int[] dqxY = {1, 2, 6, 2,  6,  3, -1, 5 };

	public void cycle() throws Exception{
		this.stateTimes++;
		switch (state){
		case 0:
			// The logo image and colour switch at tick 20, and start music is attempted on every
			// tick after 40.
			if (stateTimes==20){
				logoImg = Tool.createImage("/cp.png");
				logoColour = 0xFFFFFF;
			} else {
				if (stateTimes>40) gotoStartMusic();
			}
			break;
		case 2:
			cycleBubbleSet();
			break;
		case 4:
			loadTimes++;
			scriptContinueGameState = state;
			scriptContinue();
			break;
		case 5:
			cycleGame();
			break;
		case 6:
			this.cycleScreenMove();
			break;
		case 7:
			cycleSceneElements();
			cycleSay();
			break;
		case 8:
			gameMenu.cycle();
			if (gameMenu.bClosed){
				// When the menu closes, flying is restored from the script var. State returns to
				// what it was before the menu, and the script resumes.
				if (DoScript.getVar("fly")!=0) this.setRoleFly(true);
				bScriptToMenu=false;
				scriptContinueGameState = state;
				state = preGameMenuState;
				scriptContinue();
			}
			break;
		case 9:
			if (message!=null){
				if (preMessageState==5) cycleSceneElements();
				message.cycle();
			}
			break;
		case 10:
			cycleShowImage();
			break;
		case 11:
			cycleSceneStay();
			break;
		case 12:
			if (taskInfoST!=null) taskInfoST.cycle();
			if (taskAcceptList!=null) taskAcceptList.cycle();
			break;
		case 13:
		case 32:
			if (choiceInfoST!=null) choiceInfoST.cycle();
			if (choiceList!=null) choiceList.cycle();
			break;
		case 14:
			if (recordList!=null) recordList.cycle();
			break;
		case 16:
		case 17:
			if (textST!=null) textST.cycle();
			break;
		case 20:
			cycleFight();
			break;
		case 21:
			cycleRareEquipBubbleSet();
			break;
		case 22:
			cycleSceneElements();
			break;
		case 25:
			// count down the flash before entering the fight
			gotoFightCounter--;

			if (gotoFightCounter<0) {
				gotoFight();
			}
			break;
		case 30:
			if (buyList!=null) buyList.cycle();
			break;
		case 33:
			// The counter check comes before the increment, so the shown entry changes every 51
			// ticks and the index wraps to 0.
			if (this.moreGameCounter > 50){
				moreGameCounter = 0;
				moreGameIndex++;
				if (moreGameIndex>=MOREGAME_INFO.length) moreGameIndex = 0;
				gotoMoreGame(moreGameIndex);
			}
			moreGameCounter++;
			if (textST!=null) textST.cycle();
			break;
		case 35:
			if (this.moreGameCounter > 50){
				moreGameCounter = 0;
				moreGameIndex++;
				if (moreGameIndex>=MOREGAME_INFO.length) moreGameIndex = 0;
				gotoRecommend(moreGameIndex);
			}
			moreGameCounter++;
			if (textST!=null) textST.cycle();
			break;
		case 37:
			// eqTime cycles through 0..eqCount.
			if(eqTime<eqCount) eqTime++;
			else eqTime=0;
			if(showEqDes!=null) showEqDes.cycle();
			break;
		case 38:
			DropList.cycle();
			break;
		case 39:
			cycleShowVs();
			break;
		}

		// These updates run on every tick, whatever the state.
		this.cycleMapPet();
		cycleShineTime();
	    this.cycleCgText();
	    this.cycleScrollMsg();
		this.cycleInfoShow();
		this.cycleCgFont();
	    GameWeather.cycle();
	    cycleMapDouQi();
	    this.cycleMapAnimal();
	    this.timecycle();
	}
	   public void cycleShineTime() {
			if (this.bShine) {
				// The shine runs shineTotleTime ticks, then resets and stops itself.
				if (shineTime < shineTotleTime)
					shineTime++;
				else {
					shineTime = 0;
					bShine = false;
				}
			}
		}

		public void showChoice(String info, String[] items, boolean bClose) throws Exception {
	    	 choiceSmsType=-1;
			if(info=="金钱不足!是否购买?")
	    		 choiceSmsType=1;
			else if(info =="天力不足！是否购买？" )
	    		choiceSmsType=2;
			else if(info =="消耗一万天力，激活青莲。开启2倍经验！"||info =="消耗二万天力，激活青莲。开启2倍经验！")
	    		choiceSmsType=3;
			 
	    	// Null or empty info shows the choice list with no text above it.
	    	if (info==null) choiceInfoST = null;
	    	else if (info.length()==0) choiceInfoST = null;
	    	else {
		    	choiceInfoST = new ScrollStyledText(info, 270, Common.dotFont, STYLE_CG_TEXT, (byte) 1);
				this.choiceInfoST.setScrollParam(80, Common.dotFont.getHeight(), 2);
			}
			int ih = Common.dotFont.getHeight() + 5;
			this.choiceList = new XList(items, 100, ih, 3, Common.dotFont,true);
			this.bChoiceClosable = bClose;
			if(choiceSmsType==-1) DoScript.setVar("lastchoice", -1);
			// A choice opened over a message keeps the state from before the message, so closing
			// it does not return to state 9.
			if (state!=9) preMessageState = state;
			this.state = 13;
		}
		public void showTaskAccept(int id, boolean bMustAccept) {
			TaskData data = getTaskData(id);
			// For an unknown task id the state is left unchanged.
			if (data==null){
				System.out.println("No Such Task: " + id);
				return;
			}
			this.taskInfoST = new ScrollStyledText(data.name+"\n"+data.description, 270, Common.dotFont, STYLE_CG_TEXT, (byte) 1);
			this.taskInfoST.setScrollParam(100, Common.dotFont.getHeight(), 2);

			int ih = Common.dotFont.getHeight() + 5;
			String[] strs = TASK_ACCEPT;
			// A task that must be accepted offers only the accept entry.
			if(bMustAccept){
				strs = new String[1];
				strs[0] = TASK_ACCEPT[0];
			}
			this.taskAcceptList = new XList(strs, 120, ih, strs.length, Common.dotFont);
			this.taskShowing = data;

			this.state = 12;
		}
		

	    Vector scrollMsgs = new Vector();

	    public void addScrollMsg(String str){
	    	this.scrollMsgs.addElement(str);
	    }

	    public void clearScrollMsg(){
	    	this.bShowingMsg = false;
	    	msgScrollTimes = 0;
	    	this.scrollMsgs.removeAllElements();
	    }

	    public void cycleScrollMsg(){
	    	if (this.bShowingMsg){
	    		msgScrollTimes++;
	    		// This is reached only while bShowingMsg is set, and that flag is set only when
	    		// the queue is non-empty, so firstElement has an entry.
	    		String str = (String)this.scrollMsgs.firstElement();
	    		// The text moves 4 pixels per tick and is dropped once it has crossed the
	    		// 320-pixel screen plus its own width. For an 80-pixel message that is 400 pixels,
	    		// so it ends on tick 101.
	    		if (msgScrollTimes * 4 > 320+Common.dotFont.stringWidth(str)){
	    			this.bShowingMsg = false;
	    			this.scrollMsgs.removeElementAt(0);
	    		}
	    	} else {
	    		if (!this.scrollMsgs.isEmpty()){
	    			this.bShowingMsg = true;
	    			this.msgScrollTimes = 0;
	    		}
	    	}
	    }

	public void cycleSceneStay() {
		this.screenStayTimes++;
		this.cycleSceneElements();
		// The check uses >, so the pause lasts screenStayTotalTimes + 1 ticks.
		if (screenStayTimes > screenStayTotalTimes) {
			Common.clearKeyStates();
			scriptContinueGameState = state;
			state=5;
			scriptContinue();
		}

	}

	int screenStayTimes;
	int screenStayTotalTimes;

    public void cycleEnemy() {
    	if (role.bFly) return;

		for (int i=0;i<Game.elementInScreen.size();i++){
			MapElement me = (MapElement)Game.elementInScreen.elementAt(i);
			if (me.bDisappear) continue;
			if (me.type==3){
				MapSprite spr =(MapSprite)me;
				if (!spr.bAttackedByXiXing && spr.actState == 0){
					if (this.role.isInFightRangeOf(spr)){
						// Marking the sprite vanished stops it from starting the same fight again.
						// The counter of 4 matches the flash length that state 25 counts down.
						spr.bDisappear = true;
						gotoFightCounter = 4;
						this.screenFlash(0, 0xFFFFFF, 0x00, gotoFightCounter);
						this.state = 25;
					}else{
						if (this.role.isInEyeshotOf(spr))
							spr.setAim(this.role);
						else
							spr.setAim(null);
					}//end if (this.role.isInFightRangeOf(spr)){
				}
			}
		}
	}

	public void cyclePatrol() {	
		if(!bMapPatrol) return;
		if (role.bFly) return;
		for (int i=0;i<Game.elementInScreen.size();i++){
			MapElement me = (MapElement)Game.elementInScreen.elementAt(i);
			if (me.bDisappear) continue;
			if (me.type==4){
				MapSprite spr = (MapSprite)me;
				if (spr.isSpriteInPatrol(role)){
					// The patrol flag is cleared before the script starts, so one patrol triggers
					// the script only once until the flag is set again.
					bMapPatrol = false;
					spr.bMoveAble = false;
					script_call(mapPatrolScript);
					return;
				}
				
			}
		}
	}
	String mapPatrolScript;

    public void cycleFight() throws Exception {
		fight.cycle();
    	if (fight.bFightOver){
    		if(fight.bMustLose||fight.fightResult==Fight2.FIGHT_WIN)
			{
	    		startMusic(this.curSceneMusicFile);//场景音轨

	    		fightLoseScript = null;

    			Role spr;
    			// The fight state is recorded before switching to state 5, so the script resumes
    			// with the map state active.
    			scriptContinueGameState = state;
    			for (int i=0;i<this.roleTeam.size();i++){
    				spr = (Role)this.roleTeam.elementAt(i);
    				// Team members at 0 HP or less come back with 1 HP after a win or a forced
    				// loss.
    				if (spr.hp<=0) spr.hp=1;
    			}

				state=5;
				upLevel();//升级
				if (scriptContinue()){;
				}
				if (fight.fightOverScript != null)  script_call(fight.fightOverScript);
	    	}else{
	    		if(this.fight.fightResult==Fight2.FIGHT_LOSE){
	    			// With no lose script, the running script ends and play leaves the map. With a
	    			// lose script, that script is called only if scriptFinish reports true.
	    			if (this.fightLoseScript==null){
	    				scriptFinish();
	    				if(bBuyMust){
	    	        		this.gotoUploadScore();
	    	        	}else{
	    	        		this.gotoMain();
	    	        	}
	    			}else{
	    				startMusic(this.curSceneMusicFile);//场景音轨
	    				scriptContinueGameState = state;
						state=5;

		    			if (scriptFinish()) script_call(fightLoseScript);
		    			fightLoseScript =null;
	    			}
	    		}
    		}
    	}
    }

    /**
     * Wraps iPos through 0..total inclusive in either direction. With total 2 and inc 1, the value
     * goes 0, 1, 2, 0.
     */
    private int select(int iPos, int total, int inc){
    	iPos += inc;
		if (inc < 0 ){
			if (iPos <  0) iPos = total;
		} else {
			if (iPos > total) iPos = 0;
		}
		return iPos;
    }

	public void cycleGame(){
		cycleSceneElements();
		cycleEnemy();
		this.cyclePatrol();
		roleUpdate();
		this.cycleBox();
		moveMap(role, false);
		cycleMenuY();
    }

 	public void cycleMenuY() {
		menu_Y_index++;
		// Star frames advance only when countTimes % 3 is 2, which is one tick in three.
		int j = Tool.countTimes % 3;
		if (j == 2)
			for (int i = 0; i < 8; i++) {
				DQ_Star_actid[i] = select(DQ_Star_actid[i], 2, 1);
			}

		// menu_y changes every second call. On reaching 5 it drops back to 4 in the same call, so
		// it bobs between -1 and 4.
		if (menu_Y_index >= 2) {
			menu_Y_index = 0;
			if(!bmenuY && this.menu_y<5){
				menu_y++;
				if(menu_y>=5)
					bmenuY=true;
			}
			if(bmenuY){
				menu_y--;
				if(menu_y<0)
					bmenuY=false;
			}
		}
	}


	public void cycleScreenMove() {
		boolean bOver = false;
		if (screenMoveType==0){
			// Mode 0 steps toward the target and clamps so it never overshoots. With centre 100,
			// target 130 and speed 20, the centre goes 120, then 130.
			if (screenCenterMapX<screenMoveToX) {
				screenCenterMapX+=screenMoveVX;
				if (screenCenterMapX>screenMoveToX) screenCenterMapX=screenMoveToX;
			} else if (screenCenterMapX>screenMoveToX){
				screenCenterMapX-=screenMoveVX;
				if (screenCenterMapX<screenMoveToX) screenCenterMapX=screenMoveToX;
			}

			if (screenCenterMapY<screenMoveToY) {
				screenCenterMapY+=screenMoveVY;
				if (screenCenterMapY>screenMoveToY) screenCenterMapY=screenMoveToY;
			} else if (screenCenterMapY>screenMoveToY){
				screenCenterMapY-=screenMoveVY;
				if (screenCenterMapY<screenMoveToY) screenCenterMapY=screenMoveToY;
			}

			if (screenCenterMapX==screenMoveToX && screenCenterMapY==screenMoveToY) bOver = true;
		} else if (screenMoveType==1){
			if (screenMoveTimes<screenMoveTotalTime){
				screenMoveTimes++;
				screenCenterMapX+=screenMoveVX;
				screenCenterMapY+=screenMoveVY;
			} else bOver = true;
		}

		setViewPosByCenter(screenCenterMapX, screenCenterMapY);
		map.setViewPosInMap(viewMapX, viewMapY);

		cycleSceneElements();
		if (bOver){
			// Key states are cleared so keys pressed during the camera move do not act once state
			// 5 resumes. The same applies in cycleSceneStay.
			Common.clearKeyStates();
			scriptContinueGameState = state;
			state=5;
			scriptContinue();
		}
	}
	int screenMoveTimes;
	int screenMoveTotalTime;
	int screenMoveToX, screenMoveToY;

	public void refreshSceneElements() {
		// The visible list is rebuilt from scratch on every call, so it holds only the elements
		// that passed the filters during this tick.
		elementInScreen.removeAllElements();
		for (int i=0;i<mapElements.size();i++){
			MapElement me = (MapElement)mapElements.elementAt(i);
			if (me==null) continue;
			if (me.bDeleted) {
				// Deleted elements leave mapElements for good. The i-- makes the loop visit the
				// element that shifts into slot i.
				mapElements.removeElementAt(i);
				i--;
				continue;
			}
			// Hidden, vanished and unshown-enemy elements are skipped before me.cycle(), so they
			// do not animate while hidden.
			if (me.type == 6 && !bDouQiShown) continue;
			if (me.bDisappear) continue;
			if (me.type == 3 && !this.bEnemyShown) continue;

			me.cycle();
			if (me.type== 7){
				MapSprite ms = (MapSprite)me;
				if (role.isInTalkRangeOf(ms)) {
					if (ms.curDir!=1) ms.setDir((byte)1);
				}
				else ms.setDir((byte)0);
			}
			if (me.type == 1){
				MapSprite ms = (MapSprite)me;
				if (ms.actState == 2) {
					// A type 1 sprite that is still talking ends its speech once the role leaves
					// talk range.
					if (!role.isInTalkRangeOf(ms)) ms.sayFinished();
				}
			}

			// with the view fully covered only the listed NPCs are shown
			if (bViewFillColor && viewFillColorAlpha>=255){
				if(this.displayNpcIDs!=null)
				     for (int j=0;j<this.displayNpcIDs.length;j++){
					 if (me.ID==this.displayNpcIDs[j]){
						 elementInScreen.addElement(me);
						 break;
					 }
				 }
			} else {
				if (me.isInScreen(viewMapX, viewMapY, 320, 240)) elementInScreen.addElement(me);
			}
		}
	}

	public void cycleSceneElements() {
		this.refreshSceneElements();
		if (npcFocused!=null) moveMap(npcFocused, false);
	}


	Vector particles = new Vector();

	public void cycleParticles(){
		for (int i=0;i<particles.size();i++){
			Particle par = (Particle)particles.elementAt(i);
			if (par.bDisappear) {
				// Finished particles are removed while the loop runs. The i-- keeps the next
				// particle from being skipped.
				particles.removeElementAt(i);
				i--;
				continue;
			}
			par.cycle();
		}
	}

	public void addParticle(Particle par){
		particles.addElement(par);
	}

	public static boolean isRectInView(int rx, int ry, int rw, int rh) {
		return Tool.isRectIntersected(rx, ry, rw, rh, viewMapX, viewMapY, 320, 240);
	}

	public void exit() {
		closeMusic();
    	DoMidlet.instance.bRunning =false;
	}

	public void optionHandleKey() {
		int bakMcv = musicVolume;
		if (isLeftPressed()){
			// Volume moves in steps of 20 within 0..100. Left wraps 0 to 100 and right wraps 100
			// to 0.
			if (musicVolume==0) musicVolume=100;
			else {
				musicVolume-=20;
				if (musicVolume<0) musicVolume=0;
			}
		} else if (isRightPressed()){
			if (musicVolume==100) musicVolume = 0;
			else {
				musicVolume+=20;
				if (musicVolume>100) musicVolume=100;
			}
		}

		// Music is touched only when the value changes, and a volume of 0 closes it.
		if (bakMcv != musicVolume){
			if (musicVolume==0){
				closeMusic();
			} else {
				startMusic();
			}

		}
	}

	public void drawXList(Graphics g, XList xList, int dx, int dy, byte bType) {
		// Returning on an empty list also keeps drawListScrollBar from dividing by a zero item
		// count.
		if (xList.getItemNum()<=0) return;

    	Common.setUIClip(g);
    	int[] fomat = new int[] {0xffffff, 0, 2};
    	int[] focusFomat = new int[] {0xffff3b, 0, 2};

    	int listW = xList.getWidth();
    	int listH = xList.getHeight();

    	int listX = dx;
    	int listY = dy;

    	g.setColor(0x1AA7C7);
       	int ih = xList.getItemHeight();
    	int focusY = listY + xList.getFocusIndexInPage()*ih;
         g.drawRect(listX-5, focusY, listW+8+1, ih-1);
         g.fillRect(listX-3, focusY+2, listW+6, ih-1-3);

    	xList.draw(g, listX, listY, fomat, focusFomat, bType);
    	drawListScrollBar(g, xList, listX, listY+3, listW, listH-10);
	}

    private void drawListScrollBar(Graphics g, XList xList, int listX, int listY, int listW, int listH) {
        int sclX = listX + listW+7;
        int sclY = listY;
        int sckW = 6;
        int sclH = listH;
        Common.setUIClip(g);
        Tool.fillRect(g, sclX, sclY, sckW, sclH, 0x1AA7C7, -1, true);

        int blockW = 4;
        int blockTotalH = sclH-2;
        // The thumb height is proportional to the item count, with a floor of 3. With sclH 100 and
        // 10 items, it is 98/10 = 9.
        int blockH = blockTotalH/xList.getItemNum();
        if (blockH < 3) blockH = 3;
        int blockX = 1;
        int blockY = xList.getFocusIndex()*blockTotalH/xList.getItemNum();

        // This keeps a floored thumb inside the track on the last item.
        if (blockY+blockH > blockTotalH) blockY = blockTotalH - blockH;
        Tool.fillRect(g, sclX+blockX, sclY + blockY + 1, blockW, blockH, 0xffff3b, -1, true);
    }

	int contentBgClr = 0xf1e29d;
	int contentEdgeClr = 0xda4d13;

	public void drawOption(Graphics g, int dx, int dy) {
		Common.setUIClip(g);
		int clistW = 320 - dx*2;
		int clistH = Common.dotFont.getHeight() + 20;
		drawBgRect(g, dx, dy, clistW, clistH, true);

		Common.setUIClip(g);
		int mcvW = Common.dotFont.stringWidth("100");

		int mcW = Common.dotFont.stringWidth(STR_MUSIC) + mcvW + 60;
		int mcX = dx + (clistW-mcW)/2;
		int mcY = dy + (clistH-Common.dotFont.getHeight())/2;

		Common.dotFont.drawString(g, STR_MUSIC , mcX, mcY, 0xffffff, 0, (byte) 2);
        Common.dotFont.drawString(g, STR_MUSIC, mcX, mcY, SCENE_NAME_COLOR, (byte) 0);
		int mcvX = mcX + Common.dotFont.stringWidth(STR_MUSIC)+50;
		Common.dotFont.drawString(g, String.valueOf(musicVolume), mcvX + (mcvW - Common.dotFont.stringWidth(String.valueOf(musicVolume))) / 2, mcY, 0xffffff, 0, (byte) 2);

		int arY = mcY+(Common.dotFont.getHeight()-12)/2 +2;
		Tool.drawImage(g, arImg, mcvX - 11,arY, 5);
		Tool.drawImage(g, arImg, mcvX+ mcvW+2,arY, 6);
	}

	}
