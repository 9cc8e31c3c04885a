/*
 * Sends real form posts through Communications.stringRequestData and waits on the got buffer for
 * the answer. It checks that both the success callback and the failure callback run on the main
 * looper, one passing on the server's message and the other a fixed network error text.
 */
package com.telvivo.brw.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.telvivo.brw.AppTest;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;

public class CommunicationsTest extends AppTest {
	/**
	 * got collects the text from whichever callback ran, and waitFor(got) waits on it.
	 */
	private final StringBuilder got = new StringBuilder();

	private RequestCallBack callBack() {
		return new RequestCallBack() {
			@Override
			public void onResponse(JSONObject jsonResult) {
				// The looper check fails the test if a reply is handed over on a background
				// thread.
				assertTrue(Looper.myLooper() == Looper.getMainLooper());
				got.append(jsonResult.optJSONObject("result").optString("message"));
			}

			@Override
			public void onErrorResponse(String error) {
				assertTrue(Looper.myLooper() == Looper.getMainLooper());
				got.append(error);
			}
		};
	}

	@Test
	public void postsFormFieldsAndHandsTheReplyToTheMainThread() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", "no-such-token");
		// An unknown token gets back a result object, and its message is the not-logged-in text.
		Communications.stringRequestData(params, "http://api.example:8080/ROOT1/appjs/app_accountInfoByToken.action",
				"test", callBack());
		waitFor(got);
		assertEquals("账号未登录", got.toString());
	}

	@Test
	public void aFailedRequestGivesAnErrorText() {
		Communications.stringRequestData(new HashMap<String, Object>(),
				"http://api.example:8080/ROOT1/appjs/no_such.action", "test", callBack());
		waitFor(got);
		assertEquals("网络异常,请稍后再试", got.toString());
	}
}
