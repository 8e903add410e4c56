package com.zalsavel.client;

import com.zalsavel.common.Common;
import com.zalsavel.common.Tool;
import com.zalsavel.map.DoMap;
import com.zalsavel.script.ScriptProcessor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Game canvas: screen effect controls (fill, flash, cut, open, vibrate),
 * map script markers, map and status drawing, key helpers and the hide handler.
 */
public class Game extends Canvas implements Runnable, ScriptProcessor {
    boolean broleCover = false;
    private Image img_titleBack;
	/* 程序状态 */
	public static byte			state;
	public boolean				bHideNotify;												// 切换到后台时置为true
	public int					repaint					= 0;

	public static DoMap					map;														// 当前正在执行的地图
	static int						viewMapX;													// 游戏当前视口在地图上的X坐标
	static int						viewMapY;													// 游戏当前视口在地图上的Y坐标
	private int					bakViewMapX;												// 游戏当前视口在地图上的X坐标备份，供抖动效果使用
	private int					bakViewMapY;												// 游戏当前视口在地图上的Y坐标备份，供抖动效果使用

	boolean						bViewFillColor;												// 是否填充屏幕
	int							viewFillColor;												// 填充颜色
	int							viewFillColorAlpha;
	boolean						bviewshowui;												// 填充屏幕时是否仍画UI
	int[]						displayNpcIDs;												// 不为null时在全屏填充之上画地图元素

	boolean						bViewFillColorEx;											// 是否填充屏幕用于渐变效果
	int							viewFillColorEx;											// 淡化填充颜色
	int							viewFillColorExAlphaBegin;
	int							viewFillColorExAlphaEnd;
	int							viewFillColorExTotalTime;
	int							viewFillColorExTime;
	int							viewFillColorExAlpha;

	boolean						bViewFlash;													// 是否有闪屏效果
	int							viewFlashTotalTime;
	int							viewFlashTime;
	int							viewFlashColor0;											// 闪屏的颜色0
	int							viewFlashColor1;											// 闪屏的颜色1 ,为负表示只用color0闪屏，否则用color0和color1交替闪屏
	int							viewFlashColorAlpha;										// 闪屏的透明度

	boolean						bViewCut;													// 是否有电影黑边效果
	int							viewCutTotalTime;
	int							viewCutTime;
	int							viewCutWidth0;
	int							viewCutWidth1;
	byte						viewCutDir;
	byte						viewCutMode;

	boolean						bViewOpen;
	int 						viewOpenTotalTime;
	int 						viewOpenTime;
	
	public Role					role;														// 主角

	public static Bag				bag;				// 背包

	public static Vector			mapDouQiGrain			= new Vector();

	public static Vector			elementInScreen			= new Vector();							// 在视口范围内的地图元素，如NPC、特效

	public String				curSceneName;											// 游戏当前所在场景的名字

	Vector						particles				= new Vector();							// 地图上所有的特效

	Hashtable					mapScriptHT				= new Hashtable();						// 地图上的脚本块，key为格子ID

	boolean						bDouQiShown;

	public static Image img_spot;															
	public static  boolean 		bBuyMust;												//界面右下角提示是否可购买
	
	
	int							showSceneNameTimes ;									//进入一级场景显示名字动态的次数						
	
	private boolean				bVibrate;
	private int					vibrateTotalTime;
	private int					vibrateTime;
	private int					vibrateScope;
	private byte				vibrateType;
	private int					vibrateX;
	private int					vibrateY;

	int							fightBackColor;
	int							fightBackColorAlpha;
	
	//UI素材
	public Image      img_menuIcon ;							//第一个图标
	public Image                  img_shopIcon;							//商店是否有物品可以买时提示图标
	public int                   menu_y ;
	public Image          img_menuBiaoZhi;						    	//界面左下角图标
	public Image           img_menuKey ;
	public Image           img_menuKey_g ;
	public Image 			img_yuanShen ;
	public  Image			img_yuanShenKuang ;
	
	public static final int[] SCENE_NAME_COLOR = { -1049089, -1049089, -1049089, -1573633, -2622209, -3998721, -5441281,
		 -6950145, -8394758, -10364945, -12532512, -14438449, -15622725, -15622725, -15622725, };

