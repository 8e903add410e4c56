/*
 * Animates one pickup burst: fifteen spots scatter from a start point, then converge on a fixed
 * box and vanish, while an icon and a number rise to show the amount gained. The constructor rolls
 * the amount and writes it to Game.nowAddDouQi, cycle advances one frame, draw renders the frame,
 * and IsDel reports when every spot is hidden.
 */
package com.zalsavel.client;

import com.zalsavel.common.Common;
import com.zalsavel.common.Tool;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Grain {
/**
 * Two boxes as x/y bounds: entries 0 to 3 are the band the spots steer toward, entries 4 to 7 the
 * wider box inside which a spot stops being drawn.
 */
public int[] disappearCoord = new int[]{150, 160, 215, 220, 140, 170, 210, 230};
public int[] mapX;
public int[] mapY;
int sx = 0;
int sy = 0;
int fx = 0;
int fy = 0;
int step = 0;
	int[] skew;
boolean[] isdraw;
int[] actId;
public static final int NUM = 15;
int hiddenCount = 0;
int st = 0;
int speed = 0;
int state = 0;
public final int SANKAI=1;
public final int QIU=2;
public final int HUIJU=3;
public int addDouQiNum=0;
public Image spot;
Image imgf;
public static Image img_add = Tool.createImage("/pic/huang1.png");
/**
 * Per-spot offsets from the start point; both tables need at least NUM entries.
 */
int excursionX[] ={30,34,38,42,48,50,48,40,32,27,18,17, 19 ,22,28,};
int excursionY[] ={20,22,26,30,36,41,52,55,51,49,43,36, 27 ,22,30};
int index=1;
int argb=0;

public Grain(int mx, int my) {
	sx = mx;
	fx = mx;
	sy = my;
	fy = my;
	addDouQiNum = 30 + Tool.getNextRnd(-20, 20);
	Game.nowAddDouQi = addDouQiNum;
	spot = Game.img_spot;
	imgf = Game.instance.imgFont;
	actId = new int[NUM];
	isdraw = new boolean[NUM];
	mapX = new int[NUM];
	mapY = new int[NUM];
	skew = new int[NUM];
	state = SANKAI;// 默认先三开
	for (int i = 0; i < NUM; i++) {
		actId[i] = Tool.getNextRnd(0, 2);
		isdraw[i] = true;
		// Each spot starts at its table offset shifted by -20 on both axes, plus a small jitter.
		mapX[i] = mx + excursionX[i]-20 + Tool.getNextRnd(-3, 3);
		mapY[i] = my + excursionY[i]-20 + Tool.getNextRnd(-3, 3);
	}
}

public void draw(Graphics g) {
	Common.setUIClip(g);
	for (int i = 0; i < NUM; i++) {
		if (isdraw[i]){
			// The spot image is a strip of three frames, each a third of its width, and actId
			// picks the frame.
			Tool.drawTile(g, spot, actId[i], (spot.getWidth()/3), 5, 0, mapX[i], mapY[i]);
		}
	}
	//画头顶的增加图标
	Tool.drawImage(g, img_add, fx-img_add.getWidth(), fy+3, 0);
	//画增加的数值
	GameMenu.drawImageNum(g, imgf, addDouQiNum, fx, fy);

}

public void cycle() {

	index++;
	// The icon and number rise 2 px every frame for the whole animation.
	fy = fy - 2;
	argb = argb + 55;

	//先三开再聚拢
		if (state == SANKAI) {// 三开
			// Spots are pushed 3 px per axis away from the start point while st is 0 to 4, rest at
			// st 5, and when st reaches 6 the state switches to converging with st reset.
			if (st <= 4) {
				for (int i = 0; i < NUM; i++) {
					actId[i] = select(actId[i], 2, 1);
					if (mapX[i] < sx) {
						mapX[i] = mapX[i] - 3;
					} else if (mapX[i] > sx) {
						mapX[i] = mapX[i] + 3;
					}
					if (mapY[i] < sy) {
						mapY[i] = mapY[i] - 3;
					} else if (mapY[i] > sy) {
						mapY[i] = mapY[i] + 3;
					}
				}
			}
			st++;
			if (st >= 6) {
				st = 0;
				state = HUIJU;
			}
		} else if (state == HUIJU) {//聚拢
			st += 2;
			// Speed grows slowly with st: on the first converging frame st is 2 and speed 15, and
			// at st 20 it is 17.
			speed = st / 10 + 15;
			for (int i = 0; i < NUM; i++) {
				actId[i] = select(actId[i], 2, 1);

				if (mapX[i] < disappearCoord[0]) {
					mapX[i] = mapX[i] + speed;
				} else if (mapX[i] > disappearCoord[1]) {
					mapX[i] = mapX[i] - speed;
				}
				if (mapY[i] < disappearCoord[2]) {
					mapY[i] = mapY[i] + speed;
				} else if (mapY[i] > disappearCoord[3]) {
					mapY[i] = mapY[i] - speed;
				}
				// A hidden spot keeps moving; it is only no longer drawn.
				if (        (mapX[i] >= disappearCoord[4] && mapX[i] <= disappearCoord[5] && mapY[i] >= disappearCoord[6] && mapY[i] <= disappearCoord[7])           ) {
					isdraw[i] = false;
				}
				
			}
		}

}

/**
 * Steps a frame index with wraparound: with max 2 and offset 1 the sequence is 0, 1, 2, 0.
 */
private int select(int value, int max, int offset) {
	value += offset;
	if (offset < 0) {
		if (value < 0) {
			value = max;
		}
	} else {
		if (value > max) {
			value = 0;
		}
	}
	return value;
}

public boolean IsDel() {
	hiddenCount = 0;
	for (int i = 0; i < NUM; i++) {

		if (!isdraw[i]) {
			hiddenCount++;
		}
	}
	if (hiddenCount == NUM) {
		return true;
	}
	return false;
}

}
