/*
 * Holds game-wide static state. initUIBounds sets the UI rectangle that setUIClip and fillUIRect
 * use, and init creates the fonts, empties the cache and clears every latch. Canvas key events
 * arrive through keyPressed and keyReleased, which map raw codes to latch indices with
 * getKeyIndex; game code then polls and clears those latches. resCache maps path strings to shared
 * loaded objects, and getImageFromCache is its image side.
 */
package com.zalsavel.common;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared state of the whole game: the UI rectangle, the two fonts, the resource cache and the key
 * latches.
 *
 * Key indices: 0-3 up/down/left/right, 4 fire (select), 9 the OK soft key, 10 the back soft key,
 * 11+d the number key d. A press sets the index's pressed latch, which stays set until it is read
 * with isKeyPressed(i, true) or cleared; a release sets its released latch.
 */
public class Common {
	/**
	 * The UI origin is private, so other code reaches the UI area only through setUIClip and
	 * fillUIRect.
	 */
	private static int uiX;
	private static int uiY;
	public static int uiWidth;
	public static int uiHeight;

	public static XFont sysFont;
	public static XFont dotFont;

	/** Images and ActionSets shared by path, for example "/action/npc1.png" and "/action/npc1.a2". */
	public static Hashtable resCache = new Hashtable();

	/**
	 * 21 = the 11 fixed indices (0 to 10) plus the ten number keys, so valid indices run from 0 to
	 * 20.
	 */
	private static final int KEY_NUM = 21;
	private static final int KEY_UP = 0;
	private static final int KEY_DOWN = 1;
	private static final int KEY_LEFT = 2;
	private static final int KEY_RIGHT = 3;
	private static final int KEY_FIRE = 4;
	private static final int KEY_OK = 9;
	private static final int KEY_BACK = 10;
	private static final int KEY_NUM0 = 11;

	// Raw key codes of Nokia-style handsets. MicroEmulator's default device sends the same ones.
	private static final int CODE_UP = -1;
	private static final int CODE_DOWN = -2;
	private static final int CODE_LEFT = -3;
	private static final int CODE_RIGHT = -4;
	private static final int CODE_FIRE = -5;
	private static final int CODE_SOFT_LEFT = -6;
	private static final int CODE_SOFT_RIGHT = -7;

	// 确定键在左软键
	private static final boolean OK_ON_LEFT = true;

	/**
	 * Written by the key event calls and read by game polling, with no synchronization;
	 * isKeyPressed clears a latch only after reading it as set.
	 */
	private static boolean[] keyPressedStates = new boolean[KEY_NUM];
	private static boolean[] keyReleasedStates = new boolean[KEY_NUM];

	public static void initUIBounds(int x, int y, int w, int h) {
		uiX = x;
		uiY = y;
		uiWidth = w;
		uiHeight = h;
	}

	/**
	 * Both fonts use the platform font (the project has no dot-font file): dotFont the small one for
	 * game texts, sysFont the medium one for the QQ, pause and quit screens.
	 */
	public static void init() {
		dotFont = new XFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		sysFont = new XFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		// Replaces the cache, so anything cached before init is dropped.
		resCache = new Hashtable();
		clearKeyStates();
	}

	public static void setUIClip(Graphics g) {
		g.setClip(uiX, uiY, uiWidth, uiHeight);
	}

	public static void fillUIRect(Graphics g, int rgb) {
		setUIClip(g);
		g.setColor(rgb);
		g.fillRect(uiX, uiY, uiWidth, uiHeight);
	}

	/**
	 * Returns the cached image of the path, loading and caching it on first use. A failed load is
	 * not cached, so it is tried again next time.
	 */
	public static Image getImageFromCache(String path) {
		Object o = resCache.get(path);
		// A path mapped to something other than an Image counts as a miss, and the image loaded
		// below replaces it.
		if (o instanceof Image) {
			return (Image) o;
		}
		Image img = Tool.createImage(path);
		if (img != null) {
			resCache.put(path, img);
		}
		return img;
	}

	/**
	 * The key index of a raw key code, or -1 for a key the game does not use.
	 */
	private static int getKeyIndex(int keyCode) {
		// Canvas.KEY_NUM0 to KEY_NUM9 are the consecutive character codes of '0' to '9', so the
		// key '7' maps to index 11 + 7 = 18.
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			return KEY_NUM0 + (keyCode - Canvas.KEY_NUM0);
		}
		switch (keyCode) {
		case CODE_UP:
			return KEY_UP;
		case CODE_DOWN:
			return KEY_DOWN;
		case CODE_LEFT:
			return KEY_LEFT;
		case CODE_RIGHT:
			return KEY_RIGHT;
		case CODE_FIRE:
			return KEY_FIRE;
		case CODE_SOFT_LEFT:
			// With OK_ON_LEFT true, the left soft key becomes index 9 (OK) and the right one index
			// 10 (back).
			return OK_ON_LEFT ? KEY_OK : KEY_BACK;
		case CODE_SOFT_RIGHT:
			return OK_ON_LEFT ? KEY_BACK : KEY_OK;
		default:
			return -1;
		}
	}

	public static void keyPressed(int keyCode) {
		int i = getKeyIndex(keyCode);
		if (i >= 0) {
			// A press sets only the pressed latch and leaves the released latch as it is, so both
			// may be set for the same key.
			keyPressedStates[i] = true;
		}
	}

	public static void keyReleased(int keyCode) {
		int i = getKeyIndex(keyCode);
		if (i >= 0) {
			keyReleasedStates[i] = true;
		}
	}

	/**
	 * Whether key i was pressed since its latch was last cleared; bClear clears the latch. An index
	 * outside the scheme answers false.
	 */
	public static boolean isKeyPressed(int i, boolean bClear) {
		if (i < 0 || i >= KEY_NUM) {
			return false;
		}
		boolean b = keyPressedStates[i];
		// Only a latch that was read as set is cleared, so a press arriving from the event thread
		// meanwhile is not lost.
		if (b && bClear) {
			keyPressedStates[i] = false;
		}
		return b;
	}

	/**
	 * This only tests the latches and clears none, so a caller that acts on it must clear the
	 * latches itself.
	 */
	public static boolean isAnyKeyPressed() {
		for (int i = 0; i < KEY_NUM; i++) {
			if (keyPressedStates[i]) {
				return true;
			}
		}
		return false;
	}

	public static boolean isAnyKeyReleased() {
		for (int i = 0; i < KEY_NUM; i++) {
			if (keyReleasedStates[i]) {
				return true;
			}
		}
		return false;
	}

	public static void clearKeyStates() {
		clearKeyPressedStates();
		clearKeyReleasedStates();
	}

	public static void clearKeyPressedStates() {
		for (int i = 0; i < KEY_NUM; i++) {
			keyPressedStates[i] = false;
		}
	}

	public static void clearKeyReleasedStates() {
		for (int i = 0; i < KEY_NUM; i++) {
			keyReleasedStates[i] = false;
		}
	}

	/**
	 * True: index 9 (OK) is the left soft key and index 10 (back) the right one.
	 */
	public static boolean isButtonOkOnLeft() {
		return OK_ON_LEFT;
	}
}