	/**
	 * Frame index, x offset and y offset for each of the eight sparks shown on a full energy bar.
	 * The three arrays must stay the same length.
	 */
	int[]    DQ_Star_actid = {2,0,1,2,0,1,2,0};
	int[]    dqxX = {1,13,16,25,36,46,56,67};  //道气星星的坐标
	int[]    dqxY = {1, 2,6, 2,6, 3,-1,5};


	
	/**
	 * A negative color turns the fill off. Alpha is a percentage: 1 to 99 is scaled to 0 to 255
	 * (50 gives 127), and any other value, including 0, 100 and negatives, means fully opaque 255.
	 */
	public void screenFill( int color, int alpha,boolean bshowui) {
		if ( color < 0 ) {
			bViewFillColor = false;
			return;
		}

		bViewFillColor = true;

		if ( alpha > 0 && alpha < 100 ) {
			alpha = alpha * 255 / 100;
		}
		else {
			alpha = 255;
		}

		viewFillColor = color;
		viewFillColorAlpha = alpha;
		bviewshowui = bshowui;
	}

	/**
	 * A negative color or a time of 0 or less turns the fade off. Only alphaBegin is clamped to at
	 * least 0 and only alphaEnd to at most 100. Both are then scaled to 0 to 255, so 40 gives 102
	 * and 100 gives 255.
	 */
	public void screenFillEx( int color, int alphaBegin, int alphaEnd, int time ) {
		if ( color < 0 || time <= 0 ) {
			bViewFillColorEx = false;
			return;
		}

		bViewFillColorEx = true;
		viewFillColorEx = color;
		if ( alphaBegin < 0 ) {
			alphaBegin = 0;
		}
		viewFillColorExAlphaBegin = alphaBegin * 255 / 100;
		if ( alphaEnd > 100 ) {
			alphaEnd = 100;
		}
		viewFillColorExAlphaEnd = alphaEnd * 255 / 100;
		viewFillColorExTotalTime = time;
		viewFillColorExTime = 0;
	}

	public void screenFlash( int color0, int color1, int alpha, int time ) {
		// A time of 0 keeps the flash running until screenFlash is called with a negative color0
		// or time, because the end check in drawGame needs viewFlashTotalTime > 0.
		if ( color0 < 0 || time < 0 ) {
			bViewFlash = false;
			return;
		}

		viewFlashColor0 = color0;
		viewFlashColor1 = color1;

		if ( alpha > 0 && alpha < 100 ) {
			alpha = alpha * 255 / 100;
		}
		else {
			alpha = 255;
		}
		viewFlashColorAlpha = alpha;

		viewFlashTotalTime = time;
		viewFlashTime = 0;

		bViewFlash = true;
	}

	/**
	 * A negative w0 removes the bars. dir 0 gives top and bottom bars, dir 1 gives left and right
	 * bars. The widths are in pixels of the 320x240 screen.
	 */
	public void screenCut( int w0, int w1, int time, byte dir, byte mode ) {
		if ( w0 < 0 ) {
			bViewCut = false;
		}
		else {
			viewCutWidth0 = w0;
			viewCutWidth1 = w1;
			viewCutDir = dir;
			viewCutMode = mode;
			viewCutTotalTime = time;
			viewCutTime = 0;
			bViewCut = true;
		}
	}

	/**
	 * Reuses viewCutWidth0/1 and viewCutDir from the last screenCut call, so that call must come
	 * first. The bars then shrink to nothing over time frames.
	 */
	public void screenOpen( int time ) {
		bViewCut = false;
		if ( time <= 0 ) {
			bViewOpen = false;
		}
		else {
			viewOpenTotalTime = time;
			viewOpenTime = 0;
			bViewOpen = true;
		}
	}

	/**
	 * The timed fade (bViewFillColorEx) and the vibration are not stopped here.
	 */
	public void clearScreenEffect() {
		bViewFillColor = false;
		bViewFlash = false;
		bViewCut = false;
		bViewOpen = false;
		bviewshowui = false;
		displayNpcIDs = null;
	}

	public void setFightBackColor( int color, int alpha ) {
		fightBackColor = color;

		if ( alpha > 0 && alpha < 100 ) {
			alpha = alpha * 255 / 100;
		}
		else {
			alpha = 255;
		}
		fightBackColorAlpha = alpha;
	}

