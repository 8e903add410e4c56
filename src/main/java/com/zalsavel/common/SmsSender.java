package com.zalsavel.common;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a text SMS through the Wireless Messaging API (JSR-120).
 */
public class SmsSender {
	/**
	 * Sends text to destNumber ("sms://" is added when missing), to the given port unless port is
	 * null or empty. True only when the message was sent; any failure is printed and gives false.
	 */
	public static boolean sendSMS(String destNumber, String port, String text) {
		if (destNumber == null || text == null) {
			return false;
		}
		String url = destNumber.startsWith("sms://") ? destNumber : "sms://" + destNumber;
		if (port != null && port.length() > 0) {
			url = url + ":" + port;
		}
		MessageConnection conn = null;
		try {
			conn = (MessageConnection) Connector.open(url);
			// The message is addressed to the same URL that opened the connection.
			TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE, url);
			msg.setPayloadText(text);
			conn.send(msg);
			return true;
		} catch (Throwable e) {
			// 发送失败（未付费、无权限或手机不支持短信）
			System.out.println("SMS to " + url + " failed: " + e);
			// Catching Throwable also turns a SecurityException, a ClassCastException from a
			// non-message connection, and a missing-class error on phones without the API into
			// false.
			return false;
		} finally {
			// Runs after the return value has been decided, so a failing close cannot change the
			// result.
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
