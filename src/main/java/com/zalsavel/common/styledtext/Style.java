/*
 * Represents one markup tag of styled text, of three kinds: an end tag, a colour/font tag or an
 * icon tag. createStyle parses the tag text between '<' and '>' into a Style and returns null on
 * any error. toString and getText turn a Style back into tag text. isFlag and getFlagID look up
 * the letter that follows '<'. The static Default* values are shared by every no-argument
 * constructor call, so setDefault only affects styles created afterwards.
 */
package com.zalsavel.common.styledtext;

import com.zalsavel.common.XFont;

/** 样式文本中的样式部分的一个样式 */
public class Style {
    /**
     * One of the TYPE_* constants; getText and toString also use it as an index into STYLE_FLAGS,
     * whose order matches these constants.
     */
    public byte type;
    public static final byte      TYPE_END   = 0;
     public static final byte      TYPE_COLOR = 1;
     public static final byte      TYPE_ICON  = 2;
    public static final char[] STYLE_FLAGS = {'/','c','i'};
    public static final char STYLE_BEGIN_CHAR = '<';
    public static final char STYLE_END_CHAR = '>';
     public int fontColor; //0xffffff
     public int backColor; //0x000000
     public byte fontType;
    public int iconID;

    public static int DefaultFontColor = 0xffffff;
    public static int DefaultBackColor = 0x000000;
    public static byte DefaultFontType = 0;

    private static final String ERROR_SYNTAX = "syntax error: ";

    /** 空样式构造函数，类型为类型1 */
    public Style() {
        // Copies the current static defaults, so a later setDefault does not change this instance.
        type = TYPE_COLOR;
        fontColor = DefaultFontColor;
        backColor = DefaultBackColor;
        fontType = DefaultFontType;
    }

    /** 构造一个类型为类型1的样式 */
    public Style(int fontColor, int backColor, byte fontType) {
        type = TYPE_COLOR;
        this.fontColor = fontColor;
        this.backColor = backColor;
        this.fontType = fontType;
    }

    /** 构造一个类型为类型2的样式 */
    public Style(int iconID) {
        // The colour fields and fontType stay at zero here, not at the defaults.
        type = TYPE_ICON;
        this.iconID = iconID;
    }

    /** 设置样式默认属性 */
    public static void setDefault(int fontColor, int backColor, byte fontType) {
        DefaultFontColor = fontColor;
        DefaultBackColor = backColor;
        DefaultFontType = fontType;
    }

    /** 由一个字符串中的文本创建出一个样式
     * 输入字符串格式：<字' '符><=><数字,以，分隔 dddd('d'表示除','外的字符)>
     * 比如：<c=333333,ffffff,3>
     * @param text 由两个尖括号括起来的样式文本
     * @return 样式 */
    public static Style createStyle(String text) {
        try {
            Style style = new Style();
            int i;
            char c;
            // Lower-casing lets "C=FF00FF" parse the same as "c=ff00ff", and hex digits in either
            // case are accepted.
            text = text.toLowerCase();
            // An empty string throws here, inside the try, so it yields null.
            c = text.charAt(0);
            if (c == STYLE_FLAGS[0]) { // "/" (end)
                style.type = TYPE_END;
                // An end tag must be exactly "/c"; anything longer, such as "/c2", is rejected.
                if (text.length() != 2)
                    throw new Exception(ERROR_SYNTAX + text);
                if (text.charAt(1) != STYLE_FLAGS[1])
                    throw new Exception(ERROR_SYNTAX + text);
                return style;
            }
            if (c == STYLE_FLAGS[1]) { // "c" (颜色字体)
                style.type = TYPE_COLOR;
                i = text.indexOf('=');
                if (i < 0)
                    throw new Exception("syntax error: without '='");
                String cStr = text.substring(i + 1);
                String[] cStrs = XFont.getStringArray(cStr, ',');
                if (cStrs == null)
                    throw new Exception(ERROR_SYNTAX + text);
                // Accepts one to three comma-separated fields: font colour, back colour, font
                // type.
                if (cStrs.length == 0 || cStrs.length > 3)
                    throw new Exception(ERROR_SYNTAX + text);

                // Empty fields keep the defaults, so "c=,ff0000" gives the default font colour on
                // a back colour of 0xff0000. Colours are hex; the font type is decimal.
                if (cStrs[0].trim().length() > 0)
                    style.fontColor = Integer.parseInt(cStrs[0].trim(), 16); // 转换为16进制的整数
                if (cStrs.length > 1 && cStrs[1].trim().length() > 0)
                    style.backColor = Integer.parseInt(cStrs[1].trim(), 16);
                if (cStrs.length > 2 && cStrs[2].trim().length() > 0)
                    style.fontType = Byte.parseByte(cStrs[2].trim());
                return style;
            }
            if (c == STYLE_FLAGS[2]) { // "i" (图标)
                style.type = TYPE_ICON;
                i = text.indexOf('=');
                if (i < 0)
                    throw new Exception("syntax error: without '='");
                String cStr = text.substring(i + 1);
                // The icon ID is decimal and keeps 0 when the field is empty.
                if (cStr.trim().length() > 0)
                    style.iconID = Integer.parseInt(cStr);
                return style;
            }
        } catch (Exception err) {
            // Parse errors are printed rather than thrown. This path and a first letter that is
            // not a flag both end in null, which callers treat as "not a tag".
            err.printStackTrace();
        }
        return null;

    }

