/*
 * Drives a short-lived animated sprite on the map, such as a bullet or effect, through its frames
 * and moves it each tick. cycle picks the current frame from the shared ActionSet, advances the
 * frame index, then moves the particle by one of three motion rules chosen by particleType:
 * straight velocity, a wave whose vertical speed swings back and forth, or an outward spiral. Once
 * cycle sets bDisappear, draw and attack do nothing, so the particle is inert until removed. cycle
 * must run before the first draw so that curFrame is set.
 */
package com.zalsavel.client;

import com.zalsavel.action.ActionData;
import com.zalsavel.action.ActionSet;
import com.zalsavel.action.FrameData;
import com.zalsavel.client.data.SkillData;
import com.zalsavel.common.Rectangle;

import javax.microedition.lcdui.Graphics;

/*记录动画相关信息*/
public class Particle extends MapElement
{
	/**
	 * Frame table shared with other users of the same animation; actionData picks one action's
	 * frame sequence out of it.
	 */
	public ActionSet actionSet;
	public ActionData actionData;
	public int curFrameIndex;
	public FrameData curFrame;

	public int Vx, Vy;
	public int life;//以时间为单位，0代表到动画结束stop
	/**
	 * Ticks counted by cycle while life is positive; the particle vanishes on the tick where this
	 * passes life.
	 */
	public int aliveTimes;
	public MapSprite owner;

	public SkillData skill;//记录子弹属性

	public boolean isBottomLayer;

	public Particle()
	{
		type = 5;
	}
	/**
	 * owner must be non-null here because its mirroring is copied.
	 */
	public Particle(ActionSet actionset, int actionid, int x, int y, int vx, int vy, MapSprite owner)
	{
		type = 5;

		actionSet = actionset;
		actionData = actionSet.actionDatas[actionid];
		mapX = x;
		mapY = y;
		Vx = vx;
		Vy = vy;
		this.owner = owner;
		bMirror = this.owner.bMirror;
	}
	public Particle(ActionSet actionset, int actionid, int x, int y, int vx, int vy)
	{
		type = 5;
		actionSet = actionset;
		actionData = actionSet.actionDatas[actionid];
		mapX = x;
		mapY = y;
		Vx = vx;
		Vy = vy;
	}
	public Particle(ActionSet actionset, int actionid, int x, int y, int vx, int vy, MapSprite owner, boolean bMirror)
	{
		type = 5;
		actionSet = actionset;
		actionData = actionSet.actionDatas[actionid];
		mapX = x;
		mapY = y;
		Vx = vx;
		Vy = vy;
		this.owner = owner;
		this.bMirror = bMirror;
	}
	public Particle(ActionSet actionset, int actionid, int x, int y, int vx, int vy, boolean bottomlayer, MapSprite owner)
	{
		this(actionset, actionid, x, y, vx, vy, owner);
		isBottomLayer = bottomlayer;
	}
	/**
	 * Here type is the parameter, so it sets particleType while the inherited type field stays 5.
	 */
	public Particle(ActionSet actionset, int actionid, int x, int y, int vx, int vy, MapSprite owner,int type )
	{
		this(actionset, actionid, x, y, vx, vy, owner);
		particleType = type;
	}

	int[] args;
	public  int particleType;
	/**
	 * The array is kept by reference and the wave motion writes into args[0], so the caller's
	 * array changes too. Wave uses {peak speed, change per tick}; rolling uses {base x, base y,
	 * start radius, radius growth per tick}.
	 */
	public void setArgs(int type,int[] args)
	{
		this.args = args;
		particleType =type;
	}

	public void setLife(int l)
	{
		life = l;
	}