	// 画地图中有脚本执行的格子
	public void drawMapScriptFlag( Graphics g ) {
		Common.setUIClip( g );
		g.setColor( 0xffff00 );
		int cellID, cellX, cellY, drawX, drawY;
		for ( Enumeration e = mapScriptHT.keys(); e.hasMoreElements(); ) {
			cellID = ( ( Integer ) e.nextElement() ).intValue();

			// Keys are row-major cell IDs. With cellXCount 20, ID 45 is column 5, row 2.
			cellX = cellID % map.cellXCount;
			cellY = cellID / map.cellXCount;

			drawX = cellX * map.cellWidth - viewMapX;
			drawY = cellY * map.cellHeight - viewMapY;

			// Width and height minus 1 keep the outline inside the cell.
			g.drawRect( drawX, drawY, map.cellWidth - 1, map.cellHeight - 1 );
		}
	}
	/**
	 * 屏幕抖动
	 * @param time 持续帧数，为负时停止抖动
	 * @param scope 抖动幅度
	 * @param type 0水平抖动 1垂直抖动 其他为双向抖动
	 */
	public void screenVibrate( int time, int scope, byte type ) {
		if ( time < 0 ) {
			bVibrate = false;
		}
		else {
			vibrateTotalTime = time;
			vibrateScope = scope;
			vibrateType = type;
			vibrateTime = 0;
			bVibrate = true;
		}
	}

	public void processVibrate() {
		if ( bVibrate ) {
			// A total time of 0 vibrates until screenVibrate is called with a negative time.
			if ( vibrateTotalTime > 0 && vibrateTime >= vibrateTotalTime ) {
				bVibrate = false;
			}

			vibrateTime++;
		}

		if ( bVibrate ) {
			if( vibrateType == 0 )
			{
				// The offset flips sign every frame. With scope 3 the offsets run +3, -3, +3, and
				// so on, starting at +3 on the first frame.
				vibrateX = (-1 + (vibrateTime&1)*2)*vibrateScope;
				vibrateY = 0;
			 }
			else if( vibrateType == 1 )
			{
				vibrateX = 0;
				vibrateY = (-1 + (vibrateTime&1)*2)*vibrateScope;
			}
			else
			{
				vibrateX = (-1 + (vibrateTime&1)*2)*vibrateScope;
				vibrateY = (-1 + (vibrateTime&1)*2)*vibrateScope;
			}
		}
		else {
			vibrateX = 0;
			vibrateY = 0;
		}

		// This changes the shared view position. The caller has to save it before and restore it
		// after, as drawGame does.
		viewMapX += vibrateX;
		viewMapY += vibrateY;
		map.setViewPosInMap( viewMapX, viewMapY );
	}

