/*
 * Runs one global weather effect at a time as a particle system kept in static parallel arrays
 * indexed by particle. set picks the effect, loads its images and seeds every particle; cycle then
 * moves each particle once per call and respawns those that leave the area; draw renders them.
 * Rain, snow and leaves use screen coordinates bounded by Common.uiWidth and Common.uiHeight,
 * while fog uses map coordinates and is shifted by the view position when drawn. set must run
 * before cycle or draw for any type other than WEATHER_NULL, since the arrays and images are
 * filled only there.
 */
package com.zalsavel.client;

import com.zalsavel.common.Common;
import com.zalsavel.common.Tool;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameWeather {
public static final byte WEATHER_NULL = 0;
public static final byte WEATHER_RAIN = 1;
public static final byte WEATHER_SNOW = 2;
public static final byte WEATHER_FOG = 3;
public static final byte WEATHER_LEAF = 4;

/**
 * Current effect; cycle and draw return at once while it is WEATHER_NULL.
 */
static byte Type = WEATHER_NULL;

private static final int RAIN_IMG_NUM = 4;
private static final int SNOW_IMG_NUM = 3;
private static final int LEAF_IMG_NUM = 4;
/**
 * Length of the particle arrays; the loops in set, cycle and draw run to this count rather than to
 * the array lengths.
 */
private static int ParNum;

static int[] ParX;
static int[] ParY;
/**
 * For rain, snow and leaves this indexes ParImgs to pick each particle's image; for fog only zero
 * versus non-zero matters, and it sets the cloud's speed in cycle.
 */
static int[] ParSize;
static int[] ParVx;
static int[] ParVy;
/**
 * Frames left before a leaf switches image; only the leaf effect reads it.
 */
static int[] parCounter;

public static Image[] ParImgs;

/**
 * Reallocates the particle arrays to num entries and discards the previous particles; a zero or
 * negative num stores that value, so every loop runs zero times.
 */
private static void initParNum(int num) {
	ParNum = num;
	if (ParNum <= 0) {
		ParX = null;
		ParY = null;
		ParSize = null;
		ParVx = null;
		ParVy = null;
	} else {
		ParX = new int[ParNum];
		ParY = new int[ParNum];
		ParSize = new int[ParNum];
		ParVx = new int[ParNum];
		ParVy = new int[ParNum];
		parCounter = new int[ParNum];
	}
}

/**
 * Replaces any previous effect: images are reloaded and particles reseeded on every call, even for
 * the type already set.
 */
public static void set(byte ty) {
	Type = ty;	
	switch(Type) {
	case WEATHER_RAIN:
		{
			// 载入图片
			ParImgs = new Image[RAIN_IMG_NUM];
			for (int j = 0; j < RAIN_IMG_NUM; j++) {
				ParImgs[j] = Tool.createImage(Game.IMG_PATH + "rain" + j + Game.IMG_TYPE);
			}

			initParNum(40);

			for (int i = 0; i < ParNum; i++) {
				ParX[i] = Tool.getNextRnd(10, Common.uiWidth);
				ParY[i] = Tool.getNextRnd(10, Common.uiHeight);
				ParSize[i] = Tool.getNextRnd(0, RAIN_IMG_NUM);
				// Rain always drifts 3 px left per frame, so drops also leave through the left
				// edge and get recycled in cycle.
				ParVx[i] = -3;
				ParVy[i] = Tool.getNextRnd(3, 10);
			}
		}
		break;
	case WEATHER_SNOW:
		{
			// 载入图片
			ParImgs = new Image[SNOW_IMG_NUM];
			for (int j = 0; j < SNOW_IMG_NUM; j++) {
				ParImgs[j] = Tool.createImage(Game.IMG_PATH + "snow" + j + Game.IMG_TYPE);
			}

			initParNum(40);

			for (int i = 0; i < ParNum; i++) {
				ParX[i] = Tool.getNextRnd(10, Common.uiWidth);
				ParY[i] = Tool.getNextRnd(10, Common.uiHeight);
				ParSize[i] = Tool.getNextRnd(0, SNOW_IMG_NUM);
				ParVx[i] = Tool.getNextRnd(-2, 0);
				ParVy[i] = Tool.getNextRnd(1, 4);
			}
		}
		break;
		case WEATHER_FOG:
		{
			ParImgs = new Image[1];
			ParImgs[0] = Tool.createImage(Game.IMG_PATH + "yun" + Game.IMG_TYPE);
			
			// Fog is seeded on an 80x50 grid over the map with jitter, one cloud per four cells,
			// so an 800x500 map gives 10*5/4 = 12 clouds. A map under 80 wide or 50 high gives
			// none.
			final int dx = 80;
			final int dy = 50;
			int xNum = Game.map.mapWidth / dx;
			int yNum = Game.map.mapHeight / dy;
			initParNum(xNum * yNum / 4);
System.out.println("ParNum === " + ParNum);
			for (int i = 0; i < ParNum; i++) {
				ParX[i] = Tool.getNextRnd(0, xNum) * dx + Tool.getNextRnd(-30, 30);
				ParY[i] = Tool.getNextRnd(0, yNum) * dy + Tool.getNextRnd(-15, 15);
				ParSize[i] = Tool.getNextRnd(0, 2);
				// Maps 0 to -1 and 1 to +1, giving each cloud a horizontal drift of one pixel per
				// moving frame.
				ParVx[i] = Tool.getNextRnd(0, 2) * 2 - 1;
				ParVy[i] = Tool.getNextRnd(0, 2) * 2 - 1;
			}
		}
		break;
		case WEATHER_LEAF:
		{ // 落叶(秋)
			ParImgs = new Image[LEAF_IMG_NUM];
			for (int j = 0; j < LEAF_IMG_NUM; j++) {
				ParImgs[j] = Tool.createImage(Game.IMG_PATH + "s_" + (j+1) + Game.IMG_TYPE);
			}

			initParNum(15);
			for (int i = 0; i < ParNum; i++) {
				ParX[i] = Tool.getNextRnd(10, Common.uiWidth);
				ParY[i] = Tool.getNextRnd(10, Common.uiHeight);
				ParSize[i] = Tool.getNextRnd(0, LEAF_IMG_NUM);
				// Countdown before the first image change in cycle.
				parCounter[i] = Tool.getNextRnd(10, 20);
				ParVx[i] = Tool.getNextRnd(-2, 2);
				ParVy[i] = Tool.getNextRnd(1, 4);
			}
		}
		break;
	default:
		// Unknown types fall here and clear the images and count, while Type keeps the value
		// passed in.
		ParImgs = null;
		initParNum(0);
		break;
	}
}

public static void cycle() {
	if (Type == WEATHER_NULL) {
		return;
	}
	
	if (Type == WEATHER_RAIN) {
		for (int i = 0; i < ParNum; i++) {
			// A drop is recycled once it passes the left edge or the bottom; even indices re-enter
			// just above the top and odd ones just past the right edge, so the screen refills from
			// both sides as drops slant left.
			if (ParX[i] <= 0 || ParY[i] >= Common.uiHeight) {
				if ((i & 1) == 0) {
					// 上
					ParX[i] = Tool.getNextRnd(20, Common.uiWidth);
					ParY[i] = Tool.getNextRnd(-20, 0);
				} else {
					// 右
					ParX[i] = Tool.getNextRnd(Common.uiWidth, Common.uiWidth + 20);
					ParY[i] = Tool.getNextRnd(0, Common.uiHeight - 20);
				}
				ParSize[i] = Tool.getNextRnd(0, RAIN_IMG_NUM);
				ParVx[i] = -3;
				ParVy[i] = Tool.getNextRnd(3, 10);
			}

			ParX[i] += ParVx[i];
			ParY[i] += ParVy[i];
		}
	} else if (Type == WEATHER_SNOW) {
		for (int i = 0; i < ParNum; i++) {
			if (ParX[i] <= 0 || ParY[i] >= Common.uiHeight) {
				if ((i & 1) == 0) {
					// 上
					ParX[i] = Tool.getNextRnd(20, Common.uiWidth);
					ParY[i] = Tool.getNextRnd(-20, 0);
				} else {
					// 右
					ParX[i] = Tool.getNextRnd(Common.uiWidth, Common.uiWidth + 20);
					ParY[i] = Tool.getNextRnd(0, Common.uiHeight - 20);
				}
				ParSize[i] = Tool.getNextRnd(0, SNOW_IMG_NUM);
				ParVx[i] = Tool.getNextRnd(-2, 0);
				ParVy[i] = Tool.getNextRnd(1, 4);
			}

			ParX[i] += ParVx[i];
			ParY[i] += ParVy[i];
		}
	} else if (Type == WEATHER_FOG) {
		for (int i = 0; i < ParNum; i++) {
			// A cloud whose ParSize is 0 moves only when Tool.countTimes is odd, so it drifts at
			// half the speed of the others.
			if (ParSize[i] != 0 || (Tool.countTimes & 1) != 0) {
				ParX[i] += ParVx[i];
				// Clouds wrap across the whole map: one moving right past mapWidth restarts one
				// image width left of the map and the reverse; each wrap rerolls the speed class
				// but keeps direction and height.
				if (ParVx[i] > 0 && ParX[i] > Game.map.mapWidth) {
					ParX[i] = -ParImgs[0].getWidth();
					ParSize[i] = Tool.getNextRnd(0, 2);
				} else if (ParVx[i] < 0 && ParX[i] < -ParImgs[0].getWidth()) {
					ParX[i] = Game.map.mapWidth;
					ParSize[i] = Tool.getNextRnd(0, 2);
				}
			}
		}
	}else if (Type == WEATHER_LEAF) {
		for (int i = 0; i < ParNum; i++) {
			if (ParX[i] <= 0 || ParY[i] >= Common.uiHeight) {
				if ((i & 1) == 0) {
					// 上
					ParX[i] = Tool.getNextRnd(20, Common.uiWidth);
					ParY[i] = Tool.getNextRnd(-20, 0);
				} else {
					// 右
					ParX[i] = Tool.getNextRnd(Common.uiWidth, Common.uiWidth + 20);
					ParY[i] = Tool.getNextRnd(0, Common.uiHeight - 20);
				}
				// Unlike set, a respawned leaf gets only a leftward or zero drift, and its image
				// is left to the countdown below.
				ParVx[i] = Tool.getNextRnd(-2, 0);
				ParVy[i] = Tool.getNextRnd(1, 4);
			}
						
			// When the countdown drops below zero the leaf takes a new image and a shorter
			// countdown than its first, so leaves flicker as they fall.
			parCounter[i]--;
			if (parCounter[i] < 0) {
				ParSize[i] = Tool.getNextRnd(0, LEAF_IMG_NUM);
				parCounter[i] = Tool.getNextRnd(5, 10);
			}
			
			ParX[i] += ParVx[i];
			ParY[i] += ParVy[i];
		}
	}
}

public static void draw(Graphics g) {
	if (Type == WEATHER_NULL) {
		return;
	}
	
	// Clip to the UI area, since respawned particles may sit partly off-screen.
	Common.setUIClip(g);
	
	if (Type == WEATHER_RAIN) {
		for (int i = 0; i < ParNum; i++) {
			Tool.drawImage(g, ParImgs[ParSize[i]], ParX[i], ParY[i], 0);
		}
	} else if (Type == WEATHER_SNOW) {
		for (int i = 0; i < ParNum; i++) {
			Tool.drawImage(g, ParImgs[ParSize[i]], ParX[i], ParY[i], 0);
		}
	} else if (Type == WEATHER_FOG) {
		for (int i = 0; i < ParNum; i++) {
			// Clouds are culled against a screen-sized view at the map scroll position, then
			// shifted into screen space.
			if (Tool.isRectIntersected(Game.viewMapX, Game.viewMapY, Common.uiWidth, Common.uiHeight, 
					ParX[i], ParY[i], 
					ParImgs[0].getWidth(), ParImgs[0].getHeight()) == true) {
				Tool.drawImage(g, ParImgs[0], ParX[i] - Game.viewMapX, ParY[i] - Game.viewMapY, 0);
			}
		}
	}else if (Type == WEATHER_LEAF) {
		for (int i = 0; i < ParNum; i++) {
			Tool.drawImage(g, ParImgs[ParSize[i]], ParX[i], ParY[i], 0);
		}
	}
}

}
