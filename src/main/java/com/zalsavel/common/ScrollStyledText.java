/*
 * Wraps styled text to a fixed width and scrolls it vertically inside a clipped box. After
 * construction, setScrollParam sets the box height, line height and step. cycle is then called
 * once per tick to lower drawDy, and draw paints only the lines that fall inside the box. Movement
 * begins only after a hold of STAY_TIMES_MAX ticks, and the end type decides whether the text
 * wraps round or stops.
 */
package com.zalsavel.common;

import com.zalsavel.common.styledtext.Style;
import com.zalsavel.common.styledtext.StyledText;

import javax.microedition.lcdui.Graphics;

public class ScrollStyledText {
  StyledText text;
  int width;
  int height;
  int lineHeight;
  int drawDy;
  int scrollStep;
  byte alignType;
  XFont xFont;
  boolean bScroll;
  private int stayTimes;
  static final int STAY_TIMES_MAX = 10;
  private byte endType;
  public final static byte END_TYPE_NULL = 0;
  public final static byte END_TYPE_TOP = 1;
  public final static byte END_TYPE_BOTTOM = 2;
  public final static byte END_TYPE_MIDDLE = 3;


  public ScrollStyledText(String content, int w, XFont font, Style style,
                          byte align) {
    if (content == null) {
      return;
    }
    width = w;
    xFont = font;
    alignType = align;
    text = new StyledText(content, width, xFont, style, null);
  }

  public void setScrollParam(int h, int lh, int step) {
    height = h;
    lineHeight = lh;
    scrollStep = step;
    drawDy = 0;
    stayTimes = 0;
    // Scrolling is enabled only when the text is taller than the box; for example, 5 lines of 12
    // px (60 px) in a 48 px box.
    if (lineHeight * text.getLineNum() > height) {
      bScroll = true;
    }
    else {
      bScroll = false;
    }
  }

  /**
   * 设置滚动停在什么位置。根据滚动停在什么位置，决定drawDy可以减到多小
   * @param type byte
   */
  public void setEndType(byte type) {
    endType = type;
  }

  /**
   * Starts the text just below the box so that it scrolls in from the bottom.
   */
  public void setBottom(int step) {
    drawDy = height;
    scrollStep = step;
    bScroll = true;
  }

  public int getLineNum() {
    return text.getLineNum();
  }

  public void cycle() {
    if (bScroll) {
      stayTimes++;
      // stayTimes keeps counting after the hold, so once the hold has elapsed, every later tick
      // moves the text.
      if (stayTimes > STAY_TIMES_MAX) {
        drawDy -= scrollStep;
        int totalH = lineHeight * text.getLineNum();
        switch (endType) {
          case END_TYPE_NULL:
            if (drawDy <= -totalH) {
              // Restarts the text below the box, which gives an endless loop.
              drawDy = height;
            }
            break;
          case END_TYPE_TOP:
            if (drawDy <= -totalH) {
              bScroll = false;
            }
            break;
          case END_TYPE_BOTTOM:
            // With totalH 60 and height 48, this stops at drawDy -12, when the last line's bottom
            // meets the box bottom.
            if (drawDy <= -totalH + height) {
              bScroll = false;
            }
            break;
          case END_TYPE_MIDDLE:
            // With totalH 60 and height 48, this stops at drawDy -36, when the text's end sits at
            // mid-box.
            if (drawDy <= -totalH + (height >> 1)) {
              bScroll = false;
            }
            break;
        }
      }
    }
  }

  public void start() {
    bScroll = true;
  }

  public void stop() {
    drawDy = 0;
    stayTimes = 0;
    bScroll = false;
  }

  public void pause() {
    bScroll = false;
  }
  
  public int getWidth(){
    return width;
  }
  
  public int getHeight(){
    return height;
  }

  public void draw(Graphics g, int x, int y) {
    g.setClip(x - 1, y, width + 2, height);
    // With drawDy -30 and lineHeight 12, startIndex is 2 and endIndex is (48+30)/12+1 = 7, which
    // is then clamped to the last line.
    int startIndex = -drawDy / lineHeight;
    if (startIndex < 0) {
      startIndex = 0;
    }
    int endIndex = ( (height - drawDy) / lineHeight) + 1;
    if (endIndex >= text.getLineNum()) {
      endIndex = text.getLineNum() - 1;
    }
    int dx = 0, dy = 0;
    for (int i = startIndex; i <= endIndex; i++) {
      dx = x;
      dy = y + lineHeight * i + drawDy;
      // alignType 0: centred, 2: right-aligned, otherwise left-aligned
      if (alignType == 0) {
        dx += (width - text.getLineWidth(i)) >> 1;
      }
      else if (alignType == 2) {
        dx += width - text.getLineWidth(i);
      }
      text.drawLine(g, i, dx, dy);
    }
  }

}
