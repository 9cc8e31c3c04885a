/*
 * One shared wrapper over the Easemob chat manager, covering login, alerts for new messages,
 * history paging and sending. Every conversation call finds its conversation by the other user's
 * name. The head image and nickname travel two ways. sendMsg attaches the sender's as message
 * attributes and stores the receiver's in the conversation's ext field.
 * loadConversationsWithRecentChat fills a missing ext field from the other side's last message, so
 * the chat list can show the other party either way.
 */
package com.telvivo.brw.other.huanxin;

import android.content.Context;
import android.os.Handler;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.telvivo.brw.activity.MainActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 环信聊天:登录,会话,消息。聊天账号为手机号,密码与应用相同
 */
public class HXSDKHelper {
	/**
	 * Created eagerly at class load, so getInstance never returns null.
	 */
	private static HXSDKHelper instance = new HXSDKHelper();

	public static HXSDKHelper getInstance() {
		return instance;
	}

	public void doLogin(String userName, String password, EMCallBack callBack) {
		EMChatManager.getInstance().login(userName, password, callBack);
	}

	public void doLoginOut(EMCallBack callBack) {
		EMChatManager.getInstance().logout(callBack);
	}

	public boolean isLogined() {
		return EMChatManager.getInstance().isLoggedIn();
	}

	/**
	 * 收到新消息时显示首页的消息提示
	 */
	public void registReceiver(Context context) {
		// Bound to the main looper, so the badge update below always runs on the UI thread,
		// whichever thread delivers the message.
		final Handler handler = new Handler(context.getMainLooper());
		EMChatManager.getInstance().setMessageListener(new EMChatManager.MessageListener() {
			@Override
			public void onMessage(EMMessage message) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						MainActivity.setMsgToastVisiable();
					}
				});
			}
		});
	}

	public void setAppInit() {
		EMChatManager.getInstance().setAppInited();
	}

	public List<EMMessage> getAllMsgList(String userName) {
		return EMChatManager.getInstance().getConversation(userName).getAllMessages();
	}

	public int getAllMsgCount(String userName) {
		return EMChatManager.getInstance().getConversation(userName).getAllMsgCount();
	}

	/**
	 * 加载startMsgId之前的size条消息
	 */
	public List<EMMessage> getMsgList(String userName, String startMsgId, int size) {
		return EMChatManager.getInstance().getConversation(userName).loadMoreMsgFromDB(startMsgId, size);
	}

	public void clearUnReadMsgCount(String userName) {
		EMChatManager.getInstance().getConversation(userName).resetUnreadMsgCount();
	}

	/**
	 * 发送消息:消息带上自己的头像和昵称,会话的扩展字段记下对方的头像和昵称
	 */
	public void sendMsg(String toUser, String content, String fromHeadUrl, String fromNickName,
			String toHeadUrl, String toNickName, EMMessage.Type type, EMCallBack callBack)
			throws JSONException {
		EMMessage message = new EMMessage(type, EMChatManager.getInstance().getCurrentUser(), toUser, content);
		message.setAttribute("headurl", fromHeadUrl);
		message.setAttribute("username", fromNickName);
		// Set before sending, so the conversation already carries the receiver's image and name
		// when the list is next loaded; any earlier ext value is overwritten.
		EMChatManager.getInstance().getConversation(toUser).setExtField(
				new JSONObject().put("headurl", toHeadUrl).put("username", toNickName).toString());
		EMChatManager.getInstance().sendMessage(message, callBack);
	}

	/**
	 * 有消息的会话,最近聊过的在前;对方发起的会话从其消息中取头像和昵称
	 */
	public List<EMConversation> loadConversationsWithRecentChat() {
		List<EMConversation> list = EMChatManager.getInstance().getAllConversations();
		for (EMConversation conversation : list) {
			EMMessage last = conversation.getLastMessage();
			// Fills only conversations that have no ext field and whose last message came from the
			// other user, because only then do that message's attributes describe the other user.
			if (conversation.getExtField() == null && last.getFrom().equals(conversation.getUserName())) {
				try {
					conversation.setExtField(new JSONObject().put("headurl", last.getStringAttribute("headurl"))
							.put("username", last.getStringAttribute("username")).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		Collections.sort(list, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation lhs, EMConversation rhs) {
				// rhs is compared with lhs, so newer times sort first: last messages at 200 and
				// 100 put the conversation at 200 ahead.
				return Long.valueOf(rhs.getLastMessage().getMsgTime()).compareTo(lhs.getLastMessage().getMsgTime());
			}
		});
		return list;
	}
}
