/*
 * Sends a friend request for one account, with a message typed by the user. The target account_id
 * comes from the launching Intent's extras. Pressing the right title button reads the message and
 * posts it along with the stored token. On success the screen shows a toast and closes; otherwise
 * it shows the server's message.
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

import org.json.JSONObject;

/**
 * 搜索好友验证信息
 * 
 * 
 */
public class AddFriendVerifyActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText contentEdit;
	private String account_id;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfriend_verify);

		getIntentData();
		initView();
	}

	private void getIntentData() {
		// getExtras must be non-null, so the caller has to put account_id into the Intent.
		account_id = getIntent().getExtras().getString("account_id");
	}

	private void initView() {
		setTitleByStr("验证信息");
		TextView titlebar_left = (TextView) findViewById(R.id.titlebar_left);
		titlebar_left.setVisibility(View.VISIBLE);
		titlebar_left.setOnClickListener(this);
		
		TextView title_right = (TextView) findViewById(R.id.titlebar_right);
		// The right title button is relabelled and made visible here, so it serves as the send
		// button on this screen.
		title_right.setText("发送");
		title_right.setVisibility(View.VISIBLE);
		title_right.setOnClickListener(this);

		contentEdit = (EditText) findViewById(R.id.content);
	}

	// 发送申请
	private void sendApply() {
		DialogFactory.getInstance(this).showLoadDialog("");

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
		params.put("account_id", account_id);
		params.put("content", content);

		Communications.stringRequestData(
				params,
				"http://api.example:8080/ROOT1/appjs/app_inviteFriend.action",
				this.getClass().getSimpleName().toString(),
				new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {

						JSONObject result = JSONUtil.getJSONObject(response,
								"result");
						// Here the key is read before the loading dialog closes, unlike the
						// try/catch form used in AddBankCardActivity.
						String key = JSONUtil.getString(result, "key");
						DialogFactory.closeLoadDialog();
						if (key.equals("1")) {
							showTost("好友申请已发送...");
							finish();
						} else {
							String msg = JSONUtil.getString(result, "message");
							showTost(msg);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;	
		case R.id.titlebar_right:
			// The message is read at click time and sent as it is, even if it is empty.
			content=contentEdit.getText().toString();
			sendApply();
			break;
		default:
			break;
		}
	}
}