	/**
	 * 绘制游戏,渐变效果在这里实现。
	 * 
	 * @param g
	 */
	public void drawGame( Graphics g ) {
		// When an opaque fill covers the screen, the map and the shake step are skipped because
		// the fill would hide them.
		if ( !bViewFillColor || viewFillColorAlpha < 255 ) {
			if ( map == null ) {
				return;
			}

			// The shake offset is added only for this frame's drawing. Restoring below keeps it
			// from building up in the camera position.
			bakViewMapX = viewMapX;
			bakViewMapY = viewMapY;
			processVibrate();
			// 画背景和动画效果
			map.drawLayerFloor( g, 0, 0 );

			// 画地图上的元素
			drawMapElements( g );

			map.drawLayerTop( g, 0, 0 );
			// While flying, the role is drawn above the top layer. drawMapElements skips element
			// ID 0 in that case so it is not drawn twice.
			if ( role.bFly || broleCover) {
				role.draw( g, viewMapX, viewMapY,0,0 );
			}
			viewMapX = bakViewMapX;
			viewMapY = bakViewMapY;
		}
		GameWeather.draw( g );
		drawInfoShow(g);
		if( state == 5 || state == 30|| state == 26){
			drawUI(g);
		}

		if ( state == 5  && !mapDouQiGrain.isEmpty() ) {
			Grain gr;
			for ( int i = 0; i < mapDouQiGrain.size(); ++i ) {
				gr = ( Grain ) mapDouQiGrain.elementAt( i );
				gr.draw( g );
			}
		}
		//画场景名字动画
		Common.setUIClip(g);
		int step = 2;
		showSceneNameTimes++;
		// The name slides down 2 px per frame from above the screen and stops at y = 5.
		int dy = -Common.dotFont.getHeight()+step*showSceneNameTimes ;
		if(dy >5)
			dy = 5;		
		Common.dotFont.drawString(g, curSceneName, 5, dy , -1, 0 , ( byte ) 1 );
		Common.dotFont.drawString(g, curSceneName, 5, dy , SCENE_NAME_COLOR , ( byte ) 0 );
		
		// 全屏填充
		if ( bViewFillColor ) {
			// The screen size is fixed at 320x240 here and in all the effects below.
			Tool.fillAlphaRect( g, ( viewFillColorAlpha << 24 ) | viewFillColor, 0, 0, 320, 240 );
			// Only whether displayNpcIDs is non-null is checked, and then all elements in view are
			// drawn above the opaque fill.
			if ( viewFillColorAlpha >= 255 && displayNpcIDs != null ) {
				drawMapElements( g );
			}
			if ( bviewshowui ) {
				drawUI( g );
			}
		}

		if ( bViewFillColorEx ) {
			if ( viewFillColorExTime > viewFillColorExTotalTime ) {
				bViewFillColorEx = false;
			}
			else {
				// Linear blend from the start alpha to the end alpha. With begin 0, end 255 and
				// total 10, frame 5 gives 127. Frames 0 through total are drawn, so there are
				// total + 1 frames, and total is never 0 here.
				viewFillColorExAlpha = ( viewFillColorExTime * viewFillColorExAlphaEnd + ( viewFillColorExTotalTime - viewFillColorExTime )
						* viewFillColorExAlphaBegin )
						/ viewFillColorExTotalTime;
				Tool.fillAlphaRect( g, ( viewFillColorExAlpha << 24 ) | viewFillColorEx, 0, 0, 320, 240 );
			}
			viewFillColorExTime++;
		}

		// 背景闪屏效果
		if ( state == 25 && bViewFlash ) {
			Common.fillUIRect( g, 0x000000 );

		}
		// The counter is advanced before drawing. The first drawn flash frame therefore has an odd
		// time, and in single-color mode that frame is left blank.
		if ( bViewFlash ) {
			if ( viewFlashTotalTime > 0 && viewFlashTime >= viewFlashTotalTime ) {
				bViewFlash = false;
			}
			viewFlashTime++;
		}

		if ( bViewFlash ) {
			// With a negative color1, color0 is drawn on even frames only, which makes it blink.
			// Otherwise color0 and color1 alternate.
			if ( viewFlashColor1 < 0 ) {
				if ( ( viewFlashTime & 1 ) == 0 ) {
					Tool.fillAlphaRect( g, 
							( viewFlashColorAlpha << 24 )  | viewFlashColor0,
							0, 0, 320, 240 );
				}
			}
			else {
				if ( ( viewFlashTime & 1 ) == 0 ) {
					Tool.fillAlphaRect( g, ( viewFlashColorAlpha << 24 ) | viewFlashColor0, 0, 0, 320, 240 );
				}
				else if ( ( viewFlashTime & 1 ) == 1 ) {
					Tool.fillAlphaRect( g, ( viewFlashColorAlpha << 24 ) | viewFlashColor1, 0, 0, 320, 240 );
				}
			}
		}

		// 电影黑边效果
		if ( bViewCut ) {
			int cutW0 = viewCutWidth0, cutW1 = viewCutWidth1;

			// With a total time of 0 or less, the bars appear at full width at once.
			if ( viewCutTotalTime > 0 ) {
				if ( viewCutTime < viewCutTotalTime ) {
					if ( viewCutMode == 0 ) {
						cutW0 = ( viewCutWidth0 * viewCutTime / viewCutTotalTime );
						cutW1 = ( viewCutWidth1 * viewCutTime / viewCutTotalTime );
					}
					else {
						int cw = 0;
						if ( viewCutDir == 0 ) {
							cw = ( 240 - viewCutWidth0 - viewCutWidth1 ) >> 1;
						}
						else if ( viewCutDir == 1 ) {
							cw = ( 320 - viewCutWidth0 - viewCutWidth1 ) >> 1;
						}

						int cdw = cw * viewCutTime / viewCutTotalTime;
						cutW0 = viewCutWidth0 + ( cw - cdw );
						cutW1 = viewCutWidth1 + ( cw - cdw );
					}
				}
				viewCutTime++;
			}

			g.setColor( 0 );
			if ( viewCutDir == 0 ) {
				g.fillRect( 0, 0, 320, cutW0 );
				g.fillRect( 0, 240 - cutW1, 320, cutW1 );
			}
			else if ( viewCutDir == 1 ) {
				g.fillRect( 0, 0, cutW0, 240 );
				g.fillRect( 320 - cutW1, 0, cutW1, 240 );
			}
		}

		// 黑幕渐开效果
		if ( bViewOpen && viewOpenTotalTime > 0) {
			if ( viewOpenTime < viewOpenTotalTime ) {// 如果还在展开过程中
				// 计算黑幕大小
				int cutW0 = viewCutWidth0 - ( viewCutWidth0 * viewOpenTime / viewOpenTotalTime );
				int cutW1 = viewCutWidth1 - ( viewCutWidth1 * viewOpenTime / viewOpenTotalTime );

				g.setColor( 0 );
				if ( viewCutDir == 0 ) {
					g.fillRect( 0, 0, 320, cutW0 );
					g.fillRect( 0, 240 - cutW1, 320, cutW1 );
				}
				else if ( viewCutDir == 1 ) {
					g.fillRect( 0, 0, cutW0, 240 );
					g.fillRect( 320 - cutW1, 0, cutW1, 240 );
				}
			}
			else {// 否则停止展开
				bViewOpen = false;
			}
			viewOpenTime ++;
		}

		if ( state == 13 ) {
		}

		drawShineImage(g);

	}

