package javax.wireless.messaging;

import java.util.Date;

/**
 * Stand-in for the JSR-120 (Wireless Messaging API) interface javax.wireless.messaging.Message,
 * which no package registry serves and the MicroEmulator jars lack. Only the members the project
 * needs are declared, with the JSR-120 signatures.
 */
public interface Message {
	/** The address ("sms://+number[:port]") the message goes to or came from. */
	String getAddress();

	void setAddress(String addr);

	/** When the message was sent, or null if it has not been. */
	Date getTimestamp();
}
