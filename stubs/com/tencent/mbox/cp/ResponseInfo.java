package com.tencent.mbox.cp;

/**
 * Stand-in for the answer type of Tencent's MBox SDK (QQ community and score ranking), which
 * cannot be had. Written only from how client/QQNetWork.java reads it: a result code and a
 * message. The constructor is what the stand-in MBoxClient uses to build its answers.
 */
public class ResponseInfo
{
	private final int code;
	private final String message;

	public ResponseInfo(int code, String message)
	{
		this.code = code;
		this.message = message;
	}

	/**
	 * @return 0 when the request succeeded, anything else when it failed
	 */
	public int getCode()
	{
		return code;
	}

	/**
	 * @return the payload (ranking rows, or the upload result text); may be null
	 */
	public String getMessage()
	{
		return message;
	}
}
