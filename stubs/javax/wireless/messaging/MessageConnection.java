package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for the JSR-120 (Wireless Messaging API) interface
 * javax.wireless.messaging.MessageConnection, the connection that Connector.open("sms://...")
 * returns. Only the members the project needs are declared, with the JSR-120 signatures (receiving
 * and message listeners are left out).
 */
public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";
	String BINARY_MESSAGE = "binary";

	/** A new message of the type; a client connection gives it the connection's address. */
	Message newMessage(String type);

	Message newMessage(String type, String address);

	/**
	 * JSR-120 also declares numberOfSegments(Message) on this interface, and this stub leaves it
	 * out.
	 */
	void send(Message msg) throws IOException, InterruptedIOException;
}
