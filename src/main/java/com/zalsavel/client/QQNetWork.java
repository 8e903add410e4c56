/*
 * Connects the game to a QQ community client for a score leaderboard and score upload. Requests go
 * out through MBoxClient, and the client's notify callback sets bRequestNotified and stores the
 * reply text, which the draw methods poll each frame. Two screens share the width, height and
 * bClosed fields: gotoRank with rankHandleKey and drawRank shows the ranking, while
 * gotoUploadScore with uploadScoreHandleKey and drawUploadScore asks to upload a score and then
 * shows the reply. The caller watches bClosed to know when to leave either screen.
 */
package com.zalsavel.client;

import com.zalsavel.common.Common;
import com.zalsavel.common.ScrollStyledText;
import com.zalsavel.common.XFont;
import com.tencent.mbox.MBoxClient;
import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.OppUserInfo;
import com.tencent.mbox.cp.PlayerInfo;
import com.tencent.mbox.cp.ResponseInfo;
import com.tencent.mbox.cp.UserInfo;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class QQNetWork implements InfoListener
{
	/**
	 * Cleared when a request is sent and set by notify, whatever its code; the draw methods show a
	 * waiting state until then.
	 */
	public boolean	bRequestNotified;
	public boolean	bClosed;

	public ScrollStyledText infoST;

	public int score;
	public boolean	bScoreUploaded;

	public MBoxClient qqBox;

	public int width;
	public int height;

	/**
	 * Cap on rows parsed and drawn; extra records in a reply are ignored.
	 */
	public static final int	RANK_NUM = 10;
	public String[] rankScores = new String[RANK_NUM];
	public String[] rankNames = new String[RANK_NUM];
	public String[] infoStrs;

	public UserInfo userInfo;
	public OppUserInfo oppUserInfo;
	public PlayerInfo[] playerInfos;

	public QQNetWork(MIDlet midlet, Display display, Displayable currentDisplay, int productID, int cpID)
	{
		qqBox = new MBoxClient(midlet, display, currentDisplay, this, Common.uiWidth, Common.uiHeight, -6, -7, productID, cpID, "");
	}

	/**
	 * Case 12 is parsed as ranking data and also wrapped to lines; case 3 is only wrapped, with a
	 * wider margin. A nonzero code leaves infoStrs unchanged, and any other caseID only marks the
	 * reply as received.
	 */
	public void notify(int caseID, ResponseInfo info)
	{
		bRequestNotified = true;
		int code = info.getCode();
		String message = info.getMessage();
		//检查响应是否成功
		if (caseID == 12)
		{
			if (code == 0)
			{
				if (message == null)
				{
					infoStrs = null;
				}
				else
				{
					parseRankData(message);
					infoStrs = Common.sysFont.getStringArray(message, Common.uiWidth  - 20);
				}
			}
		}
		else if (caseID == 3)
		{
			if (code == 0)
			{
				if (message == null)
				{
					infoStrs = null;
				}
				else
				{
					infoStrs = Common.sysFont.getStringArray(message, Common.uiWidth  - 40);
				}
			}
		}
	}

	/**
	 * Records are split on "|#|" and each record on '|', giving score then name, so every record
	 * needs at least two fields. If the split yields null both arrays become null, which drawRank
	 * shows as no data.
	 */
	public void parseRankData(String data_)
	{
		if (data_ == null)
		{
			return;
		}

		String[] ranks = XFont.getStringArray(data_, "|#|");
		if (ranks == null)
		{
			rankScores = null;
			rankNames = null;
			return;
		}

		rankScores = new String[RANK_NUM];
		rankNames = new String[RANK_NUM];
		String[] data = null;
		for (int i = 0;
							   i < RANK_NUM && i < ranks.length;
							   i++)
		{
			data = XFont.getStringArray(ranks[i], '|');
			rankScores[i] = data[0];
			rankNames[i] = data[1];
		}
	}

	/**
	 * 启动积分墙
	 * @param page 指定积分墙开始的页面
	 */
	public void startMBox(int page)
	{
		qqBox.startMBox(1, page);
	}

	public void requestData(int caseID)
	{
		bRequestNotified = false;
		qqBox.requestData(caseID);
	}

	/**
	 * Resets the flags after the request, so the screen shows the waiting text until notify runs.
	 */
	public void gotoRank(int w, int h)
	{
		width = w;
		height = h;
		requestData(2005);

		bRequestNotified = false;
		bClosed = false;
	}

	/**
	 * Key code 10 closes the screen; key code 9 opens the community client at page 10.
	 */
	public void rankHandleKey()
	{
		if (Common.isKeyPressed(10, true))
		{
			bClosed = true;
		}
		else if (Common.isKeyPressed(9, true))
		{
			startMBox(10);
		}
	}

	public void drawRank(Graphics g, int x, int y)
	{
		g.setClip(x, y, width, height);

		String str = "QQ社区";
		Common.sysFont.drawString(g, str, x, y + height - Common.sysFont.getHeight(), 0xffffff, 0, (byte) 1);
		str = "返回";
		Common.sysFont.drawString(g, str, x + width - Common.sysFont.stringWidth(str), y + height - Common.sysFont.getHeight(), 0xffffff, 0, (byte) 1);

		// Both bottom labels are drawn first so they show in every state, including waiting and no
		// data.
		if (!bRequestNotified)
		{
			str = "正在读取，请稍候";
			Common.sysFont.drawString(g, str, x + (width - Common.sysFont.stringWidth(str)) >> 1, y + (height - Common.sysFont.getHeight()) >> 1, 0xff, 0xffffff, (byte) 1);
			return;
		}

		if (rankScores == null || rankNames == null)
		{
			str = "没有相关数据，请返回";
			Common.sysFont.drawString(g, str, x + (width - Common.sysFont.stringWidth(str)) >> 1, y + (height - Common.sysFont.getHeight()) >> 1, 0xff, 0xffffff, (byte) 1);
			return;
		}

		str = "积分榜单";
		Common.sysFont.drawString(g, str, x + (width - Common.sysFont.stringWidth(str)) >> 1, y, 0xffff00, 0xffffffff, (byte) 1);

		String str1 = "排名";
		String str2 = "积分";
		String str3 = "昵称";
		int rowY = y + Common.sysFont.getHeight() + 5;
		int rankX, scoreX, nameX;
		rankX = x ;
		// Column positions come from the header widths: scores start 15 pixels after the rank
		// header and names after twice the score header width.
		scoreX = rankX + Common.sysFont.stringWidth(str1) + 15;
		nameX = scoreX + Common.sysFont.stringWidth(str2) * 2;
		Common.sysFont.drawString(g, str1, rankX, rowY, 0xff, 0xffffff, (byte) 1);
		Common.sysFont.drawString(g, str2, scoreX, rowY, 0xff, 0xffffff, (byte) 1);
		Common.sysFont.drawString(g, str3, nameX, rowY, 0xff, 0xffffff, (byte) 1);

		rowY += Common.sysFont.getHeight() + 5;

		// Rows stop at the first empty slot, so a reply with fewer than RANK_NUM records draws
		// only those rows.
		for (int i = 0;
			 i < RANK_NUM && rankScores[i] != null && rankNames[i] != null;
			 i++)
		{
			Common.sysFont.drawString(g, String.valueOf(i + 1), rankX, rowY, 0xffffff, 0, (byte) 1);
			Common.sysFont.drawString(g, rankScores[i], scoreX, rowY, 0xffffff, 0, (byte) 1);
			Common.sysFont.drawString(g, rankNames[i], nameX, rowY, 0xffffff, 0, (byte) 1);
			rowY += Common.sysFont.getHeight();
		}
	}

	/**
	 * A fixed prompt is appended to the tip, and the scroll height leaves room for one text row
	 * plus 5 pixels for the bottom labels.
	 */
	public void gotoUploadScore(int score, String tip, int w, int h)
	{
		this.score = score;
		tip += "\n您可以免费上传QQ游戏积分（不含通话费），参与排名。与本游戏的其他玩家和QQ好友进行挑战，还有机会赢得游戏奖励！进入游戏论坛查看更多详细PK战况！";

		this.width = w;
		this.height = h;

		infoST = new ScrollStyledText(tip, width, Common.sysFont, null, (byte) 1);
		infoST.setScrollParam( height - Common.sysFont.getHeight() - 5, Common.sysFont.getHeight(), 2);

		bScoreUploaded = false;
		bRequestNotified = false;
		bClosed = false;
	}

	/**
	 * The flag is set before the upload, so the screen switches to reply mode straight away and
	 * the next confirm key opens the community client instead of uploading again.
	 */
	public void uploadScore()
	{
		bScoreUploaded = true;
		qqBox.uploadUserData(score, "", 0, 0, "", "", "1:富甲天下");
	}

	public void uploadScoreHandleKey()
	{
		if (Common.isKeyPressed(10, true))
		{
			bClosed = true;
		}
		else if (Common.isKeyPressed(9, true))
		{
			if (bScoreUploaded)
			{
				startMBox(10);
			}
			else
			{
				uploadScore();
			}
		}
	}

	/**
	 * Before upload the tip scrolls one step per draw call; after upload the reply lines are
	 * centred once received, otherwise a return prompt is shown.
	 */
	public void drawUploadScore(Graphics g, int x, int y)
	{
		if (bScoreUploaded)
		{
			if (bRequestNotified && infoStrs != null)
			{
				int topY = y + (height - Common.sysFont.getHeight() * infoStrs.length) >> 1;
				for(int i = 0;
								i < infoStrs.length; i++)
				{
				    Common.sysFont.drawString(g, infoStrs[i], x + (width - Common.sysFont.stringWidth(infoStrs[i])) >> 1,
											 topY + Common.sysFont.getHeight() * i,
											 0xffffff, 0, (byte) 1);
				}
			}
			else
			{
				String str = "是否返回游戏？";
				Common.sysFont.drawString(g, str, x + (width - Common.sysFont.stringWidth(str)) >> 1, y + (height - Common.sysFont.getHeight()) >> 1, 0xffffff, 0, (byte) 1);
			}

			Common.setUIClip(g);
			String str = "QQ社区";
			Common.sysFont.drawString(g, str, x, y + height - Common.sysFont.getHeight(), 0xffffff, 0, (byte) 1);
			str = "返回";
			Common.sysFont.drawString(g, str, x + ((width - Common.sysFont.stringWidth(str))), y + height - Common.sysFont.getHeight(), 0xffffff, 0, (byte) 1);
		}
		else
		{
			if (infoST != null)
			{
				infoST.draw(g, x, y );
				infoST.cycle();
			}

			// The clip is reset so the bottom labels are not cut off by clipping left by the
			// scrolling text.
			Common.setUIClip(g);
			String str = "免费上传";
			Common.sysFont.drawString(g, str, x, y + height - Common.sysFont.getHeight(), 0xffffff, 0, (byte) 1);
			str = "取消";
			Common.sysFont.drawString(g, str, x + ((width - Common.sysFont.stringWidth(str))), y + height - Common.sysFont.getHeight(), 0xffffff, 0, (byte) 1);
		}
	}
}
