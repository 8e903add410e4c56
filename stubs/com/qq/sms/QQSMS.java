package com.qq.sms;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for Tencent's QQ SMS-billing SDK class com.qq.sms.QQSMS, which cannot be had. It is
 * written only from how client/Game.java calls it (initQQSms and getSms), not from the real SDK.
 *
 * It reads nothing from outside (no JAD properties, no network) and gives fixed, plain answers:
 * fee mode 0 (a price per SMS), no free code, "0" for the channel fields and the CP's QQ, and
 * for requestSMS a code prefix and a destination number that point at no real service. The
 * sending itself goes through com.zalsavel.common.SmsSender, which fails unless a test allows
 * it, so no purchase is ever paid for through this stand-in.
 */
public class QQSMS
{
	/**
	 * 计费方式：按条计费（每条短信一个价格）
	 */
	private static final int FEE_MODE_PER_SMS = 0;

	/**
	 * Placeholder destination number of this stand-in. "00000" is not a number any real
	 * billing service answers on; it only gives SmsSender a destination.
	 */
	private static final String DEST_NUMBER = "00000";

	/**
	 * The MIDlet is taken as the SDK takes it, but the stand-in reads nothing from it.
	 */
	public QQSMS(MIDlet midlet)
	{
	}

	/**
	 * 获取计费方式：always 0, the price-per-SMS mode, so Game uses requestSMS.
	 */
	public int getFeeMode()
	{
		return FEE_MODE_PER_SMS;
	}

	/**
	 * 获取上传的替换PID短信号码：null, the stand-in has no such number.
	 */
	public String[] getFreeCode()
	{
		return null;
	}

	/**
	 * 获取产品名称：a fixed token without spaces, because Game puts it into the
	 * space-separated SMS text.
	 */
	public String getTerm()
	{
		return "STANDIN";
	}

	/**
	 * 获取备通道信息1："0", no backup channel.
	 */
	public String getChannelFirst()
	{
		return "0";
	}

	/**
	 * 获取备通道信息2："0", no backup channel.
	 */
	public String getChannelSecond()
	{
		return "0";
	}

	/**
	 * 获取跨平台通道信息："0", no cross-platform channel.
	 */
	public String getInterChannel()
	{
		return "0";
	}

	/**
	 * 获取cp客服QQ："0", the stand-in has no customer-service number.
	 */
	public String getQQ()
	{
		return "0";
	}

	/**
	 * 按条计费：answers {codePrefix, destNumber} for one SMS of the given price (yuan).
	 * Both are placeholders of the stand-in: the prefix "FEE" plus the price, and DEST_NUMBER.
	 * Game appends the rest of the SMS text to the prefix.
	 */
	public String[] requestSMS(int pricePerSms)
	{
		return new String[] { "FEE" + pricePerSms, DEST_NUMBER };
	}

	/**
	 * DoFee计费：answers {fullCode, destNumber} for the fee point feeIndex of the CP cpID.
	 * Both are placeholders of the stand-in, in the same made-up form as requestSMS.
	 */
	public String[] getDoFeeCode(int feeIndex, int cpID)
	{
		return new String[] { "DOFEE " + cpID + " " + feeIndex, DEST_NUMBER };
	}
}
