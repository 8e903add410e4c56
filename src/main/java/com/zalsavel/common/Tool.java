/*
 * Static helpers shared by the whole game. The drawing helpers check the region and pass it to
 * Graphics.drawRegion. The alpha variants build a temporary RGB image with scaled alpha, and
 * fillAlphaRect caches one 64×64 tile per colour. The random helpers share one Random that init
 * reseeds from the clock. The text and IO helpers cut strings into lines, decode UTF-8 and read
 * streams.
 */
package com.zalsavel.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Drawing, random-number and IO helpers. Every image is placed by its top-left corner, and a
 * transform argument is one of the Sprite.TRANS_* values (0 to 7). Drawing a null image, or a region
 * that does not lie inside its image, draws nothing.
 */
public class Tool {
	public static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;

	/** Small periodic y offsets for wavy text and bobbing sprites. */
	public static final int[] WAVE_POS = { 0, 1, 2, 1, 0, -1, -2, -1 };

	/** The global tick, advanced once per update by the game loop. */
	public static int countTimes;

	/**
	 * Until init runs, this is a default-seeded Random.
	 */
	private static Random rnd = new Random();

	// fillAlphaRect's translucent tiles, one per colour (the game uses a handful).
	private static final int ALPHA_TILE = 64;
	/**
	 * Keyed by the ARGB value as an Integer; an entry is added for each new colour and never
	 * removed.
	 */
	private static Hashtable alphaTiles = new Hashtable();

	public static void init() {
		rnd = new Random(System.currentTimeMillis());
		countTimes = 0;
	}

	/**
	 * Loads an image resource. A failure is printed and gives null.
	 */
	public static Image createImage(String path) {
		if (path == null) {
			return null;
		}
		try {
			// A missing resource makes Image.createImage throw, which becomes null here.
			return Image.createImage(path);
		} catch (Exception e) {
			System.out.println("Image load failed: " + path + " " + e);
			return null;
		}
	}

	private static boolean isRegionIn(Image img, int sx, int sy, int w, int h) {
		// The region must be non-empty and lie inside the image. For a 32-pixel-wide image, sx 16
		// with w 16 passes, while sx 20 with w 16 fails because 36 > 32.
		return img != null && sx >= 0 && sy >= 0 && w > 0 && h > 0
				&& sx + w <= img.getWidth() && sy + h <= img.getHeight();
	}