    /** 判断指定的char是否是一个样式标记字母
      * 样式标记字母为c 或 / 或 i
     * @param c 指定的char
     * @return boolean 指定的char为样式标记字母则返回true;反之，返回false */
    public static boolean isFlag(char c) {
        int i;
        // The index of each letter equals its TYPE_* constant, so getFlagID('i') returns 2, which
        // is TYPE_ICON.
        for (i = 0; i < STYLE_FLAGS.length; i++)
            if (c == STYLE_FLAGS[i])
                return true;
        return false;
    }

    /** 得到可以代表一个字符的序号(对字符标记字母而言) */
    public static int getFlagID(char c) {
        int i;
        for (i = 0; i < STYLE_FLAGS.length; i++)
            if (c == STYLE_FLAGS[i])
                return i;
        return -1;
    }

    /** 把一个样式和一个文本生成为一段样式文本 */
    public static String getText(Style style, String str) {
        // For a colour style, font 0x333333, back 0xffffff, type 3 and str "hi", the result is
        // "<c=333333,ffffff,3>hi</c>".
        StringBuffer strB = new StringBuffer();
        strB.append(STYLE_BEGIN_CHAR);
        strB.append(STYLE_FLAGS[style.type]);
        strB.append('=');
        if (style.type == TYPE_COLOR) {
            strB.append(Integer.toHexString(style.fontColor));
            strB.append(',');
            strB.append(Integer.toHexString(style.backColor));
            strB.append(',');
            strB.append(style.fontType);
        }
        else if (style.type == TYPE_ICON)
            strB.append(style.iconID);
        strB.append(STYLE_END_CHAR);

        // Only colour tags enclose the text and close it with "</c>"; for an icon the result is
        // just "<i=ID>" and str is not added.
        if (style.type == TYPE_COLOR) {
            strB.append(str);
            strB.append(Style.STYLE_BEGIN_CHAR);
            strB.append(Style.STYLE_FLAGS[TYPE_END]);
            strB.append(Style.STYLE_FLAGS[TYPE_COLOR]);
            strB.append(Style.STYLE_END_CHAR);
        }
        return strB.toString();
    }

    /**
     * Produces tag text that createStyle parses back once the angle brackets are removed.
     * toHexString drops leading zeros, and 0x00ff00 becomes "ff00", which parses to the same
     * value.
     */
    public String toString() {
        StringBuffer strB = new StringBuffer();
        strB.append(STYLE_BEGIN_CHAR);
        strB.append(STYLE_FLAGS[type]);
        // An end style is always written as "</c>".
        if (type == TYPE_END)
            strB.append(Style.STYLE_FLAGS[TYPE_COLOR]);
        else if (type == TYPE_COLOR) {
            strB.append('=');
            strB.append(Integer.toHexString(fontColor));
            strB.append(',');
            strB.append(Integer.toHexString(backColor));
            strB.append(',');
            strB.append(fontType);
        }
        else if (type == TYPE_ICON) {
            strB.append('=');
            strB.append(iconID);
        }
        strB.append(STYLE_END_CHAR);
        return strB.toString();
    }
}
