/*
 * Draws text either with a device system font or with a bitmap dot font loaded from a resource;
 * the constructor used sets fontType, which chooses the path. For a dot font, getFontRGB expands a
 * glyph's packed bits into the shared fontRGB pixel buffer, and drawChar blits that buffer with
 * drawRGB. The string methods walk the characters and advance by charWidth. Edge and shadow
 * effects draw the same text in bgColor at offset positions before the foreground pass. Static
 * helpers split strings on a character or separator, and an instance method wraps text to a pixel
 * width.
 */
package com.zalsavel.common;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class XFont {

  /**
   * The dot-font fields below are set only by the file constructor, and sysFont only by the Font
   * constructor.
   */
  private byte fontType;
  public static final byte XFONT_TYPE_DOT = 0;
  public static final byte XFONT_TYPE_SYSTEM = 1;
  // *** Text Effect Type ***//
  public static final byte FONT_TYPE_NULL = 0;
  public static final byte FONT_TYPE_EDGE = 1;
  public static final byte FONT_TYPE_SHADOW = 2;
  // *** Dot Font ***//
  private int fontWidth;
  private int fontHeight;
  private int fontNum;
  private int dotNum;
  private Hashtable fontTable;
  /**
   * Scratch ARGB buffer of fontWidth*fontHeight pixels that is reused for every glyph, so each
   * expansion overwrites the previous one.
   */
  private int fontRGB[];
  /**
   * Characters up to this code are drawn at half the cell width.
   */
  public static final int LETTER_MAX = 127;
  // *** Color Gradient Direction ***//
  public static final byte FONT_COLOR_V = 0;
  public static final byte FONT_COLOR_H = 1;
  Font sysFont;
  public static String marks = ",.!\"'?";


  public XFont(String file) {
    fontType = XFONT_TYPE_DOT;
    fontTable = new Hashtable();
    load(file);
  }

  public XFont(Font font) {
    fontType = XFONT_TYPE_SYSTEM;
    sysFont = font;
  }

  /**
   * The file holds a width byte, a height byte and a short glyph count. Each glyph then has a char
   * code and ceil(width*height/8) bitmap bytes.
   */
  private void load(String file) {
    InputStream in = null;
    DataInputStream din = null;
    try {
      in = "".getClass().getResourceAsStream(file);
      din = new DataInputStream(in);
      fontWidth = din.readByte();
      fontHeight = din.readByte();
      fontNum = din.readShort();
      System.out.println("Font Num: " + fontNum);
      System.out.println("Font Width: " + fontWidth);
      System.out.println("Font Height: " + fontHeight);
      dotNum = fontWidth * fontHeight;
      int len = 0;
      // Rounds up to whole bytes; a 12x12 font gives 144 dots and 18 bytes, and 10x11 gives 110
      // dots and 14 bytes.
      if (dotNum % 8 == 0) {
        len = dotNum / 8;
      }
      else {
        len = (dotNum / 8) + 1;
      }
      for (int i = 0; i < fontNum; i++) {
        char ch = din.readChar();
        byte[] data = new byte[len];
        din.readFully(data, 0, len);
        fontTable.put(new Character(ch), data);
      }
      System.out.println("FontTable Size: " + fontTable.size());
      fontRGB = new int[dotNum];
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      try {
        if (din != null) {
          din.close();
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      try {
        if (in != null) {
          in.close();
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public int getWidth() {
    if (fontType == XFONT_TYPE_DOT) {
      return fontWidth;
    }
    else {
      // A system font has no fixed cell, so the width of one full-width CJK character serves as
      // the nominal width.
      return sysFont.charWidth('游');
    }
  }

  public int getHeight() {
    if (fontType == XFONT_TYPE_DOT) {
      return fontHeight;
    }
    else {
      return sysFont.getHeight();
    }
  }

  public int charWidth(char ch) {
    if (fontType == XFONT_TYPE_DOT) {
      if (ch <= LETTER_MAX) {
        // A 16 px dot font gives ASCII characters 8 px.
        return (fontWidth >> 1);
      }
      else {
        return fontWidth;
      }
    }
    else {
      return sysFont.charWidth(ch);
    }
  }

  public int stringWidth(String str) {
    return substringWidth(str, 0, str.length());
  }

  public int substringWidth(String str, int offset, int len) {
    if (fontType == XFONT_TYPE_DOT) {
      int w = 0;
      for (int i = 0; i < len; i++) {
        w += charWidth(str.charAt(offset + i));
      }
      return w;
    }
    else {
      return sysFont.substringWidth(str, offset, len);
    }
  }

  /**
   * Wraps s into lines no wider than drawWidth. A trailing '\n' is appended so that the last line
   * is always flushed. A line ends at a newline, or as soon as the width from begin through i
   * reaches drawWidth. With 8 px characters and drawWidth 20, "abcd" yields "ab" and then "cd".
   */
  public String[] getStringArray(String s, int drawWidth) {
    int begin = 0;
    int lineWidth = 0;
    Vector vS = new Vector();
    s = s + '\n';
    for (int i = 0; i < s.length(); i++) {
      boolean blineEnd = false;
      if (s.charAt(i) == '\n') {
        blineEnd = true;
      }
      else {
        lineWidth = substringWidth(s, begin, i - begin + 1);
        if (lineWidth >= drawWidth) {
          blineEnd = true;
        }
      }
      if (blineEnd) {
        /** @todo 加入对单词的判断    */
        vS.addElement(s.substring(begin, i));
        // On overflow, the character at i starts the next line, while a newline is skipped by the
        // increment below.
        begin = i;
        if (s.charAt(i) == '\n') {
          begin++;
        }
      }
    }
    String[] strs = new String[vS.size()];
    vS.copyInto(strs);
    return strs;
  }

  /**
   * Bit j of byte i is pixel i*8+j in row-major order. Set bits take argb, and clear bits become
   * fully transparent 0. Returns false, leaving the buffer untouched, when the character has no
   * glyph.
   */
  public boolean getFontRGB(char ch, int argb) {
    Object value = fontTable.get(new Character(ch));
    if (value == null) {
      System.out.println("No Char: " + ch);
      return false;
    }
    byte[] data = (byte[]) value;
    for (int i = 0; i < data.length; i++) {
      int begin = i * 8;
      // The last byte may hold fewer than 8 real pixels, and the dotNum bound ignores its padding
      // bits.
      for (int j = 0; (j < 8) && (begin + j < dotNum); j++) {
        if ( (data[i] & (1 << j)) == 0) {
          fontRGB[begin + j] = 0;
        }
        else {
          fontRGB[begin + j] = argb;
        }
      }
    }
    return true;
  }

  public void drawChar(Graphics g, char ch, int x, int y, int argb) {
    if (fontType == XFONT_TYPE_DOT) {
      // Zero alpha is read as opaque, so a plain 0xRRGGBB colour stays visible when drawRGB
      // processes alpha.
      if ( ( (argb >> 24) & 0xff) == 0) {
        argb = argb | 0xff000000;
      }
      if (getFontRGB(ch, argb)) {
        g.drawRGB(fontRGB, 0, fontWidth, x, y, fontWidth, fontHeight, true);
      }
    }
    else {
      g.setFont(sysFont);
      g.setColor(argb);
      g.drawChar(ch, x, y, Tool.TOP_LEFT);
    }
  }

  public void drawChar(Graphics g, char ch, int x, int y, int frontColor,
                       int bgColor, byte type) {
    // Four 1-pixel offset copies in bgColor form an outline, and the foreground is drawn last on
    // top of them.
    if (type == FONT_TYPE_EDGE) {
      drawChar(g, ch, x, y - 1, bgColor);
      drawChar(g, ch, x, y + 1, bgColor);
      drawChar(g, ch, x - 1, y, bgColor);
      drawChar(g, ch, x + 1, y, bgColor);
    }
    else if (type == FONT_TYPE_SHADOW) {
      drawChar(g, ch, x + 1, y + 1, bgColor);
    }
    drawChar(g, ch, x, y, frontColor);
  }

  public void drawString(Graphics g, String str, int x, int y, int argb) {
    if (fontType == XFONT_TYPE_DOT) {
      int dx = x;
      for (int i = 0; i < str.length(); i++) {
        char ch = str.charAt(i);
        drawChar(g, str.charAt(i), dx, y, argb);
        dx += charWidth(ch);
      }
    }
    else {
      g.setFont(sysFont);
      g.setColor(argb);
      g.drawString(str, x, y, Tool.TOP_LEFT);
    }
  }

  public void drawString(Graphics g, String str, int x, int y,
                         int frontColor, int bgColor, byte type) {
    if (type == FONT_TYPE_EDGE) {
      drawString(g, str, x, y - 1, bgColor);
      drawString(g, str, x, y + 1, bgColor);
      drawString(g, str, x - 1, y, bgColor);
      drawString(g, str, x + 1, y, bgColor);
    }
    else if (type == FONT_TYPE_SHADOW) {
      drawString(g, str, x + 1, y + 1, bgColor);
    }
    drawString(g, str, x, y, frontColor);
  }

  public void drawString(Graphics g, String s, int x, int y, int frontColor,
                         int bgColor, int jrange, byte type) {
    // Each character is shifted vertically by WAVE_POS, indexed by its position plus
    // Tool.countTimes and scaled by jrange, so the wave travels along the string as countTimes
    // advances. With a table of length 4 and countTimes 5, character 0 uses entry 1.
    if (jrange == 0) {
      drawString(g, s, x, y, frontColor, bgColor, type);
    }
    else {
      int dx = x;
      for (int i = 0; i < s.length(); i++) {
        char ch = s.charAt(i);
        drawChar(g, ch, dx,
                 y +
                 Tool.
                 WAVE_POS[ (i+Tool.countTimes % Tool.WAVE_POS.length) %
                           Tool.WAVE_POS.length] * jrange,
                 frontColor, bgColor, type);
        dx += charWidth(ch);
      }
    }
  }

  /**
   * Like the single-colour version, but set pixels take colours from argbs, cycling by row
   * (FONT_COLOR_V) or by column (FONT_COLOR_H).
   */
  public boolean getFontRGB(char ch, int[] argbs, byte colorDir) {
    Object value = fontTable.get(new Character(ch));
    if (value == null) {
      System.out.println("No Char: " + ch);
      return false;
    }
    byte data[] = (byte[]) value;
    for (int i = 0; i < data.length; i++) {
      int begin = i * 8;
      for (int j = 0; j < 8 && begin + j < dotNum; j++) {
        if ( (data[i] & (1 << j)) == 0) {
          fontRGB[begin + j] = 0x00000000;
        }
        else {
          if (colorDir == FONT_COLOR_V) {
            // With fontWidth 12, pixel 30 is in row 2 and column 6, so with 3 colours it gets
            // argbs[2] vertically and argbs[0] horizontally.
            fontRGB[begin + j] = argbs[ ( (begin + j) / fontWidth) % argbs.length];
          }
          else {
            fontRGB[begin + j] = argbs[ ( (begin + j) % fontWidth) %
                                       argbs.length];
          }
        }
      }
    }
    return true;
  }

  public void drawChar(Graphics g, char ch, int x, int y, int[] argbs,
                       byte colorDir) {
    if (fontType == XFONT_TYPE_DOT) {
      if (getFontRGB(ch, argbs, colorDir)) {
        g.drawRGB(fontRGB, 0, fontWidth, x, y, fontWidth, fontHeight, true);
      }
    }
    else {
      g.setFont(sysFont);
      // The system font cannot do gradients, so only the first colour is used.
      g.setColor(argbs[0]);
      g.drawChar(ch, x, y, Tool.TOP_LEFT);
    }
  }

  public void drawString(Graphics g, String str, int x, int y, int[] argbs,
                         byte colorDir) {
    if (fontType == XFONT_TYPE_DOT) {
      int dx = x;
      for (int i = 0; i < str.length(); i++) {
        char ch = str.charAt(i);
        drawChar(g, str.charAt(i), dx, y, argbs, colorDir);
        dx += charWidth(ch);
      }
    }
    else {
      g.setFont(sysFont);
      g.setColor(argbs[0]);
      g.drawString(str, x, y, Tool.TOP_LEFT);
    }
  }

  public void drawString(Graphics g, String str, int x, int y, int[] argbs,
                         byte colorDir, int bgColor, byte type) {
    if (type == FONT_TYPE_EDGE) {
      // The outline passes use the solid-colour drawString, and only the final pass uses the
      // gradient.
      drawString(g, str, x, y - 1, bgColor);
      drawString(g, str, x, y + 1, bgColor);
      drawString(g, str, x - 1, y, bgColor);
      drawString(g, str, x + 1, y, bgColor);
    }
    else if (type == FONT_TYPE_SHADOW) {
      drawString(g, str, x + 1, y + 1, bgColor);
    }
    drawString(g, str, x, y, argbs, colorDir);
  }

  /**
   * Returns null for an empty string. Adjacent separators give empty elements, and so does a
   * trailing one: "a,,b," split on ',' gives "a", "", "b", "".
   */
  public static String[] getStringArray(String s, char ch) {
    if (s.length() == 0) {
      return null;
    }
    int startIndex = 0;
    int endIndex = 0;
    Vector vS = new Vector();
    while (true) {
      endIndex = s.indexOf(ch, startIndex);
      if (endIndex == -1) {
        vS.addElement(s.substring(startIndex));
        break;
      }
      vS.addElement(s.substring(startIndex, endIndex));
      startIndex = endIndex + 1;
    }
    String[] strs = new String[vS.size()];
    vS.copyInto(strs);
    return strs;
  }

  /**
   * Works like the char version, but skips the whole separator length after each match, so "a::b"
   * split on "::" gives "a" and "b".
   */
  public static String[] getStringArray(String s, String sep) {
    if (s.length() == 0) {
      return null;
    }
    int startIndex = 0;
    int endIndex = 0;
    Vector vS = new Vector();
    while (true) {
      endIndex = s.indexOf(sep, startIndex);
      if (endIndex == -1) {
        vS.addElement(s.substring(startIndex));
        break;
      }
      vS.addElement(s.substring(startIndex, endIndex));
      startIndex = endIndex + sep.length();
    }
    String[] strs = new String[vS.size()];
    vS.copyInto(strs);
    return strs;
  }

  /**
   * Splits on newlines only, with no width wrapping.
   */
  public static String[] getStringArray(String s) {
    return getStringArray(s, '\n');
  }
}