	public static void drawImage(Graphics g, Image img, int x, int y, int transform) {
		if (img == null) {
			return;
		}
		// Transform 0 is TRANS_NONE, so the plain drawImage is enough.
		if (transform == 0) {
			g.drawImage(img, x, y, TOP_LEFT);
		} else {
			g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, TOP_LEFT);
		}
	}

	public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h,
			int transform, int x, int y) {
		if (isRegionIn(img, sx, sy, w, h)) {
			g.drawRegion(img, sx, sy, w, h, transform, x, y, TOP_LEFT);
		}
	}

	/**
	 * Tiles are counted row by row; a row holds img.getWidth() / tileW tiles. The clip is set to
	 * the tile drawn, so a tile shows whatever clip the previous drawing left; callers restore the
	 * screen clip with Common.setUIClip.
	 */
	public static void drawTile(Graphics g, Image img, int tileIndex, int tileW, int tileH,
			int transform, int x, int y) {
		if (img == null || tileW <= 0 || tileH <= 0 || tileIndex < 0) {
			return;
		}
		// Example: a 100-pixel-wide image with tileW 32 gives 3 columns, and the last 4 pixels go
		// unused. Tile 7 is then column 1, row 2, with source (32, 64).
		int cols = img.getWidth() / tileW;
		if (cols <= 0) {
			return;
		}
		// The rotated transforms are the values 4 to 7, and for them the drawn tile is tileH wide
		// and tileW high.
		boolean rotated = transform >= Sprite.TRANS_MIRROR_ROT270;
		g.setClip(x, y, rotated ? tileH : tileW, rotated ? tileW : tileH);
		drawRegion(g, img, (tileIndex % cols) * tileW, (tileIndex / cols) * tileH, tileW, tileH,
				transform, x, y);
	}

	/**
	 * The region's pixels with their alpha scaled by alpha / 255.
	 */
	private static int[] getAlphaRGB(Image img, int sx, int sy, int w, int h, int alpha) {
		// Allocates w × h ints on every call.
		int[] rgb = new int[w * h];
		img.getRGB(rgb, 0, w, sx, sy, w, h);
		for (int i = 0; i < rgb.length; i++) {
			// Example: with alpha 128, a pixel of alpha 255 becomes 128; a fully transparent pixel
			// stays 0.
			int a = ((rgb[i] >>> 24) * alpha) / 255;
			rgb[i] = (a << 24) | (rgb[i] & 0xFFFFFF);
		}
		return rgb;
	}

	private static void drawRegionAlpha(Graphics g, Image img, int sx, int sy, int w, int h,
			int transform, int x, int y, int alpha) {
		// An alpha of 255 or more needs no blending, so it takes the plain path.
		if (alpha >= 255) {
			drawRegion(g, img, sx, sy, w, h, transform, x, y);
			return;
		}
		if (alpha <= 0 || !isRegionIn(img, sx, sy, w, h)) {
			return;
		}
		// An RGB image rather than drawRGB: MicroEmulator's drawRGB neither blends nor clips.
		Image tmp = Image.createRGBImage(getAlphaRGB(img, sx, sy, w, h, alpha), w, h, true);
		// The temporary image holds only the region, so drawing it whole with the transform
		// matches drawRegion; a new image is built on every call.
		drawImage(g, tmp, x, y, transform);
	}

	/**
	 * drawImage with an alpha of 0 (invisible) to 255 (opaque).
	 */
	public static void drawImageAlpha(Graphics g, Image img, int x, int y, int transform,
			int alpha) {
		if (img == null) {
			return;
		}
		drawRegionAlpha(g, img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, alpha);
	}

	/**
	 * Draws the digits of num from a strip of ten cells "0" to "9", each digitW wide. Each digit
	 * advances digitW + spacing; any other character only advances.
	 */
	public static void drawImageNum(Graphics g, Image img, String num, int x, int y, int digitW,
			int spacing) {
		drawImageNum(g, img, num, x, y, digitW, spacing, 255);
	}

	public static void drawImageNum(Graphics g, Image img, String num, int x, int y, int digitW,
			int spacing, int alpha) {
		if (img == null || num == null) {
			return;
		}
		int h = img.getHeight();
		int dx = x;
		for (int i = 0; i < num.length(); i++) {
			// A character outside '0' to '9', such as '-', gives d outside 0 to 9 and only
			// advances the position.
			int d = num.charAt(i) - '0';
			if (d >= 0 && d <= 9) {
				// Digit d is cell d, starting at x = d × digitW, and uses the full height of the
				// strip.
				drawRegionAlpha(g, img, d * digitW, 0, digitW, h, 0, dx, y, alpha);
			}
			dx += digitW + spacing;
		}
	}

	/**
	 * Draws text with an image font: glyphs holds one row of glyphTable.length() equal cells, cell
	 * k showing glyphTable.charAt(k). Each character advances one cell plus spacing; a character
	 * missing from the table leaves its cell empty. transform applies to every glyph.
	 */
	public static void drawImageString(Graphics g, Image glyphs, String text, String glyphTable,
			int x, int y, int spacing, int transform) {
		// glyphTable must not be null, because its length is read here.
		if (glyphs == null || text == null || glyphTable.length() == 0) {
			return;
		}
		// Integer division gives equal cells; for example, a 100-pixel-wide strip with 10 glyphs
		// has 10-pixel cells.
		int cw = glyphs.getWidth() / glyphTable.length();
		int ch = glyphs.getHeight();
		int dx = x;
		for (int i = 0; i < text.length(); i++) {
			// indexOf picks the first matching cell when the table repeats a character.
			int k = glyphTable.indexOf(text.charAt(i));
			if (k >= 0) {
				drawRegion(g, glyphs, k * cw, 0, cw, ch, transform, dx, y);
			}
			dx += cw + spacing;
		}
	}

	/**
	 * Fills the box with color1 and, unless color2 is -1, outlines it with color2. With bRound the
	 * four corner pixels stay undrawn.
	 */
	public static void fillRect(Graphics g, int x, int y, int w, int h, int color1, int color2,
			boolean bRound) {
		if (w <= 0 || h <= 0) {
			return;
		}
		g.setColor(color1);
		// The rounded shape needs w and h above 2; smaller boxes are drawn square.
		if (bRound && w > 2 && h > 2) {
			// A full-height middle band and two edge columns, each one pixel shorter at both ends,
			// leave the four corner pixels undrawn.
			g.fillRect(x + 1, y, w - 2, h);
			g.fillRect(x, y + 1, 1, h - 2);
			g.fillRect(x + w - 1, y + 1, 1, h - 2);
		} else {
			g.fillRect(x, y, w, h);
		}
		// An outline the same colour as the fill would be invisible, so it is skipped.
		if (color2 == -1 || color2 == color1) {
			return;
		}
		g.setColor(color2);
		if (bRound && w > 2 && h > 2) {
			g.fillRect(x + 1, y, w - 2, 1);
			g.fillRect(x + 1, y + h - 1, w - 2, 1);
			g.fillRect(x, y + 1, 1, h - 2);
			g.fillRect(x + w - 1, y + 1, 1, h - 2);
		} else {
			// MIDP's drawRect covers width + 1 by height + 1 pixels, so w - 1 and h - 1 outline
			// exactly the w × h box.
			g.drawRect(x, y, w - 1, h - 1);
		}
	}

	/**
	 * Blends an ARGB colour over the box, for example 0x88000000 for a half-dark veil. The colour is
	 * drawn as a tiled translucent image, so it blends and keeps to the clip on every platform.
	 */
	public static void fillAlphaRect(Graphics g, int argb, int x, int y, int w, int h) {
		// >>> 24 gives the alpha byte as 0 to 255, even for colours whose alpha is 0x80 or more,
		// which are negative ints.
		if ((argb >>> 24) == 0xFF) {
			g.setColor(argb & 0xFFFFFF);
			g.fillRect(x, y, w, h);
			return;
		}
		if ((argb >>> 24) == 0 || w <= 0 || h <= 0) {
			return;
		}
		// Hashtable compares Integer keys by value, so a new Integer for the same colour finds the
		// cached tile.
		Integer key = new Integer(argb);
		Image alphaTile = (Image) alphaTiles.get(key);
		if (alphaTile == null) {
			int[] rgb = new int[ALPHA_TILE * ALPHA_TILE];
			for (int i = 0; i < rgb.length; i++) {
				rgb[i] = argb;
			}
			alphaTile = Image.createRGBImage(rgb, ALPHA_TILE, ALPHA_TILE, true);
			alphaTiles.put(key, alphaTile);
		}
		// The clip is saved and then narrowed to the box, so the last row and column of tiles do
		// not spill past it. Example: a 100×40 box draws two tiles, at x and x + 64, in one row.
		// The original clip is restored afterwards.
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		for (int ty = y; ty < y + h; ty += ALPHA_TILE) {
			for (int tx = x; tx < x + w; tx += ALPHA_TILE) {
				g.drawImage(alphaTile, tx, ty, TOP_LEFT);
			}
		}
		g.setClip(cx, cy, cw, ch);
	}

	/**
	 * A random int with min <= r < max; min when max <= min.
	 */
	public static int getNextRnd(int min, int max) {
		if (max <= min) {
			return min;
		}
		// >>> 1 makes the value non-negative before the modulo. Example: min 5, max 8 gives 5, 6
		// or 7.
		return min + (rnd.nextInt() >>> 1) % (max - min);
	}

	/** A percentage roll, 0 to 99. */
	public static int getNextOdds() {
		return getNextRnd(0, 100);
	}

	/**
	 * A random index into odds, index i chosen with weight odds[i]. With bSum the weights count
	 * against their sum; otherwise they are percentages and a roll beyond their sum gives -1.
	 */
	public static int getOddsResult(byte[] odds, boolean bSum) {
		// Weights of zero or less are left out of both the sum and the walk below, so they are
		// never chosen.
		int sum = 0;
		for (int i = 0; i < odds.length; i++) {
			if (odds[i] > 0) {
				sum += odds[i];
			}
		}
		// With bSum and no positive weight, 0 is returned.
		if (bSum && sum <= 0) {
			return 0;
		}
		// Example: for odds {30, 50} without bSum, r runs from 0 to 99. r < 30 gives 0, r < 80
		// gives 1, and anything else gives -1. With bSum, r runs from 0 to 79 and always picks an
		// index.
		int r = getNextRnd(0, bSum ? sum : 100);
		int acc = 0;
		for (int i = 0; i < odds.length; i++) {
			if (odds[i] > 0) {
				acc += odds[i];
				if (r < acc) {
					return i;
				}
			}
		}
		return -1;
	}

	public static boolean isRectIntersected(int x1, int y1, int w1, int h1, int x2, int y2, int w2,
			int h2) {
		// The strict comparisons mean that boxes which only touch do not count: x1 0 with w1 10
		// and x2 10 gives false.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/**
	 * The integer square root (rounded down); 0 for v <= 0.
	 */
	public static int sqrt(int v) {
		if (v <= 0) {
			return 0;
		}
		int x = v;
		// Newton steps start from ceil(v / 2) and stop as soon as the estimate no longer falls.
		// Example: v 10 gives 10, then 5, then 3, and the result is 3.
		int y = (x >> 1) + (x & 1);
		while (y < x) {
			x = y;
			y = (x + v / x) >> 1;
		}
		return x;
	}

	/**
	 * Cuts text into lines of lineLength / charWidth characters (at least one); '\n' also ends a
	 * line.
	 */
	public static String[] formatText(String text, int lineLength, int charWidth) {
		// A charWidth of 0 or less treats lineLength itself as the character count.
		int n = charWidth > 0 ? lineLength / charWidth : lineLength;
		if (n < 1) {
			n = 1;
		}
		Vector lines = new Vector();
		int begin = 0;
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || text.charAt(i) == '\n') {
				// The last piece is kept only when it holds characters.
				if (i > begin || i < text.length()) {
					// Example: "ab\n\ncd" gives "ab", "" and "cd". The trailing piece after a
					// final '\n' is dropped, but an empty line between two '\n' is kept.
					lines.addElement(text.substring(begin, i));
				}
				begin = i + 1;
			} else if (i - begin == n) {
				lines.addElement(text.substring(begin, i));
				// A full line breaks before character i and keeps it for the next line, while a
				// '\n' is dropped. Example: "abcde" with n 2 gives "ab", "cd" and "e".
				begin = i;
			}
		}
		String[] strs = new String[lines.size()];
		lines.copyInto(strs);
		return strs;
	}

	/**
	 * Reads the stream to its end and closes it; null for a null stream.
	 */
	public static byte[] getBytesFromInput(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			// read returns -1 at the end of the stream; a return of 0 also ends the loop.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			// The stream is closed even when a read throws, and the exception still reaches the
			// caller.
			in.close();
		}
	}

	/**
	 * Decodes UTF-8 bytes.
	 */
	public static String toUTF(byte[] data, int off, int len) {
		try {
			// When UTF-8 is not supported, the fallback decodes with the platform's default
			// encoding.
			return new String(data, off, len, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return new String(data, off, len);
		}
	}

	public static void reportException(Exception e) {
		System.out.println("Exception: " + e);
		e.printStackTrace();
	}
}