	/**
	 * 画地图上的特效
	 * 
	 * @param g 图形设备
	 */
	public void drawParticles( Graphics g, boolean isBottom ) {
		Particle par;
		for ( int i = 0; i < particles.size(); i++ ) {
			par = ( Particle ) particles.elementAt( i );
			if ( par.isBottomLayer == isBottom ) {
				par.draw( g, viewMapX, viewMapY, 0, 0 );
			}
		}
	}

	/**
	 * 画地图上在视口范围内的元素，如NPC、特效
	 * 
	 * @param g 图形设备
	 */
	public void drawMapElements( Graphics g ) {
		drawMapElements( g, ( byte ) -1 );
	}

	/**
	 * 画地图上在视口范围内的元素，如NPC、特效
	 * 每一轮先选出剩余元素中footy最小的放到当前位置，再画出该元素
	 * @param g 图形设备
	 */
	public void drawMapElements( Graphics g, byte type ) {
		// 首先排列所有地图元素，基于footy排序
		if ( elementInScreen.isEmpty() ) {
			return;
		}

		int elementInScreenNum = elementInScreen.size();
		Object ob;
		MapElement me1, me2;
		MapElement me;

		// In-place selection sort by foot y (mapY + footHeight). Each slot is drawn as soon as it
		// is fixed, so elements lower on screen are painted over higher ones. The sorted order
		// stays in elementInScreen.
		for ( int i = 0, j, meY1, meY2, minYIndex; i < elementInScreenNum; i++ ) {
			// 基于footy排序
			minYIndex = i;
			me1 = ( MapElement ) elementInScreen.elementAt( i );

			// Null entries are neither moved nor drawn.
			if ( me1 != null ) {
				meY1 = me1.mapY + me1.footHeight;

				if ( i < elementInScreenNum - 1 ) {
					me2 = null;

					for ( j = i + 1; j < elementInScreenNum; j++ ) {
						me2 = ( MapElement ) elementInScreen.elementAt( j );
						if ( me2 != null ) {
							// A type 9 element becomes the candidate without updating meY1, so a
							// later element still replaces it only if it is above the best foot y
							// seen before.
							if ( me2.type == 9 )
								minYIndex = j;
							meY2 = me2.mapY + me2.footHeight;
							if ( meY2 < meY1 ) {
								meY1 = meY2;
								minYIndex = j;
							}
							if ( me2.type == 6 )
								if ( !bDouQiShown )
									;
						}
					}

					if ( minYIndex != i ) {
						ob = elementInScreen.elementAt( minYIndex );
						elementInScreen.setElementAt( ob, i );
						elementInScreen.setElementAt( me1, minYIndex );
					}
				}

				// 画出元素
				me = ( MapElement ) elementInScreen.elementAt( i );
				if ( type < 0 ) {// 画出全部类型
					if ( !role.bFly || me.ID != 0 ) {
						me.draw( g, viewMapX, viewMapY,0,0 );
					}
				}
				else {// 仅画出指定类型
					if ( me.type == type ) {
						me.draw( g, viewMapX, viewMapY,0,0 );
					}
				}
			}
		}
	}
	
