/*
 * Keeps a scrolling window over a string array. setFocusIndex is the one place that moves
 * focusIndex and firstIndexShown, handleKey calls it for up and down, and draw paints items
 * firstIndexShown to firstIndexShown + itemNumShown - 1. cycle advances scrollX for the focused
 * item by one step per call, draw shifts that item by it, and setFocusIndex resets it whenever the
 * focus changes. firstIndexShown + itemNumShown never passes items.length, so draw indexes items
 * with no bound check.
 */
package com.zalsavel.common;

import javax.microedition.lcdui.Graphics;

/**
 * A one-column text list with a focused item. It shows itemNumShown rows of itemHeight from
 * firstIndexShown on and scrolls so that the focus stays visible. Up (key 0 or 2) and down (key 1
 * or 8) move the focus; the caller reads OK and back itself. A focused item wider than the list
 * scrolls sideways in cycle().
 */
public class XList {
	/**
	 * Held as passed. Focus values are 0 to items.length - 1, and null entries are skipped by both
	 * draw and cycle.
	 */
	private String[] items;
	private int width;
	private int itemHeight;
	/**
	 * Rows on screen, clamped by the constructor to 0..items.length. With 0, draw paints nothing
	 * and setFocusIndex never moves the top row down.
	 */
	private int itemNumShown;
	private XFont font;
	// 焦点到头时是否循环到另一头
	private boolean bLoop;

	/**
	 * An absolute index into items. It stays inside the array because setFocusIndex clamps it, and
	 * it starts at 0.
	 */
	private int focusIndex;
	/**
	 * The item in the top row. setFocusIndex keeps firstIndexShown <= focusIndex < firstIndexShown
	 * + itemNumShown whenever itemNumShown > 0.
	 */
	private int firstIndexShown;
	// Text colours of the shown rows, overriding the format colour.
	private int[] strColours;

	// Sideways scroll of a focused item wider than the list.
	private int scrollX;
	/**
	 * Counts calls of cycle while the scroll rests at either end. A rest ends when the count
	 * reaches SCROLL_STAY.
	 */
	private int scrollStay;
	private static final int SCROLL_STAY = 15;
	/**
	 * Pixels added to scrollX by each moving call of cycle.
	 */
	private static final int SCROLL_STEP = 2;

	public XList(String[] items, int width, int itemHeight, int rowsShown, XFont font) {
		this(items, width, itemHeight, rowsShown, font, false);
	}

	/**
	 * @param rowsShown 显示多少项, at most items.length
	 * @param bLoop true: moving past the last item goes to the first and back
	 */
	public XList(String[] items, int width, int itemHeight, int rowsShown, XFont font,
			boolean bLoop) {
		this.items = items;
		this.width = width;
		this.itemHeight = itemHeight;
		this.font = font;
		this.bLoop = bLoop;
		itemNumShown = rowsShown;
		// Keeps draw from reading past the array: 3 items with rowsShown 5 give itemNumShown 3.
		if (itemNumShown > items.length) {
			itemNumShown = items.length;
		}
		if (itemNumShown < 0) {
			itemNumShown = 0;
		}
	}

	public void handleKey() {
		// Both keys of a direction are read, so neither latch is left for later.
		boolean up = Common.isKeyPressed(0, true) | Common.isKeyPressed(13, true);
		boolean down = Common.isKeyPressed(1, true) | Common.isKeyPressed(19, true);
		// With no items, setFocusIndex would clamp to -1 and then 0, so the list is left alone.
		if (items.length == 0) {
			return;
		}
		// Up wins when both directions come in the same call. At an end without bLoop, the key
		// does nothing.
		if (up) {
			if (focusIndex > 0) {
				setFocusIndex(focusIndex - 1);
			} else if (bLoop) {
				setFocusIndex(items.length - 1);
			}
		} else if (down) {
			if (focusIndex < items.length - 1) {
				setFocusIndex(focusIndex + 1);
			} else if (bLoop) {
				setFocusIndex(0);
			}
		}
	}

	public void cycle() {
		// With items present, focusIndex always points inside the array. A null focused item
		// returns here and leaves scrollX as it was.
		if (items.length == 0 || items[focusIndex] == null) {
			return;
		}
		// over is how many pixels the text runs past the list's width, so scrollX ranges from 0 to
		// over.
		int over = font.stringWidth(items[focusIndex]) - width;
		if (over <= 0) {
			scrollX = 0;
			return;
		}
		// Rest at the start, scroll to the end, rest there, then start again.
		if (scrollX == 0 || scrollX >= over) {
			scrollStay++;
			if (scrollStay < SCROLL_STAY) {
				return;
			}
			scrollStay = 0;
			if (scrollX >= over) {
				scrollX = 0;
				return;
			}
		}
		scrollX += SCROLL_STEP;
		// Handles an odd over: with over 5 the steps are 2, 4, then 5 instead of 6.
		if (scrollX > over) {
			scrollX = over;
		}
	}

