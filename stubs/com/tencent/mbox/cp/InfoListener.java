package com.tencent.mbox.cp;

/**
 * Stand-in for the listener interface of Tencent's MBox SDK (QQ community and score ranking),
 * which cannot be had. Written only from how client/QQNetWork.java implements it.
 *
 * MBoxClient answers every request through notify, from its own thread.
 */
public interface InfoListener
{
	/**
	 * @param caseID what the answer is for: 12 a ranking, 3 a score upload
	 * @param info   the result code (0 = ok) and the message
	 */
	void notify(int caseID, ResponseInfo info);
}
