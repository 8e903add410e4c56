/*
 * Holds one frame as ActionSet.load fills it and as ActionSet draws and measures it. The clip data
 * sit in parallel arrays with one slot per clip, and the constructor sizes them all to clipNum.
 * The three rectangles are set after construction.
 */
package com.zalsavel.action;

import com.zalsavel.common.Rectangle;

/**
 * One frame of an ActionSet: its rectangles (relative to the sprite origin, unmirrored) and the
 * image clips that make up its picture. Only ActionSet reads the clip arrays.
 */
public class FrameData {
	/** Bounding box of the whole frame. */
	public Rectangle edgeRect;
	/** Body box (hit target, height used to place bars and effects above the sprite). */
	public Rectangle bodyRect;
	/** Attack (hit) box. */
	public Rectangle attackRect;

	/** Number of clips, drawn in order. */
	int clipNum;
	/** Per clip: index into the set's image array. */
	short[] clipImage;
	/** Per clip: source region in the image. */
	short[] clipSrcX;
	short[] clipSrcY;
	short[] clipW;
	short[] clipH;
	/** Per clip: top-left of the drawn (transformed) region relative to the origin. */
	short[] clipDx;
	short[] clipDy;
	/** Per clip: javax.microedition.lcdui.game.Sprite transform (0..7). */
	byte[] clipTransform;

	/**
	 * The arrays start zero-filled and the rectangles start null. A frame built directly has no
	 * boxes until edgeRect, bodyRect and attackRect are assigned.
	 */
	FrameData(int clipNum) {
		this.clipNum = clipNum;
		clipImage = new short[clipNum];
		clipSrcX = new short[clipNum];
		clipSrcY = new short[clipNum];
		clipW = new short[clipNum];
		clipH = new short[clipNum];
		clipDx = new short[clipNum];
		clipDy = new short[clipNum];
		clipTransform = new byte[clipNum];
	}
}