	/**
	 * Draws the shown rows from (x, y). fmt and focusFmt are {text colour, edge/shadow colour, XFont
	 * effect type} for the other rows and the focused one. align: 0 centred in the width, 1 left,
	 * 2 right. Text is centred vertically in its row.
	 */
	public void draw(Graphics g, int x, int y, int[] fmt, int[] focusFmt, byte align) {
		// The clip is saved because clipRect only narrows it. setClip restores it after each long
		// row, so later rows are not cut to that row.
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		for (int r = 0; r < itemNumShown; r++) {
			// Always inside items, because firstIndexShown + itemNumShown never passes
			// items.length.
			int index = firstIndexShown + r;
			String s = items[index];
			if (s == null) {
				continue;
			}
			int[] f = (index == focusIndex) ? focusFmt : fmt;
			int colour = f[0];
			// Colours follow the screen row, not the item, so after a scroll row 0's colour goes
			// to whatever item is now on top. They replace the colour of fmt and focusFmt alike,
			// and a shorter array leaves later rows on the format colour.
			if (strColours != null && r < strColours.length) {
				colour = strColours[r];
			}
			int rowY = y + r * itemHeight;
			// With itemHeight 20 and a 12-pixel font, the text starts 4 pixels below the row top.
			int ty = rowY + (itemHeight - font.getHeight()) / 2;
			int sw = font.stringWidth(s);
			// align applies only to text that fits. Overlong text always starts at x, shifted left
			// by scrollX when it has the focus.
			if (sw > width) {
				// A long item is cut at the list edges; the focused one scrolls.
				int tx = x - ((index == focusIndex) ? scrollX : 0);
				// The clip spans one pixel beyond each list edge and exactly the row's height.
				g.clipRect(x - 1, rowY, width + 2, itemHeight);
				font.drawString(g, s, tx, ty, colour, f[1], (byte) f[2]);
				g.setClip(cx, cy, cw, ch);
			} else {
				int tx = x;
				if (align == 0) {
					// Centring: width 100 and text width 60 give tx = x + 20.
					tx = x + (width - sw) / 2;
				} else if (align == 2) {
					tx = x + width - sw;
				}
				font.drawString(g, s, tx, ty, colour, f[1], (byte) f[2]);
			}
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		// Height of the shown rows only, not of the whole list.
		return itemHeight * itemNumShown;
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public int getItemNum() {
		return items.length;
	}

	public int getItemNumShown() {
		return itemNumShown;
	}

	public int getFirstIndexShown() {
		return firstIndexShown;
	}

	public int getFocusIndex() {
		return focusIndex;
	}

	public int getFocusIndexInPage() {
		// The focus's row on screen, 0 for the top row.
		return focusIndex - firstIndexShown;
	}

	/**
	 * Moves the focus (kept inside the list) and scrolls the page as little as needed to show it.
	 */
	public void setFocusIndex(int index) {
		if (index > items.length - 1) {
			index = items.length - 1;
		}
		if (index < 0) {
			index = 0;
		}
		// Only a real change of focus restarts the sideways scroll, so setting the current index
		// again keeps it moving.
		if (index != focusIndex) {
			scrollX = 0;
			scrollStay = 0;
		}
		focusIndex = index;
		// The page moves as little as needed. With 10 items, 4 rows, top 0 and focus 5, the top
		// becomes 2 (rows 2..5); focus 1 then makes the top 1.
		if (focusIndex < firstIndexShown) {
			firstIndexShown = focusIndex;
		} else if (itemNumShown > 0 && focusIndex >= firstIndexShown + itemNumShown) {
			firstIndexShown = focusIndex - itemNumShown + 1;
		}
		if (firstIndexShown < 0) {
			firstIndexShown = 0;
		}
	}

	public String getItemAt(int index) {
		// No bound check: an index outside 0..getItemNum() - 1 throws
		// ArrayIndexOutOfBoundsException.
		return items[index];
	}

	/**
	 * Text colours per shown row (row 0 is the first shown item); null restores the format colours.
	 */
	public void setStrsColour(int[] colours) {
		strColours = colours;
	}
}
