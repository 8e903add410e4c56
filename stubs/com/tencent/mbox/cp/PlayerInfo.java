package com.tencent.mbox.cp;

/**
 * Stand-in for the type PlayerInfo of Tencent's MBox SDK (QQ community and score ranking), which
 * cannot be had. client/QQNetWork.java only declares fields of this type and uses no member, so
 * the stand-in is an empty class.
 */
public class PlayerInfo
{
}
