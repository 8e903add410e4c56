package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Stand-in for the phone's SMS service (the "sms" protocol of JSR-120), which MicroEmulator 2.0.4
 * does not have. MicroEmulator's Connector (org.microemu.microedition.io.ConnectorImpl) opens a URL
 * "scheme:..." by loading the class org.microemu.cldc.&lt;scheme&gt;.Connection, making one with
 * its no-argument constructor and calling openConnection(url, mode, timeouts) on it
 * (ConnectionImplementation), so this class is what Connector.open("sms://...") reaches. Connector
 * loads it with its own class loader, and MicroEmulator takes no javax.* class from a MIDlet's
 * jar, so this class and javax.wireless.messaging must be on MicroEmulator's own classpath.
 *
 * No message leaves the machine. send() fails with an IOException, as when the operator's billing
 * answers "unpaid", unless a test allowed delivery with setDeliveryAllowed(true); delivered
 * messages are recorded for the test to read. Only tests call the static methods.
 */
public class Connection implements ConnectionImplementation, MessageConnection {
	private static boolean deliveryAllowed;
	private static Vector sent = new Vector();

	private String url;
	private boolean closed;

	public Connection() {
	}

	private Connection(String url) {
		this.url = url;
	}

	/** Test switch: true lets send() deliver, false (the start) makes it fail. */
	public static synchronized void setDeliveryAllowed(boolean allowed) {
		deliveryAllowed = allowed;
	}

	/** Test reading: how many messages were delivered. */
	public static synchronized int getSentCount() {
		return sent.size();
	}

	/** Test reading: the i-th delivered message, oldest first. */
	public static synchronized TextMessage getSentMessage(int i) {
		return (TextMessage) sent.elementAt(i);
	}

	/** Test reset: forgets the delivered messages and disallows delivery again. */
	public static synchronized void reset() {
		sent.removeAllElements();
		deliveryAllowed = false;
	}

	private static synchronized boolean deliver(TextMessage msg) {
		if (!deliveryAllowed) {
			return false;
		}
		sent.addElement(msg);
		return true;
	}

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
			throws IOException {
		if (name == null || !name.startsWith("sms://")) {
			throw new IllegalArgumentException("Not an sms URL: " + name);
		}
		return new Connection(name);
	}

	public Message newMessage(String type) {
		// A client connection ("sms://number") addresses its messages to that number.
		String address = url.startsWith("sms://:") ? null : url;
		return newMessage(type, address);
	}

	public Message newMessage(String type, String address) {
		// JSR-120 also creates binary messages, but here every type except "text", "binary"
		// included, throws IllegalArgumentException.
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("Only text messages: " + type);
		}
		return new SmsText(address);
	}

	public void send(Message msg) throws IOException {
		if (closed) {
			throw new IOException("Connection closed");
		}
		if (!(msg instanceof SmsText)) {
			throw new IllegalArgumentException("Not a message of this connection");
		}
		SmsText text = (SmsText) msg;
		if (text.address == null) {
			throw new IllegalArgumentException("No address");
		}
		if (!deliver(text)) {
			throw new IOException("SMS not delivered: billing answers unpaid");
		}
		text.timestamp = new Date();
	}

	public void close() throws IOException {
		closed = true;
	}

	private static class SmsText implements TextMessage {
		String address;
		String payload;
		Date timestamp;

		SmsText(String address) {
			this.address = address;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String addr) {
			address = addr;
		}

		public Date getTimestamp() {
			return timestamp;
		}

		public String getPayloadText() {
			return payload;
		}

		public void setPayloadText(String data) {
			payload = data;
		}
	}
}
