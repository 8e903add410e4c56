/*
 * Turns .a2 animation data, read from a resource or a byte array, into frames and actions and then
 * draws them. All three createActionSet factories end in load, which reads the stream in the order
 * of the layout above and keeps the caller's image array, since clips later index into it. Drawing
 * goes from an action and a tick to a frame id, and from there to drawFrame. drawFrame places each
 * clip around the origin and, when mirrored, reflects the offsets and transforms. The get*Rect
 * methods return the collision boxes in the same origin-relative frame, mirrored in the same way.
 */
package com.zalsavel.action;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.zalsavel.common.Rectangle;
import com.zalsavel.common.Tool;

/**
 * A sprite animation set loaded from an .a2 file: frames built from image clips placed around
 * the sprite origin, and actions that step through those frames.
 *
 * .a2 layout (big-endian, as tools/resgen/writers.py a2() writes it):
 * <pre>
 * short footWidth, short footHeight
 * short frameCount
 *   frameCount x { rect edge, rect body, rect attack  (each short x, y, w, h),
 *                  ubyte clipCount,
 *                  clipCount x { ubyte image, short srcX, short srcY, short w, short h,
 *                                short dx, short dy, ubyte transform } }
 * short actionCount
 *   actionCount x { short frameNum, frameNum x { short frameID, byte vX, byte vY, bool attack } }
 * </pre>
 * Rectangles and clip offsets are relative to the origin. (dx, dy) is the top-left corner of the
 * drawn clip, i.e. after its Sprite transform (w and h swap for the 90/270 degree transforms).
 */
public class ActionSet {
	/** All frames; ActionData.frameID indexes this array. */
	public FrameData[] frameDatas;
	/** All actions. Character sets hold several directions per action (see MapSprite, FightSprite2). */
	public ActionData[] actionDatas;
	/** actionDatas.length. */
	public int actionNum;
	/** Size of the foot (ground) rectangle. */
	public int footWidth;
	public int footHeight;

	/** Images the clips refer to by index; null entries are skipped when drawing. */
	private Image[] images;

	/**
	 * The Sprite transform that results from drawing with transform t and then mirroring the result
	 * horizontally: the mirror bit toggles and the rotation reverses (90 <-> 270).
	 */
	private static final int[] MIRROR_TRANSFORM = {
		Sprite.TRANS_MIRROR,			// TRANS_NONE
		Sprite.TRANS_ROT180,			// TRANS_MIRROR_ROT180
		Sprite.TRANS_NONE,				// TRANS_MIRROR
		Sprite.TRANS_MIRROR_ROT180,		// TRANS_ROT180
		Sprite.TRANS_ROT90,				// TRANS_MIRROR_ROT270
		Sprite.TRANS_MIRROR_ROT270,		// TRANS_ROT90
		Sprite.TRANS_MIRROR_ROT90,		// TRANS_ROT270
		Sprite.TRANS_ROT270,			// TRANS_MIRROR_ROT90
	};

	/**
	 * The constructor is private, so callers get sets from the factories, which fill every field
	 * through load.
	 */
	private ActionSet() {
	}

