/*
 * Runs a short-lived animated sprite. The constructor picks an action from an ActionSet. cycle()
 * is called once per tick: it advances the lifetime counter, moves the position by the velocity
 * and steps the animation frame. draw() renders the current frame unless the particle has
 * disappeared. actOver, isHit and bHigh all read the frame counter that cycleAction advances.
 */
package com.zalsavel.fight2;

import com.zalsavel.action.ActionData;
import com.zalsavel.action.ActionSet;
import com.zalsavel.action.FrameData;

import javax.microedition.lcdui.Graphics;

public class Particle {
	public ActionSet	actionSet;	// 动作集合

	public ActionData  	actionData;	// 当前动作数据
	public FrameData	curFrame;	// 当前显示帧
	
	public int			curActionID;
	public int			curFrameIndex;
	public int			saveFrameIndex;
	public int			actID;	// 当前要做的动作ID = State
	public int			moveID;

	public static final byte ACT_GROW = 0;
	public static final byte ACT_MOVE = 1;
	public static final byte ACT_DIE = 2;
	
	// 存活
	public int 		life;
	public int 		aliveTimes;	// 已经存活的时间
	
	// 世界坐标
	public int		mapX;		
	public int		mapY;
	
	// 移动速度
	public int		Vx;
	public int		Vy;
	
	// 是否有效绘制
	public boolean 	bMirror;		// 是否翻转绘制  
	public boolean 	bDisappear;  // 是否从地图上消失  
	public Particle( ActionSet a_actionSet, int a_moveID, int a_mapX, int a_mapY, int a_Vx, int a_Vy )
	{
		moveID = a_moveID;
		actionSet = a_actionSet;
		System.out.println(" actid" + a_moveID);
		actionData = actionSet.actionDatas[a_moveID];
		aliveTimes = 0;
		// Lifetime defaults to the action's frame count, so the particle expires after playing the
		// action once; setLife can override it, and a life of 0 or less means cycle never sets
		// bDisappear.
		life = actionSet.actionDatas[a_moveID].frameNum;
		setAct( a_moveID );
		// The stored x is shifted left by half the action set's footWidth.
		mapX = a_mapX - actionSet.footWidth / 2;
		mapY = a_mapY;
		Vx = a_Vx;
		Vy = a_Vy;
	}
	public Particle( ActionSet a_actionSet, int a_moveID, int a_mapX, int a_mapY, int a_Vx, int a_Vy, boolean a_bMirror )
	{
		this( a_actionSet, a_moveID, a_mapX, a_mapY, a_Vx, a_Vy );		
		bMirror = a_bMirror;
	}
	public Particle( ActionSet a_actionSet, int a_moveID, int a_mapX, int a_mapY, int a_Vx, int a_Vy, boolean a_bMirror, boolean a_bDisappear )
	{
		this( a_actionSet, a_moveID, a_mapX, a_mapY, a_Vx, a_Vy, a_bMirror );		
		bDisappear = a_bDisappear;
	}
	public void setLife( int a_life )
	{		
		life = a_life;
	}
	public void cycle()
	{
		if( life > 0 )
		{
			aliveTimes += 1;
			if( aliveTimes > life )
				bDisappear = true;
		}
		// Velocity is subtracted, so a positive Vx moves left and a positive Vy moves up.
		mapX -= Vx;
		mapY -= Vy;
		// 播放动画
		cycleAction();
	}
	public void cycleAction()
	{		
		// Past the last frame the index is clamped and then bumped back to frameNum without
		// reloading, so the last frame stays shown and actOver stays true; with frameNum 4, ticks
		// load frames 0 to 3, then the index holds at 4.
		if (curFrameIndex >= actionData.frameNum)
			curFrameIndex = actionData.frameNum - 1;
		else
			getCurData();			   
		curFrameIndex += 1;
	}
	public void setAct( int act )
	{
		curFrameIndex = 0;
		actID = act;
		getCurData();
	}

	public void getCurData()
	{		
		// Frame
		curActionID = actID;		
		actionData = actionSet.actionDatas[curActionID];
		curFrame = actionSet.frameDatas[actionData.frameID[curFrameIndex]];
		// curFrameIndex is incremented right after loading, so isHit reads this saved index of the
		// frame actually shown.
		saveFrameIndex = curFrameIndex;
	}
	
	// 判断动画是否播放完毕
	public boolean actOver()
	{
		if( curFrameIndex >= actionData.frameNum )
			return true;
		else	
			return false;		
	}

	// 当前帧是否能打到人 
	public boolean isHit()
	{		
		if( actionData.bAttackFrame[saveFrameIndex] )
			return true;
		else
			return false;
	}
	
	public void draw( Graphics g )
	{
		if( bDisappear )
			return;
		
		actionSet.drawFrame( g, curFrame, mapX, mapY, bMirror );		
	}

	public boolean bHigh()
	{
		// With frameNum 5 the threshold is 2, so this is true from index 3 on.
		if( curFrameIndex > actionData.frameNum / 2 )
			return true;
		else
			return false;
	}
	
}
