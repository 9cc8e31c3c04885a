/*
 * Stand-in for the Easemob chat SDK (not the real one): a text message with string attributes.
 */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
	public enum Type {
		TXT
	}

	private static long lastId;
	private final String msgId;
	private final long msgTime;
	private final Type type;
	private final String from, to, text;
	private final Map<String, String> attributes = new HashMap<String, String>();

	public EMMessage(Type type, String from, String to, String text) {
		synchronized (EMMessage.class) {
			msgId = String.valueOf(++lastId);
		}
		this.msgTime = System.currentTimeMillis();
		this.type = type;
		this.from = from;
		this.to = to;
		this.text = text;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public Type getType() {
		return type;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public String getStringAttribute(String key) {
		// A missing key gives null in this stub, unlike the Easemob SDK, which throws
		// EaseMobException.
		return attributes.get(key);
	}
}