	/**
	 * Loads an .a2 resource (for example "/action/x.a2"). Clips refer to images by their index in
	 * images. Returns null, after printing the error, when the resource is missing or malformed.
	 */
	public static ActionSet createActionSet(String a2Path, Image[] images) {
		// Declared outside the try so that finally can close the stream on every exit path,
		// including the early return.
		InputStream in = null;
		try {
			in = ActionSet.class.getResourceAsStream(a2Path);
			if (in == null) {
				System.out.println("ActionSet: resource not found: " + a2Path);
				return null;
			}
			// load reads the whole set before returning, so the stream is closed only after
			// parsing ends. An EOFException from a short file lands in the catch below, and so
			// does a NegativeArraySizeException from a negative count.
			return load(new DataInputStream(in), images);
		} catch (Exception e) {
			System.out.println("ActionSet: cannot load " + a2Path);
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					// Errors from close are ignored, and the set that was already built is still
					// returned.
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Loads an .a2 resource and its images, given as full resource paths in clip index order
	 * (loaded with Tool.createImage; an image that fails to load stays null and is not drawn).
	 */
	public static ActionSet createActionSet(String a2Path, String[] imagePaths) {
		// imgs[i] becomes clip image index i, so the paths must be listed in the order in which
		// the .a2 clips refer to their images.
		Image[] imgs = null;
		if (imagePaths != null) {
			imgs = new Image[imagePaths.length];
			for (int i = 0; i < imagePaths.length; i++) {
				imgs[i] = Tool.createImage(imagePaths[i]);
			}
		}
		return createActionSet(a2Path, imgs);
	}

	/**
	 * Builds a set from .a2 bytes (for example a res.pak entry). Returns null, after printing the
	 * error, when a2Data is null or malformed.
	 */
	public static ActionSet createActionSet(byte[] a2Data, Image[] images) {
		if (a2Data == null) {
			System.out.println("ActionSet: no .a2 data");
			return null;
		}
		try {
			// A ByteArrayInputStream holds no outside resource, so unlike the resource path this
			// one needs no close.
			return load(new DataInputStream(new ByteArrayInputStream(a2Data)), images);
		} catch (Exception e) {
			System.out.println("ActionSet: cannot load .a2 data");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The reads follow the class comment's layout field for field, so a change to the file format
	 * must change both. Counts are read as signed shorts and limit a set to 32767 frames or
	 * actions.
	 */
	private static ActionSet load(DataInputStream din, Image[] images) throws IOException {
		ActionSet as = new ActionSet();
		as.images = images;
		as.footWidth = din.readShort();
		as.footHeight = din.readShort();
		//帧
		int frameCount = din.readShort();
		as.frameDatas = new FrameData[frameCount];
		for (int i = 0; i < frameCount; i++) {
			Rectangle edge = readRect(din);
			Rectangle body = readRect(din);
			Rectangle attack = readRect(din);
			// The clip count is an unsigned byte, so a frame holds 0 to 255 clips.
			int clipNum = din.readUnsignedByte();
			FrameData fd = new FrameData(clipNum);
			fd.edgeRect = edge;
			fd.bodyRect = body;
			fd.attackRect = attack;
			for (int c = 0; c < clipNum; c++) {
				// The image index is an unsigned byte (0 to 255) and must be below images.length.
				// drawFrame indexes images with it and does no range check.
				fd.clipImage[c] = (short) din.readUnsignedByte();
				fd.clipSrcX[c] = din.readShort();
				fd.clipSrcY[c] = din.readShort();
				fd.clipW[c] = din.readShort();
				fd.clipH[c] = din.readShort();
				fd.clipDx[c] = din.readShort();
				fd.clipDy[c] = din.readShort();
				// The transform should be 0 to 7, one of the Sprite transforms, because drawFrame
				// uses it both as a drawRegion transform and as an index into MIRROR_TRANSFORM.
				fd.clipTransform[c] = din.readByte();
			}
			as.frameDatas[i] = fd;
		}
		//动作
		int actionCount = din.readShort();
		as.actionDatas = new ActionData[actionCount];
		for (int i = 0; i < actionCount; i++) {
			// Frame ids are not checked against frameDatas here. drawFrame(Graphics, int, ...)
			// skips an id outside the array when it draws.
			int frameNum = din.readShort();
			ActionData ad = new ActionData(frameNum);
			for (int f = 0; f < frameNum; f++) {
				ad.frameID[f] = din.readShort();
				ad.vX[f] = din.readByte();
				ad.vY[f] = din.readByte();
				ad.bAttackFrame[f] = din.readBoolean();
			}
			as.actionDatas[i] = ad;
		}
		// actionNum is set only after every action has been read, so it always equals
		// actionDatas.length.
		as.actionNum = actionCount;
		return as;
	}

	/**
	 * Reads four signed shorts in x, y, w, h order, so a box may start left of or above the
	 * origin.
	 */
	private static Rectangle readRect(DataInputStream din) throws IOException {
		int x = din.readShort();
		int y = din.readShort();
		int w = din.readShort();
		int h = din.readShort();
		return new Rectangle(x, y, w, h);
	}

	/**
	 * Draws a frame with its origin at (x, y). With mirror the frame is flipped horizontally about
	 * x. Clips whose image failed to load are skipped.
	 */
	public void drawFrame(Graphics g, FrameData frame, int x, int y, boolean mirror) {
		for (int c = 0; c < frame.clipNum; c++) {
			// images is indexed without a range check; a clip index beyond the array throws here.
			Image img = images[frame.clipImage[c]];
			if (img == null) {
				continue;
			}
			int sx = frame.clipSrcX[c];
			int sy = frame.clipSrcY[c];
			int w = frame.clipW[c];
			int h = frame.clipH[c];
			int tr = frame.clipTransform[c];
			int dx = frame.clipDx[c];
			// Size of the drawn clip: w and h swap for the 90/270 degree transforms.
			int drawW = (tr >= Sprite.TRANS_MIRROR_ROT270) ? h : w;
			int drawH = (tr >= Sprite.TRANS_MIRROR_ROT270) ? w : h;
			if (mirror) {
				// This reflects the drawn clip about the origin. For example, dx -10 with drawW 8
				// covers x-10 to x-2; mirrored, dx becomes 10-8 = 2, so the clip covers x+2 to
				// x+10. The rotated size is used because drawW is the clip's on-screen width.
				dx = -dx - drawW;
				// The table's entries are paired so that the image inside the clip is flipped as
				// well as its position; the new top-left stays correct because the drawn size is
				// the same.
				tr = MIRROR_TRANSFORM[tr];
			}
			// Each clip sets the clip rectangle to itself, so a sprite shows whatever clip the
			// previous drawing left; callers restore the screen clip with Common.setUIClip.
			g.setClip(x + dx, y + frame.clipDy[c], drawW, drawH);
			// The source w and h are passed untransformed, and drawRegion applies tr, so the drawn
			// area is drawW by drawH and matches the clip that was just set.
			g.drawRegion(img, sx, sy, w, h, tr, x + dx, y + frame.clipDy[c],
					Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws frameDatas[frameIndex] with its origin at (x, y); an index out of range draws nothing.
	 */
	public void drawFrame(Graphics g, int frameIndex, int x, int y, boolean mirror) {
		// An index out of range is checked here because action data are not validated when they
		// are loaded.
		if (frameIndex < 0 || frameIndex >= frameDatas.length) {
			return;
		}
		drawFrame(g, frameDatas[frameIndex], x, y, mirror);
	}

	/**
	 * Draws the frame of action actionId shown at tick time, looping: frameID[time % frameNum].
	 * An action out of range draws nothing.
	 */
	public void drawFrameCycle(Graphics g, int actionId, int time, int x, int y, boolean mirror) {
		if (actionId < 0 || actionId >= actionNum) {
			return;
		}
		ActionData ad = actionDatas[actionId];
		// time must be non-negative and the action must have at least one step: a negative time
		// gives a negative remainder, and a frameNum of 0 divides by zero. Example: frameNum 4 and
		// time 10 show step 2.
		drawFrame(g, ad.frameID[time % ad.frameNum], x, y, mirror);
	}

	/** The frame's bounding box relative to the origin, mirrored about it when asked (new object). */
	public Rectangle getEdgeRect(FrameData frame, boolean mirror) {
		return getRect(frame.edgeRect, mirror);
	}

	/** The frame's body box relative to the origin, mirrored about it when asked (new object). */
	public Rectangle getBodyRect(FrameData frame, boolean mirror) {
		return getRect(frame.bodyRect, mirror);
	}

	/** The frame's attack box relative to the origin, mirrored about it when asked (new object). */
	public Rectangle getAttackRect(FrameData frame, boolean mirror) {
		return getRect(frame.attackRect, mirror);
	}

	/**
	 * A fresh Rectangle is returned each time, so callers may move it into map coordinates without
	 * changing the frame's own box. Mirroring example: x -6, width 20 spans -6 to 14; mirrored, x
	 * becomes -14 and the box spans -14 to 6.
	 */
	private static Rectangle getRect(Rectangle r, boolean mirror) {
		if (mirror) {
			return new Rectangle(-r.x - r.width, r.y, r.width, r.height);
		}
		return new Rectangle(r.x, r.y, r.width, r.height);
	}

	/**
	 * The width an icon action takes in a line of text (StyledText): the farthest right edge,
	 * origin-relative, of its frames' edge boxes. StyledText draws IDs at or above actionNum as
	 * action 0, so those get action 0's width.
	 */
	public int getWidthOfAction(int actionId) {
		if (actionId >= actionNum) {
			actionId = 0;
		}
		ActionData ad = actionDatas[actionId];
		int width = 0;
		// Only the right edge counts, so any part of a box left of the origin adds nothing. The
		// result is 0 when every box ends at or left of the origin. Example: boxes ending at 12
		// and 16 give 16.
		for (int i = 0; i < ad.frameNum; i++) {
			Rectangle r = frameDatas[ad.frameID[i]].edgeRect;
			if (r.x + r.width > width) {
				width = r.x + r.width;
			}
		}
		return width;
	}
}
