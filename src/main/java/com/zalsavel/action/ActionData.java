/*
 * Keeps one action's steps in parallel arrays that the constructor sizes to frameNum. Step f shows
 * frame frameID[f], moves by (vX[f], vY[f]) that tick, and lands a hit when bAttackFrame[f] is
 * set.
 */
package com.zalsavel.action;

/**
 * One animation sequence of an ActionSet: the frames it shows, one per tick, and per frame the
 * movement and whether a hit lands on that frame.
 */
public class ActionData {
	/** Number of frames (steps) in the sequence. */
	public int frameNum;
	/** Per step: index into ActionSet.frameDatas. */
	public short[] frameID;
	/** Per step: displacement in pixels for that tick (the sprite negates vX when mirrored). */
	public byte[] vX;
	public byte[] vY;
	/** Per step: true on the frames where an attack lands. */
	public boolean[] bAttackFrame;

	/**
	 * ActionSet.load creates these and then fills every slot from the stream, so a zero-filled
	 * array is never seen by drawing code.
	 */
	ActionData(int frameNum) {
		this.frameNum = frameNum;
		frameID = new short[frameNum];
		vX = new byte[frameNum];
		vY = new byte[frameNum];
		bAttackFrame = new boolean[frameNum];
	}
}