	public void drawUI(Graphics g) {//界面绘制	
		Common.setUIClip( g );
		 int menuIconY = 240 - img_menuIcon.getHeight() -2;
		 int baseX = 0	;																											//整体悬浮的x 偏移值
		 int biaoZhiW = 0; 																											//界面左下角的三个图标的宽和高
		 int biaoZhiH = 0;																		
		 int menuIconW= 0;																											//第一个图标的宽高
		 int keyNumW = 0;																											//用于绘制界面按键下的键盘数字
			 baseX = 0	;
			 biaoZhiW = img_menuBiaoZhi.getWidth();//图标总宽
			 biaoZhiH = img_menuBiaoZhi.getHeight();
			 menuIconW= img_menuIcon.getWidth();																				
			// The digit strip holds 10 glyphs of equal width.
			keyNumW = img_menuKey.getWidth()/10;	
			 baseX = 40	;		
			 biaoZhiW = img_menuBiaoZhi.getWidth();//图标总宽
			 biaoZhiH = img_menuBiaoZhi.getHeight();
			 menuIconW= img_menuIcon.getWidth();					
			keyNumW = img_menuKey.getWidth()/10;	
			Tool.drawImage(g, img_titleBack,0,
					240 - img_titleBack.getHeight(), 0);
			if(320 > img_titleBack.getWidth()*2)
			{
				// The gap between the left image and the mirrored right copy is filled with the
				// part of the image right of column 45.
				int len = (320 - img_titleBack.getWidth()*2);
				int x = img_titleBack.getWidth();
				while(len>0)
				{
					if(len > (img_titleBack.getWidth()-45))
					{
						Tool.drawRegion(g,img_titleBack,45,0,img_titleBack.getWidth()-45,img_titleBack.getHeight(),0,x,240-img_titleBack.getHeight());
						len = len - (img_titleBack.getWidth()-45);
						x = x + (img_titleBack.getWidth()-45);
					}
					else
					{
						Tool.drawRegion(g,img_titleBack,45,0,img_titleBack.getWidth()-45-len,img_titleBack.getHeight(),0,x,240-img_titleBack.getHeight());
						len = 0;
					}
				}
			}
			// 右端为水平镜像的底图
			Tool.drawRegion(g, img_titleBack, 0, 0, img_titleBack.getWidth(), img_titleBack.getHeight(), 2, 
					320 - img_titleBack.getWidth(), 240 - img_titleBack.getHeight());

			//画左下角图标
			Tool.drawTile( g, img_menuBiaoZhi,
					0, 
					biaoZhiW/3, biaoZhiH,	
					0,
					 baseX +img_menuIcon.getWidth() + 9, 218 );
			 Tool.drawImageNum( g, img_menuKey_g, "0", 
					 baseX + img_menuIcon.getWidth() + 24, 240 - img_titleBack.getHeight() + 10, keyNumW, 0 );
		
			//第一个图标
			Tool.drawImage( g, img_menuIcon, 2 , menuIconY -6 + menu_y, 0 );
			// 是否显示小铃铛
			if (bBuyMust ) {
				 Tool.drawImage( g, img_shopIcon, 320 - img_shopIcon.getWidth() -2, 240 - img_shopIcon.getHeight() - 4 + menu_y, 0 );
			}
		Common.setUIClip( g );
			int yuanshen = bag.yuanShen;
			int upYuanshen = 3000 ;																								//元神条满格时的元神值
			int yuanShenW = 80;																			//元神条总长
			int yuanShenStepW = 2;																	//元神进度条刻度步长
			//绘制角色元神值
		Common.setUIClip( g );
		int tempW = 11;
		Tool.drawTile( g, img_yuanShenKuang,  //元神条左
				0,
				16, 19,	0,
				baseX + menuIconW + biaoZhiW/3  + tempW, 221 );
		for(int i=0;i<13;i++){
			Tool.drawTile( g, img_yuanShenKuang,  //元神条中
				2,																										
				5, 19,	0,
				baseX + menuIconW + biaoZhiW/3  + tempW + 11 + i*5, 221 );
		}
		for(int i=3;i<7;i++){
			Tool.drawTile( g, img_yuanShenKuang,  //元神条右
				i,																										
				5, 19,	0,
				baseX + menuIconW + biaoZhiW/3  + tempW + 60 + i*5, 221 );
		}
		
		if(yuanshen > 0){
			if(yuanshen >= upYuanshen)
			{
				Tool.drawImage( g, img_yuanShen,  //元神条左端
						baseX + menuIconW + biaoZhiW/3  + tempW+7, 225, 0 );
				//满时画满整条进度
				for(int i=1;i<35;i++){
					Tool.drawTile( g, img_yuanShen, 1, yuanShenStepW, 6, 0, baseX + menuIconW + biaoZhiW/3  + tempW+7+ i*2, 225 );
				}
				Tool.drawImage( g, img_yuanShen,  //元神条右端
						baseX + menuIconW + biaoZhiW/3  + tempW + 6+70 , 225,2 );
				for(int i=0;i<8;i++){
					Tool.drawTile(g, img_spot, DQ_Star_actid[i], 
							img_spot.getWidth() / 3, 5, 0, 
							baseX + menuIconW + biaoZhiW/3  + tempW +7+ dqxX[i], 222 + dqxY[i] );
				}
				
			}else
			{
				// Number of 2 px steps. Energy 1500 gives 1500 * 80 / 3000 / 2 = 20. This branch
				// only runs below 3000, so the product stays small.
				int num = (yuanshen*yuanShenW/upYuanshen)/ yuanShenStepW;
				Tool.drawImage( g, img_yuanShen,  //元神条左端
						baseX + menuIconW + biaoZhiW/3  + tempW+7, 225, 0 );
				for(int i=1;i<num;i++){
					Tool.drawTile( g, img_yuanShen, 1, yuanShenStepW, 6, 0, baseX + menuIconW + biaoZhiW/3  + tempW+7+ i*2, 225 );
				}
				Tool.drawImage( g, img_yuanShen, 
						 baseX + menuIconW + biaoZhiW/3  +tempW + 7+num*2, 225, 2 );
				
			}
		}
	
			String str = Integer.toString( bag.yuanShen  );//人物当前元神值
			Tool.drawImageNum(g, img_menuKey,//人物当前元神值,显示在元神条之下
					str,
					baseX + 68 +(75 - str.length()*keyNumW)/2,
					240 - img_titleBack.getHeight() +13,
					keyNumW, 0);
			
			 Tool.drawTile( g, img_menuBiaoZhi,
					1, 
					biaoZhiW/3, biaoZhiH,	
					0,
					 baseX + menuIconW  + biaoZhiW/3  +tempW + 22 + 68+5, 218 );
			 Tool.drawImageNum( g, img_menuKey_g, "7", 
					 baseX + menuIconW  + biaoZhiW/3  +tempW + 22 + 68 + 12 +5, 240 - img_titleBack.getHeight() + 10, keyNumW, 0 );
			
			 	Tool.drawTile( g, img_menuBiaoZhi,
					2, 
					biaoZhiW/3, biaoZhiH,	
					0,
					 baseX + menuIconW  + biaoZhiW/3  +tempW + 22 + 68+5 +biaoZhiW/3+2, 218 );
			 Tool.drawImageNum( g, img_menuKey_g, "1", 
					 baseX + menuIconW  + biaoZhiW/3  +tempW + 22 + 68+5 +biaoZhiW/3 + 17, 240 - img_titleBack.getHeight() + 10, keyNumW, 0 );
			
	}
	
