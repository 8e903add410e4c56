/*
 * Common base of every map object: position and foot size, direction, flags and a per-element tick
 * count. Subclasses supply the per-tick update (cycle), drawing against a view origin, and the
 * test for whether they lie within a view rectangle.
 */
package com.zalsavel.client;

import javax.microedition.lcdui.Graphics;

/**
 * Anything placed on the map: roles, NPCs, enemies and particles. mapX and mapY are the top-left
 * of the foot rectangle in map pixels; the foot rectangle is used for collision and for sorting
 * by depth.
 */
public abstract class MapElement {
	public int ID;
	/** 0 role, 1 NPC, 2, 3 enemy, 4 patrol, 5 particle, 6 DouQi orb, 7, 8, 9 small animal */
	public int type;
	public int mapX;
	public int mapY;
	public int footWidth;
	public int footHeight;
	public boolean bDisappear;
	public boolean bDeleted;
	public boolean bBlock;
	public boolean bMirror;
	public boolean bCheckMapBlock;
	public boolean bFly;
	/** 0 up, 1 down, 2 left, 3 right */
	public byte curDir;
	/**
	 * A per-element tick counter that initCountTime resets to 0.
	 */
	public int countTime;

	public void initCountTime() {
		countTime = 0;
	}

	/**
	 * The opposite direction: up and down swap, left and right swap.
	 */
	public byte getOpDir(byte dir) {
		// The directions are paired 0/1 and 2/3, so flipping the lowest bit gives the opposite
		// one: 2 ^ 1 = 3, and 1 ^ 1 = 0.
		return (byte) (dir ^ 1);
	}

	public abstract void cycle();

	public abstract void draw(Graphics g, int viewMapX, int viewMapY, int dx, int dy);

	public abstract boolean isInScreen(int viewMapX, int viewMapY, int viewWidth, int viewHeight);
}
