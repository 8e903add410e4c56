package com.tencent.mbox;

import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.ResponseInfo;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the client class of Tencent's MBox SDK (QQ community, score ranking and score
 * upload), which cannot be had. It is written only from how client/QQNetWork.java uses it, not
 * from the real SDK, and it connects to no network service:
 * - startMBox shows a small screen of its own that says it is the stand-in, and goes back to
 *   returnTo on either soft key;
 * - uploadUserData keeps the score in this object, for this run only;
 * - requestData(2005) answers the ranking (case 12) from the scores uploaded so far, best first.
 * Every answer reaches the InfoListener through notify, from a short-lived thread of its own.
 */
public class MBoxClient
{
	/**
	 * 请求积分榜：the request QQNetWork sends, and the case ID the answer carries.
	 */
	private static final int REQUEST_RANK = 2005;
	private static final int CASE_RANK = 12;

	/**
	 * 上传积分的应答
	 */
	private static final int CASE_UPLOAD = 3;

	/**
	 * At most this many rows go into a ranking answer (QQNetWork keeps 10).
	 */
	private static final int RANK_ROWS = 10;

	/**
	 * The stand-in knows no QQ account, so every uploaded score goes under this name.
	 */
	private static final String PLAYER_NAME = "玩家";

	/**
	 * Answers wait this long (ms), as a network would. QQNetWork.gotoRank clears its notified
	 * flag again right after requestData returns, so an answer that came at once would be lost.
	 */
	private static final int ANSWER_DELAY = 1000;

	private final Display display;
	private final Displayable returnTo;
	private final InfoListener listener;
	private final int width;
	private final int height;
	private final int lsk;
	private final int rsk;
	private final int productID;
	private final int cpID;

	/**
	 * Uploaded scores (Integer), best first; equal scores keep the order they came in.
	 */
	private final Vector scores = new Vector();

	/**
	 * @param midlet    the game's MIDlet (the stand-in needs nothing from it)
	 * @param display   the display the community screen is shown on
	 * @param returnTo  what the community screen goes back to
	 * @param listener  gets every answer through notify
	 * @param w         width of the area the community screen is laid out in
	 * @param h         height of that area
	 * @param lsk       key code of the left soft key
	 * @param rsk       key code of the right soft key
	 * @param productID product (game) ID, shown on the community screen
	 * @param cpID      CP ID, shown on the community screen
	 * @param extra     extra SDK parameter (the stand-in uses none)
	 */
	public MBoxClient(MIDlet midlet, Display display, Displayable returnTo, InfoListener listener,
					  int w, int h, int lsk, int rsk, int productID, int cpID, String extra)
	{
		this.display = display;
		this.returnTo = returnTo;
		this.listener = listener;
		this.width = w;
		this.height = h;
		this.lsk = lsk;
		this.rsk = rsk;
		this.productID = productID;
		this.cpID = cpID;
	}

	/**
	 * 启动社区：shows the stand-in's community screen at the given page. Either soft key goes
	 * back to returnTo.
	 */
	public void startMBox(int mode, int page)
	{
		display.setCurrent(new CommunityScreen(mode, page));
	}

	/**
	 * 请求数据：the ranking request (2005) is answered as case 12, "score|name|#|score|name…"
	 * with the best RANK_ROWS scores uploaded in this run, best first ("" when none was). Any
	 * other request is answered under its own case ID with code 1 (not supported).
	 */
	public void requestData(int caseID)
	{
		if (caseID == REQUEST_RANK)
		{
			answer(CASE_RANK, new ResponseInfo(0, rankText()));
		}
		else
		{
			answer(caseID, new ResponseInfo(1, "QQ社区 (stand-in) 不支持此请求：" + caseID));
		}
	}

	/**
	 * 上传积分：keeps the score under PLAYER_NAME at once, then answers case 3 with a text
	 * saying it succeeded and the place it took. The other parameters are taken as the SDK takes
	 * them and not used.
	 */
	public void uploadUserData(int score, String str1, int int1, int int2, String str2, String str3, String str4)
	{
		int place;
		synchronized (scores)
		{
			place = 0;
			while (place < scores.size() && ((Integer) scores.elementAt(place)).intValue() >= score)
			{
				place++;
			}
			scores.insertElementAt(new Integer(score), place);
		}
		answer(CASE_UPLOAD, new ResponseInfo(0, "积分上传成功！\n" + PLAYER_NAME + "：" + score + "分\n当前排名：第" + (place + 1) + "名"));
	}

	private String rankText()
	{
		StringBuffer sb = new StringBuffer();
		synchronized (scores)
		{
			for (int i = 0; i < scores.size() && i < RANK_ROWS; i++)
			{
				if (i > 0)
				{
					sb.append("|#|");
				}
				sb.append(scores.elementAt(i)).append('|').append(PLAYER_NAME);
			}
		}
		return sb.toString();
	}

	/**
	 * Hands the answer to the listener from a new thread, after ANSWER_DELAY.
	 */
	private void answer(final int caseID, final ResponseInfo info)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					Thread.sleep(ANSWER_DELAY);
				}
				catch (InterruptedException e)
				{
				}
				listener.notify(caseID, info);
			}
		}).start();
	}

	/**
	 * The stand-in's community screen: says what it is, the page asked for, and which keys go
	 * back.
	 */
	private class CommunityScreen extends Canvas
	{
		private final int mode;
		private final int page;

		CommunityScreen(int mode, int page)
		{
			this.mode = mode;
			this.page = page;
			setFullScreenMode(true);
		}

		protected void paint(Graphics g)
		{
			g.setClip(0, 0, getWidth(), getHeight());
			g.setColor(0x000000);
			g.fillRect(0, 0, getWidth(), getHeight());

			Font font = Font.getDefaultFont();
			g.setFont(font);
			int lineH = font.getHeight() + 4;
			int y = 10;
			g.setColor(0xffff00);
			g.drawString("QQ社区 (stand-in)", width >> 1, y, Graphics.TOP | Graphics.HCENTER);
			y += lineH * 2;
			g.setColor(0xffffff);
			g.drawString("页面：" + page + "  模式：" + mode, width >> 1, y, Graphics.TOP | Graphics.HCENTER);
			y += lineH;
			g.drawString("产品：" + productID + "  CP：" + cpID, width >> 1, y, Graphics.TOP | Graphics.HCENTER);
			y += lineH;
			g.drawString("替身，不连接任何网络服务", width >> 1, y, Graphics.TOP | Graphics.HCENTER);

			g.drawString("返回", 2, height - 2, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("返回", width - 2, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
		}

		protected void keyPressed(int keyCode)
		{
			if (keyCode == lsk || keyCode == rsk)
			{
				display.setCurrent(returnTo);
			}
		}
	}
}
