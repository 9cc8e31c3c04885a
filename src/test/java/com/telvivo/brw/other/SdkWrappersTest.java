/*
 * Checks the HXSDKHelper wrapper over the chat SDK and the AliPayUtil wrapper over the payment
 * SDK. The chat tests register accounts, log in, send and read messages through the helper, and
 * log out at the end so the next test starts with no session. Every chat callback writes into
 * said, so its contents record each call's outcome in order. The payment test pays an order from a
 * bare activity and expects the error path.
 */
package com.telvivo.brw.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.telvivo.brw.AppTest;
import com.telvivo.brw.other.alipay.AliPayUtil;
import com.telvivo.brw.other.alipay.PayResult;
import com.telvivo.brw.other.huanxin.HXSDKHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SdkWrappersTest extends AppTest {
	/**
	 * onSuccess appends "ok " and onError appends the code and a space, so "-1005 ok ok " reads
	 * as: bad login, login, send.
	 */
	private final StringBuilder said = new StringBuilder();

	private EMCallBack callBack() {
		return new EMCallBack() {
			@Override
			public void onSuccess() {
				said.append("ok ");
			}

			@Override
			public void onError(int code, String message) {
				said.append(code).append(' ');
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		};
	}

	@Test
	public void aSentMessageShowsInBothSidesConversationsWithThePeersHeadAndName() throws Exception {
		EMChatManager.getInstance().createAccountOnServer("13900000001", "pw1");
		EMChatManager.getInstance().createAccountOnServer("13900000002", "pw2");
		HXSDKHelper hx = HXSDKHelper.getInstance();
		hx.doLogin("13900000001", "wrong", callBack());
		// The callback for the wrong password has already run when doLogin returns, giving error
		// code -1005.
		assertEquals("-1005 ", said.toString());
		hx.doLogin("13900000001", "pw1", callBack());
		hx.sendMsg("13900000002", "你好", "http://h/1.png", "甲", "http://h/2.png", "乙", EMMessage.Type.TXT, callBack());
		assertEquals("-1005 ok ok ", said.toString());
		List<EMConversation> mine = hx.loadConversationsWithRecentChat();
		assertEquals("13900000002", mine.get(0).getUserName());
		// The sender's conversation stores the peer's name and head URL, the last two strings
		// given to sendMsg, as JSON in its ext field. The receiver's stores the third and fourth
		// strings, which belong to the sender.
		assertEquals("乙", new JSONObject(mine.get(0).getExtField()).getString("username"));
		assertEquals("http://h/2.png", new JSONObject(mine.get(0).getExtField()).getString("headurl"));
		assertEquals(1, hx.getAllMsgCount("13900000002"));

		hx.doLoginOut(callBack());
		hx.doLogin("13900000002", "pw2", callBack());
		EMConversation theirs = hx.loadConversationsWithRecentChat().get(0);
		assertEquals("13900000001", theirs.getUserName());
		assertEquals("甲", new JSONObject(theirs.getExtField()).getString("username"));
		assertEquals(1, theirs.getUnreadMsgCount());
		hx.clearUnReadMsgCount("13900000001");
		// clearUnReadMsgCount brings the count to zero on the same conversation object that was
		// loaded before the call.
		assertEquals(0, theirs.getUnreadMsgCount());
		assertEquals("你好", hx.getAllMsgList("13900000001").get(0).getText());
		hx.doLoginOut(callBack());
	}

	@Test
	public void olderMessagesLoadAPageAtATime() throws Exception {
		EMChatManager.getInstance().createAccountOnServer("13900000003", "pw");
		EMChatManager.getInstance().createAccountOnServer("13900000004", "pw");
		HXSDKHelper hx = HXSDKHelper.getInstance();
		hx.doLogin("13900000003", "pw", callBack());
		for (int i = 0; i < 25; i++) {
			hx.sendMsg("13900000004", "m" + i, "", "", "", "", EMMessage.Type.TXT, callBack());
		}
		EMChatManager.getInstance().loadAllConversations();
		List<EMMessage> loaded = hx.getAllMsgList("13900000004");
		// At first getAllMsgList holds only the newest 20 of the 25, starting at m5. getMsgList
		// from the oldest loaded id fetches the 5 older ones, after which getAllMsgList returns
		// all 25.
		assertEquals(20, loaded.size());
		assertEquals("m5", loaded.get(0).getText());
		assertEquals(5, hx.getMsgList("13900000004", loaded.get(0).getMsgId(), 20).size());
		assertEquals(25, hx.getAllMsgList("13900000004").size());
		hx.doLoginOut(callBack());
	}

	@Test
	public void anUnpaidAlipayAnswerBecomesPayError() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final StringBuilder result = new StringBuilder();
		new AliPayUtil(activity, new AliPayUtil.AliPaySDKCallBack() {
			@Override
			public void paySuccess(PayResult payResult) {
				result.append("paid");
			}

			@Override
			public void payResultConfirming(PayResult payResult) {
				result.append("confirming");
			}

			@Override
			public void payError(PayResult payResult) {
				result.append("error:").append(payResult.getMemo());
			}

			@Override
			public void checkSDK(boolean isExist) {
			}
		}).pay(new View(activity), "order=1");
		waitFor(result);
		// An unpaid answer reaches payError, and the message shows what did arrive if the check
		// fails.
		assertTrue(result.toString(), result.toString().startsWith("error:"));
	}
}
