/*
 * Collects free-text feedback and posts it with the login token stored in preferences. A tap on
 * the title bar's right layout copies the text into content and rejects empty input. Otherwise it
 * calls feedback, which shows a loading dialog and sends the request. The callback closes the
 * dialog. A result key of "1" shows a toast and finishes the activity; any other key shows the
 * server's message. The left title item just finishes.
 */
package com.telvivo.brw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	private EditText feedback_content;
	/**
	 * Snapshot of the edit text, taken in onClick just before feedback runs; feedback sends this
	 * field, not the live view text.
	 */
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		initView();
	}

	private void initView() {
		setTitleById(R.string.feed_back);
		TextView tv = (TextView) findViewById(R.id.titlebar_left);
		tv.setVisibility(View.VISIBLE);
		TextView right = (TextView) findViewById(R.id.titlebar_right);
		right.setText("发送");
		tv.setOnClickListener(this);
		feedback_content = (EditText) findViewById(R.id.feedback_content);
		// The whole right layout, not the right TextView, receives the send tap, so the onClick
		// switch matches R.id.right_layout.
		findViewById(R.id.right_layout).setOnClickListener(this);
	}

	private void feedback() {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				PreferencesUtils.getString(getApplicationContext(), "token"));
		params.put("content", content);
		String url = "http://app.example:8080/ROOT1/appjs/app_feedBack.action";
		Communications.stringRequestData(
				params,
				url,
				getClass().getSimpleName().toString(),
				new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// The dialog is closed before parsing, so a JSONException that is only
							// printed still leaves the screen usable.
							DialogFactory.closeLoadDialog();
							JSONObject result = JSONUtil.getJSONObject(
									response, "result");
							if (result.getString("key").equals("1")) {
								showTost("您的反馈我们已收到,非常感谢!");
								FeedBackActivity.this.finish();
							} else {
								String msg = result.getString("message");
								showTost(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
						if (!Utils.isEmpty(errorInfo)) {
							showTost(errorInfo);
						}
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_left:
			finish();
			break;

		case R.id.right_layout:
			content = feedback_content.getText().toString();
			if (Utils.isEmpty(content)) {
				showTost("请输入内容");
			} else {
				feedback();
			}
			break;

		default:
			break;
		}
	}
}
