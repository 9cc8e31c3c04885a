/*
 * Stand-in for the Easemob chat SDK (not the real one): one user's conversation with a peer,
 * kept in memory. Only the latest messages are loaded at first; older ones load page by page.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	static final int PAGE = 20;
	private final String userName;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int loaded;
	private int unread;
	private String extField;

	EMConversation(String userName) {
		this.userName = userName;
	}

	/** the peer's user name */
	public String getUserName() {
		return userName;
	}

	public String getExtField() {
		return extField;
	}

	public void setExtField(String extField) {
		this.extField = extField;
	}

	synchronized void addMessage(EMMessage message, boolean isUnread) {
		messages.add(message);
		loaded++;
		if (isUnread) {
			unread++;
		}
	}

	/** as after a restart: only the latest page is loaded */
	synchronized void loadLatest() {
		loaded = Math.min(PAGE, messages.size());
	}

	/** the loaded messages, oldest first */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages.subList(messages.size() - Math.min(loaded, messages.size()),
				messages.size()));
	}

	public synchronized int getAllMsgCount() {
		return messages.size();
	}

	/** loads up to size messages older than the one with startMsgId and returns them */
	public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int size) {
		int start = 0;
		// Searches the in-memory list, unlike the Easemob SDK, which reads older messages from its
		// local database.
		while (start < messages.size() && !messages.get(start).getMsgId().equals(startMsgId)) {
			start++;
		}
		List<EMMessage> older = new ArrayList<EMMessage>(messages.subList(Math.max(0, start - size), start));
		loaded = Math.max(loaded, messages.size() - start + older.size());
		return older;
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getUnreadMsgCount() {
		return unread;
	}

	public synchronized void resetUnreadMsgCount() {
		unread = 0;
	}
}
