package javax.wireless.messaging;

/**
 * Stand-in for the JSR-120 (Wireless Messaging API) interface javax.wireless.messaging.TextMessage,
 * a message whose payload is text. Only the members the project needs are declared, with the
 * JSR-120 signatures.
 */
public interface TextMessage extends Message {
	String getPayloadText();

	void setPayloadText(String data);
}
