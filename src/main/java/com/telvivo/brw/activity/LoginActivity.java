/*
 * Validates a mobile number and password, signs in to the chat service through HXSDKHelper, then
 * posts the same credentials to the app login endpoint. Control runs onClick → isLoginEmp →
 * LoginHuanXin → doLogin. The chat sign-in is skipped when HXSDKHelper already reports a login;
 * otherwise doLogin runs only from its success callback. A successful app login saves the token,
 * mobile, password and account_id through saveLoginInfo, then starts MainActivity and finishes
 * this screen.
 */
package com.telvivo.brw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.telvivo.brw.R;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.other.huanxin.HXSDKHelper;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText userNameEditView;
	private EditText pwdEditView;

	/**
	 * account and password are read from the fields by isLoginEmp on each login tap and reused by
	 * both sign-ins. token and account_id come from the server reply.
	 */
	private String account;
	private String password;
	private String token;
	private String account_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		userNameEditView = (EditText) findViewById(R.id.phone);
		pwdEditView = (EditText) findViewById(R.id.pwd);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.forget_password).setOnClickListener(this);
	}

	private void saveLoginInfo() {
		PreferencesUtils
				.putString(getApplicationContext(), "token", token);
		PreferencesUtils.putString(getApplicationContext(), "mobile", account);
		PreferencesUtils.putString(getApplicationContext(), "password",
				password);
		PreferencesUtils.putString(getApplicationContext(), "account_id",
				account_id);
	}

	/**
	 * Despite the name, returns true only when the input is usable: both fields are non-empty and
	 * the account passes Utils.isMobileNO. The checks run in order, stop at the first failure and
	 * focus the field at fault. For example, an empty number with a filled password reports the
	 * empty-number message, not the format one.
	 */
	private boolean isLoginEmp() {
		boolean isEmpty = false;
		account = userNameEditView.getText().toString();
		password = pwdEditView.getText().toString();
		if (Utils.isEmpty(account) && Utils.isEmpty(password)) {
			showTost("手机号和密码不能为空!");
			userNameEditView.requestFocus();
		} else if (Utils.isEmpty(account)) {
			showTost("手机号不能为空!");
			userNameEditView.requestFocus();
		} else if (!Utils.isMobileNO(account)) {
			showTost("请输入正确的手机号!");
			userNameEditView.requestFocus();
		} else if (Utils.isEmpty(password)) {
			showTost("密码不能为空!");
			pwdEditView.requestFocus();
		} else {
			isEmpty = true;
		}
		return isEmpty;
	}

	private void doLogin() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("username", account);
		map.put("password", password);
		Communications.stringRequestData(map,
				"http://api.example:8080/ROOT1/appjs/app_login.action",
				getClass().getSimpleName().toString(), new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// The reply must hold "result" with a "key". "1" means success;
							// anything else shows the server's message and keeps this screen open.
							JSONObject result = response.getJSONObject("result");
							String key = result.getString("key");
							DialogFactory.closeLoadDialog();
							if (key.equals("1")) {
								token = result.getString("token");
								JSONObject info=JSONUtil.getJSONObject(result, "info");
								account_id=JSONUtil.getString(info, "account_id");
								// Preferences are written before MainActivity starts, because
								// other screens read "token" from them.
								saveLoginInfo();
								startActivity(new Intent(LoginActivity.this,
										MainActivity.class));
								finish();
							} else {
								String message = result.getString("message");
								showTost(message);

							}
						} catch (JSONException e) {

							e.printStackTrace();
						}

					}

					@Override
					public void onErrorResponse(String errorMsg) {
						DialogFactory.closeLoadDialog();
						if (!Utils.isEmpty(errorMsg)) {
							showTost(errorMsg);
						}
					}
				});
	}


	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register:
			Intent registerIntent = new Intent(this, RegistActivity.class);
			startActivity(registerIntent);
			break;

		case R.id.login:
			if (isLoginEmp()) {
				LoginHuanXin();
			}
			break;
		case R.id.forget_password:
			Intent forgetPasswordIntent = new Intent(this,
					ForgetPwdActivity.class);
			startActivity(forgetPasswordIntent);
			break;
		default:
			break;
		}
	}

	private void LoginHuanXin() {
		// Neither sign-in is tried without a network; the user only gets a message.
		if (!Utils.isNetworkConnected(getApplicationContext())) {
			showTost("网络连接异常，请检查网络设置！");
			return;
		}
		// With an existing chat session, doLogin runs directly and no loading dialog is opened
		// here.
		if (HXSDKHelper.getInstance().isLogined()) {
			doLogin();
		} else {
			DialogFactory.getInstance(this).showLoadDialog("");
			HXSDKHelper.getInstance().doLogin(account, password,
					new EMCallBack() {

						@Override
						public void onSuccess() {
							// Posted through runOnUiThread, so group and conversation loading and
							// the following app login run on the UI thread whatever thread the SDK
							// calls back on.
							LoginActivity.this
									.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											EMGroupManager.getInstance()
													.loadAllGroups();
											EMChatManager.getInstance()
													.loadAllConversations();
											Log.d("LoginActivity",
													"登陆聊天服务器成功！");
											doLogin();
										}
									});
						}

						@Override
						public void onProgress(int progress, String status) {

						}

						@Override
						public void onError(final int code,
								final String message) {
							DialogFactory.closeLoadDialog();
							showTost(message);
							LoginActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Code -1005 adds a second message about an invalid user name
									// or password, after the message already shown above.
									if (code == -1005) {
										showTost("无效的用户名和密码");
									}
								}
							});
						}
					});
		}

	}
}
