/*
 * Lays out text containing inline tags into lines, then measures and draws those lines. formatText
 * walks the string with a stack of colour styles. It splits lines at '\n' and, when a width limit
 * is set, also where the next character or icon would exceed it. Each line is stored as a Vector
 * whose first element is the Style in effect at that line's start, followed by String runs and
 * Style changes or icons. drawLine and getLineWidth replay one such Vector, applying colour styles
 * and advancing x by the width of each string or icon.
 */
package com.zalsavel.common.styledtext;

import com.zalsavel.action.ActionSet;
import com.zalsavel.common.Common;
import com.zalsavel.common.Tool;
import com.zalsavel.common.XFont;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class StyledText {
    /**
     * Left at 0 when the constructor gets a non-positive width, so getWidth then returns 0.
     */
    private int width; //最大宽度，小于等于0为不限
    /**
     * True only when a positive width was given; when false, lines break only at '\n'.
     */
    private boolean bFormat;
    private XFont xFont;
    private Style defaultStyle;
    private ActionSet iconAs; //这个ActionSet必须有至少一个ID为0的frame
    /**
     * One Vector per laid-out line; see formatText for the element order.
     */
    private Vector<Vector<Object>> content;

    public StyledText(String str, int width, XFont font, Style defaultStyle, ActionSet iconAs) {
        if (width <= 0) //如果最大宽度小于等于0，认为是无限大
            bFormat = false;
        else {
            this.width = width;
            bFormat = true;
        }
        xFont = font;
        this.defaultStyle = defaultStyle;
        this.iconAs = iconAs;
        content = new Vector<Vector<Object>>();
        // Lays out immediately, so content is ready once construction completes.
        formatText(str);
    }

    /**********公共操作函数*******************/

    //进行文字排版 直到遇到\n或者超出最大文字宽度或者达到结尾 并将排版结果添加到序列中
    public void formatText(String str) {
        // Holds the nested colour styles; the bottom entry is the default style and is never
        // popped.
        Stack<Style> styleStack = new Stack<>();
         int textLineW = 0; //已经排了一部分的一层的宽度 主要是排版用 代表当前行已经有多少可打印字符占用了宽度 &  当前行一直的图标占用了多宽
        boolean bNewLine = true; //新的一层建立
        Vector<Object> curLine = null; //当前层
        StringBuffer curSB = null; //当前层的字符串
        // The character or icon that did not fit on the previous line; it starts the next one.
        Object objToInsertNext = null; //要被插入的下一层的首个元素

        // A null default is replaced permanently by a Style built from the static defaults.
        if (defaultStyle == null)
            defaultStyle = new Style();
        styleStack.push(defaultStyle);
        // Calling formatText again discards the previous layout.
        content.removeAllElements();

        int i = 0;
        // Runs one extra pass at i == length so that any text still buffered is added to the last
        // line.
        while (i <= str.length()) {
            if (bNewLine) { // 新的一层
                curLine = null;
                curLine = new Vector<Object>();
                // Starting each line with the active style lets drawLine render any line on its
                // own with the right colours.
                curLine.addElement(styleStack.peek());
                textLineW = 0;
                curSB = new StringBuffer();
                if (objToInsertNext != null) { // 添加截断在上一层的字符首个字符
                    if (objToInsertNext instanceof Character) {
                        curSB.append(((Character) objToInsertNext).charValue());
                    } else if (objToInsertNext instanceof Style) {
                        if (((Style) objToInsertNext).type == Style.TYPE_ICON) {
                            if (iconAs != null) {
                                curLine.addElement(objToInsertNext);
                                textLineW += iconAs.getWidthOfAction(((Style) objToInsertNext).iconID);
                            }
                        }
                    }
                    objToInsertNext = null;
                }
                content.addElement(curLine);
                bNewLine = false;
            }

            // This may add an empty string, for example after a trailing '\n'.
            if (i == str.length()) {
                curLine.addElement(curSB.toString()); // 结尾
                break;
            }
            char ch = str.charAt(i); // 标记
            int stStart = i, stEnd = 0; //标记开始和结束
            boolean bChar = false;
            if (ch == '\n') { // 是否是换行
                if (curSB.length() > 0)
                    curLine.addElement(curSB.toString());
                bNewLine = true; // 没排版结束
                i += 1;
            } else if (ch == Style.STYLE_BEGIN_CHAR) {
                // 末尾单独的'<'按普通字符处理
                char ch1 = i + 1 < str.length() ? str.charAt(i + 1) : 0;
                // Only '<' followed by 'c', 'i' or '/' is tried as a tag; otherwise '<' is an
                // ordinary character.
                int flagID = Style.getFlagID(ch1);
                if (flagID >= 0) { // 样式格式正确
                    Style sty = null; // 取样式
                    // The tag runs to the first '>' after the '<'.
                    int fendi = str.indexOf(Style.STYLE_END_CHAR, stStart);
                    if (fendi >= 0) {
                        String flagStr = str.substring(stStart + 1, fendi);
                        sty = Style.createStyle(flagStr);
                    }
                    // If there is no '>' or the tag is invalid, only the '<' is printed as a
                    // character; the following tag letters are then read as ordinary text.
                    if (sty == null) { // 样式错误不处理
                        bChar = true;
                    } else if (sty.type == Style.TYPE_END) { // 结束当前的样式
                        // Buffered text is flushed before each style change so that every String
                        // element is drawn in a single style.
                        if (curSB.length() > 0) {
                            curLine.addElement(curSB.toString());
                            textLineW += xFont.stringWidth(curSB.toString());
                            curSB = new StringBuffer();
                        }
                        // Extra end tags do not pop the base style; they only re-add it.
                        if (styleStack.size() > 1)
                        styleStack.pop();
                        curLine.addElement(styleStack.peek());
                        i = fendi + 1;
                    } else if (sty.type == Style.TYPE_COLOR) { // 增加一个样式
                        if (curSB.length() > 0) {
                            curLine.addElement(curSB.toString());
                            textLineW += xFont.stringWidth(curSB.toString());
                            curSB = new StringBuffer();
                        }
                        // push returns its argument, so the new style is both stacked and recorded
                        // in the line.
                        curLine.addElement(styleStack.push(sty));
                        stEnd = fendi;
                        i = stEnd + 1;
                    } else if (sty.type == Style.TYPE_ICON) {
                        if (iconAs != null) {
                            if (curSB.length() > 0) {
                                curLine.addElement(curSB.toString());
                                textLineW += xFont.stringWidth(curSB.toString());
                                curSB = new StringBuffer();
                            }
                            int iconW = iconAs.getWidthOfAction(sty.iconID);
                            int textW = textLineW + iconW; //可打印的+占用的
                            // An icon that would overflow is moved to the start of the next line.
                            if (bFormat && textW > width) {
                                bNewLine = true;
                                objToInsertNext = sty;
                            }
                            else{
                                curLine.addElement(sty);
                                textLineW += iconW;
                            }
                            
                        }
                        // The tag is consumed even when iconAs is null, so icons then vanish from
                        // the output.
                        i = fendi + 1;
                    }
                } else
                    bChar = true; // 样式格式错误不处理
            } else
                bChar = true; // 是普通的字

            if (bChar) { // 计算可拆入字符的情况
                // With width 100, 60 already used, 30 pending in curSB and a character 12 wide,
                // the total is 102 > 100, so a new line starts with that character.
                int textW = textLineW + xFont.stringWidth(curSB.toString()) + xFont.charWidth(ch); //可打印的+占用的
                if (bFormat && textW > width) {
                    if (curSB.length() > 0)
                        curLine.addElement(curSB.toString());
                    bNewLine = true;
                    // i still advances below; the carried character is placed on the next line and
                    // is never measured again, so a character wider than the limit still gets a
                    // line of its own.
                    objToInsertNext = new Character(ch);
                } else {
                    curSB.append(ch);
                    // The last character adds the final text here and stops, so the i == length
                    // pass is not reached.
                    if (i == str.length() - 1) {
                        curLine.addElement(curSB.toString()); // 结尾
                        break;
                    }
                }
                i++;
            } // if(ch!='\n' && ch!=Style.STYLE_BEGIN_CHAR)

        }
    }

    //清空内容
    public void clearContent() {
        if (content != null) {
            content.removeAllElements();
        }
    }


    //得到行数
    public int getLineNum() {
        if (content == null)
            return 0;
        return content.size();

    }

    //绘制一行
    public void drawLine(Graphics g, int lineID, int x, int y) {
        // Line IDs out of range draw nothing.
        if (lineID < 0 || lineID >= content.size())
            return;
        Vector<Object> curLine = content.elementAt(lineID); //获得本层元素
        drawLine(g, curLine, x, y);
    }

    //绘制一个行序列
    public void drawLine(Graphics g, Vector<Object> curLine, int x, int y){
        //当前这一层的样式 初始为默认的
        Style currentStyle = new Style();
        // The line's first element sets currentStyle, and each later colour Style replaces it.
        for (int j = 0; j < curLine.size(); j++) {
            Object ob = curLine.elementAt(j); //每个元素

            //==========如果是样式控制===========
            if (ob instanceof Style) {
                Style sty = (Style) ob; //转换为模板字符
                if (sty.type == Style.TYPE_COLOR) {
                    currentStyle = sty;
                } else if (sty.type == Style.TYPE_ICON) {
                    if (iconAs == null)
                        continue;
                    int actionID = sty.iconID;
                    // An ID beyond the available actions falls back to action 0, which is why
                    // iconAs must have an action with ID 0.
                    if (sty.iconID >= iconAs.actionNum)
                        actionID = 0;
                    // Animates the icon using Tool.countTimes and places it at y plus the font
                    // height.
                    iconAs.drawFrameCycle(g, actionID, Tool.countTimes, x, y + xFont.getHeight(), false);
                    Common.setUIClip(g);
                    // x advances by the width of sty.iconID, matching the width that formatText
                    // reserved for it.
                    int iconFrameW = iconAs.getWidthOfAction(sty.iconID);
                    x += iconFrameW;
                }
            }//if (ob instanceof Style)
            else
                 //==========如果是字符串===========
                if (ob instanceof String) {
                String str = (String) ob;
                xFont.drawString(g, str, x, y,
                        currentStyle.fontColor, currentStyle.backColor, currentStyle.fontType);
                x += xFont.stringWidth(str);
            }
        }
    }

    //获得宽度
    public int getWidth() {
        return width;
    }

    // 获得一行的宽度
    public int getLineWidth(Vector<Object> line) {
        // Sums string widths and icon widths; colour and end styles add nothing, so the result
        // matches how far drawLine advances x.
        int lineW = 0;
        for (int i = 0; i < line.size(); i++) {
            Object ob = line.elementAt(i); //每个元素
            //==========如果是样式控制===========
            if (ob instanceof Style) {
                Style sty = (Style) ob; //转换为模板字符
                if (sty.type == Style.TYPE_ICON) {
                  if (iconAs == null)
                      continue;
                  int iconFrameW = iconAs.getWidthOfAction(sty.iconID);
                  lineW += iconFrameW;
            }
            }//if (ob instanceof Style)
            else
                //==========如果是字符串===========  
            if (ob instanceof String) {
                String str = (String) ob;
                lineW += xFont.stringWidth(str);
            }
        }
        return lineW;
    }

    // 获得一行的宽度
    public int getLineWidth(int lineID) {
        // Returns 0 for a line ID out of range.
        if (lineID < 0 || lineID >= content.size()) return 0;
        Vector<Object> curLine = content.elementAt(lineID); //获得本层元素
        return (getLineWidth(curLine));
    }
}
