/*
 * Stand-in for the Easemob chat SDK (not the real one): the chat server and client in one, in
 * memory. It keeps the chat accounts, who is logged in on this device, every user's conversations,
 * and delivers a sent text message to the peer's conversation at once.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	public interface MessageListener {
		void onMessage(EMMessage message);
	}

	private static final EMChatManager instance = new EMChatManager();
	/** user name -> password */
	private final Map<String, String> accounts = new HashMap<String, String>();
	/** user name -> (peer -> conversation) */
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	private String currentUser;
	private boolean appInited;
	private MessageListener listener;

	public static EMChatManager getInstance() {
		return instance;
	}

	public synchronized void createAccountOnServer(String userName, String password) {
		accounts.put(userName, password);
	}

	public synchronized void changePasswordOnServer(String userName, String password) {
		if (accounts.containsKey(userName)) {
			accounts.put(userName, password);
		}
	}

	public void login(String userName, String password, EMCallBack callBack) {
		// Checks the password and calls back on the caller's thread before login returns, unlike
		// the Easemob SDK, whose login works in the background and calls back later.
		synchronized (this) {
			if (password == null || !password.equals(accounts.get(userName))) {
				callBack.onError(-1005, "用户名或密码错误");
				return;
			}
			currentUser = userName;
		}
		callBack.onSuccess();
	}

	public void logout(EMCallBack callBack) {
		synchronized (this) {
			currentUser = null;
		}
		if (callBack != null) {
			callBack.onSuccess();
		}
	}

	public synchronized boolean isLoggedIn() {
		return currentUser != null;
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public synchronized void loadAllConversations() {
		for (EMConversation conversation : conversationsOf(currentUser).values()) {
			conversation.loadLatest();
		}
	}

	/** the logged-in user's conversations that hold messages */
	public synchronized List<EMConversation> getAllConversations() {
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation conversation : conversationsOf(currentUser).values()) {
			if (conversation.getLastMessage() != null) {
				list.add(conversation);
			}
		}
		return list;
	}

	/** the logged-in user's conversation with userName, made when there is none */
	public synchronized EMConversation getConversation(String userName) {
		return conversationOf(currentUser, userName);
	}

	private Map<String, EMConversation> conversationsOf(String user) {
		Map<String, EMConversation> map = conversations.get(user);
		if (map == null) {
			map = new HashMap<String, EMConversation>();
			conversations.put(user, map);
		}
		return map;
	}

	private EMConversation conversationOf(String user, String peer) {
		EMConversation conversation = conversationsOf(user).get(peer);
		if (conversation == null) {
			conversation = new EMConversation(peer);
			conversationsOf(user).put(peer, conversation);
		}
		return conversation;
	}

	/** sends a message from its sender, who must be the logged-in user or any account */
	public void sendMessage(EMMessage message, EMCallBack callBack) {
		MessageListener notify = null;
		// Stores the message in both conversations and calls back before returning, unlike the
		// Easemob SDK, which sends over the network in the background.
		synchronized (this) {
			if (!accounts.containsKey(message.getFrom())) {
				callBack.onError(-1, "未登录");
				return;
			}
			conversationOf(message.getFrom(), message.getTo()).addMessage(message, false);
			conversationOf(message.getTo(), message.getFrom()).addMessage(message, true);
			if (message.getTo().equals(currentUser) && appInited) {
				notify = listener;
			}
		}
		if (notify != null) {
			notify.onMessage(message);
		}
		callBack.onSuccess();
	}

	/** the app's UI is ready: new messages for the logged-in user go to the listener */
	public synchronized void setAppInited() {
		appInited = true;
	}

	public synchronized void setMessageListener(MessageListener listener) {
		this.listener = listener;
	}
}