	/**
	 * With life > 0 the frames loop until aliveTimes passes life; with life 0 the frames play once
	 * and the particle disappears when the index runs past the last frame.
	 */
	public void cycle()
	{
		if(life > 0)
		{
			aliveTimes++;
			if(aliveTimes > life)
			{
				bDisappear = true;
			}
			if(curFrameIndex >= actionData.frameNum)
				curFrameIndex = 0;

			curFrame = actionSet.frameDatas[actionData.frameID[curFrameIndex]];
		}
		else
		{
			if(curFrameIndex >= actionData.frameNum)
			{
				bDisappear = true;
			}
			else
			{
				curFrame = actionSet.frameDatas[actionData.frameID[curFrameIndex]];
			}
		}
		// The index is advanced before moving, so the rolling case sees the frame count after this
		// tick.
		curFrameIndex++;
		switch(particleType)
		{
			// Vy ramps by args[1] toward -args[0], then the sign of args[0] flips and it ramps
			// back. For example args {4,1} with Vy 0 gives -1, -2, -3, -4, then climbs to 4, so Vy
			// swings between -4 and 4.
			case PARTICLE_TYPE_WAVE:
				{	
					mapX += Vx;
					mapY += Vy;
					if(args[0]>0)
					{
						Vy -=args[1];
						if(Vy<=-args[0])
						{
							Vy = -args[0];
							args[0] = -args[0];
						}
					}else
					{
						Vy += args[1];
						if(Vy>=-args[0])
						{
							Vy = -args[0];
							args[0] = -args[0];
						}
					}
				}break;
			case PARTICLE_TYPE_ROLLING:
				{
					// The direction turns one eighth per frame while the radius grows linearly.
					// For example start radius 10, growth 2, index 3 gives r 16 in direction 3, an
					// offset of (-11, 11).
					int temDir =curFrameIndex%8;
					int temR = args[2]+args[3]*curFrameIndex;//args[2] is initialR args[3]is v
					if(curFrameIndex !=0)
					{
						mapX = args[0]+getRX(temR,temDir);//args[0] is basex
						mapY = args[1]+getRY(temR,temDir);//args[1] is basey
					}
				}break;
			default:
				{
					mapX += Vx;
					mapY += Vy;
				}break;
		}
	}
	/*
	 * 按8个方向取半径r对应的X/Y偏移
	 */
	private  int getRX(int r,int angleIndex)
		{
			// Diagonal directions scale r by 1000/1414 in integer math, so r 100 gives 70.
			switch(angleIndex)
			{
				case 0: return r;
				case 4: return -r;
				case 2: case 6: return 0;
				case 1: case 7: return r*1000/1414;
				case 3: case 5: return -r*1000/1414;
				default: return 0;
			}
		}
	private  int getRY(int r,int angleIndex)
	{
		switch(angleIndex)
		{
			case 0: case 4: return 0;
			case 2: return r;
			case 6: return -r;
			case 1: case 3: return r*1000/1414;
			case 5: case 7: return -r*1000/1414;
			default: return 0;
		}
	}
	/**
	 * Map coordinates become screen coordinates relative to the view centre; mapX 300 with
	 * viewMapX 250 and centerx 120 draws at x 170.
	 */
	public void draw(Graphics g,int viewMapX,int viewMapY,int centerx,int centery)
	{
		if(bDisappear == true)
		{
			return;
		}
		int drawx = mapX - viewMapX+centerx;
		int drawy = mapY - viewMapY+centery;

		actionSet.drawFrame(g, curFrame, drawx, drawy, bMirror);
	}

	public boolean isInScreen(int x,int y, int width, int height)
	{
		return true;
	}

	public Rectangle getAttackRect()
	{
		return actionSet.getAttackRect(curFrame, bMirror);
	}

	public boolean attack(MapSprite ms)
	{
		if(bDisappear == true)
			return false;
		if(curFrame == null)
			return false;

		return false;
	}

    /**子弹类型:浪型*/
    public static final int	PARTICLE_TYPE_WAVE=1;
    /**子弹类型:圆滚滚*/
    public static final int	PARTICLE_TYPE_ROLLING=2;
}