	/**
	 * Each action accepts either of two key indices.
	 */
	public static boolean isOkPressed() {
		return Common.isKeyPressed( 4, true )
				|| Common.isKeyPressed( 16, true );
	}

	public static boolean isUpPressed() {
		return Common.isKeyPressed( 0, true )
				|| Common.isKeyPressed( 13, true );
	}

	public static boolean isDownPressed() {
		return Common.isKeyPressed( 1, true )
				|| Common.isKeyPressed( 19, true );
	}

	public static boolean isLeftPressed() {
		return Common.isKeyPressed( 2, true )
				|| Common.isKeyPressed( 15, true );
	}

	public static boolean isRightPressed() {
		return Common.isKeyPressed( 3, true )
				|| Common.isKeyPressed( 17, true );
	}

	// 按键事件处理
	protected void keyPressed( int keyCode ) {
		Common.keyPressed( keyCode );
		// Every new press clears the released states, so stale releases are not read after a new
		// press.
		Common.clearKeyReleasedStates();
	}

	protected void keyReleased( int keyCode ) {
		Common.keyReleased( keyCode );
	}

	// 当移动设备切换到后台时，执行该方法
	protected void hideNotify() {
		closeMusic();
		// In state 31, going to the background only closes the music and leaves bHideNotify as it
		// is.
		if ( state != 31 ) {
			bHideNotify = true;
			repaint = 0;
		}
	}

}
