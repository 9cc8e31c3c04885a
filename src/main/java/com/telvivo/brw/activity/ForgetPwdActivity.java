/*
 * Resets a password by mobile number and verification code. The send-code button validates the
 * number with isMobileNo, starts a 60-second TimeCount that disables and relabels the button, and
 * posts a verification request. The submit button runs checkEmpty and then changePwd, which posts
 * the number, the code and the new password. Both check methods refresh the copied field values
 * from the views, so each request method must run after its check. On success changePwd closes
 * this screen and opens LoginActivity.
 */
package com.telvivo.brw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.util.BiuTypeUtil;
import com.telvivo.brw.util.LogUtil;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.AutoClearEditText;
import com.telvivo.brw.widget.DialogFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
	private AutoClearEditText mobileEditText;
	private AutoClearEditText verifyEditText;
	private AutoClearEditText passwordEditText;
	private Button sendVerfiBtn;
	/**
	 * Values copied from the inputs by the check methods; the request methods send these copies,
	 * not the live text.
	 */
	private String mobile, mobile_verify, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		initView();
	}

	private void initView() {
		setTitleByStr("忘记密码");
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		mobileEditText = (AutoClearEditText) findViewById(R.id.phone);
		verifyEditText = (AutoClearEditText) findViewById(R.id.verif);
		passwordEditText = (AutoClearEditText) findViewById(R.id.new_pwd);
		sendVerfiBtn = (Button) findViewById(R.id.verif_btn);
		sendVerfiBtn.setOnClickListener(this);
		left.setOnClickListener(this);
		findViewById(R.id.btn).setOnClickListener(this);
	}

	/**
	 * 检查输入框
	 */
	private boolean checkEmpty() {
		// Checks the fields in display order and stops at the first empty one, toasting and
		// focusing it. It returns true only when all three hold text, and it does not check the
		// number's format.
		boolean flag = false;
		mobile = mobileEditText.getText().toString();
		mobile_verify = verifyEditText.getText().toString();
		password = passwordEditText.getText().toString();

		if (Utils.isEmpty(mobile)) {
			showTost("手机号不能为空!");
			mobileEditText.requestFocus();
		} else if (Utils.isEmpty(mobile_verify)) {
			showTost("验证码不能为空!");
			verifyEditText.requestFocus();
		} else if (Utils.isEmpty(password)) {
			showTost("新密码不能为空!");
			passwordEditText.requestFocus();
		} else {
			flag = true;
		}
		return flag;
	}

	private boolean isMobileNo() {
		// Empty and format checks are separate so each gets its own toast; only a number that
		// passes Utils.isMobileNO returns true.
		boolean flag = false;
		mobile = mobileEditText.getText().toString();
		if (Utils.isEmpty(mobile)) {
			showTost("手机号不能为空!");
			mobileEditText.requestFocus();
		} else if (!Utils.isMobileNO(mobile)) {
			showTost("请输入正确的手机号!");
			mobileEditText.requestFocus();
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 修改密码
	 * */
	private void changePwd() {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		// account is sent empty here, while sendVerification sends the number as account.
		params.put("account", "");
		params.put("mobile", mobile);
		params.put("mobile_verify", mobile_verify);
		params.put("password", password);
		String url = "http://app.example:8080/ROOT1/appjs/app_findpw.action";
		Communications.stringRequestData(params, url,
				getClass().getSimpleName().toString(), new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.LogD("【忘记密码:】" + response.toString());
						DialogFactory.closeLoadDialog();
						try {
							JSONObject result = response.getJSONObject("result");
							// A key of "1" closes this screen and opens the login screen; any
							// other key shows the server's message and keeps the form filled.
							if (result.getString("key").equals("1")) {
								showTost("密码修改成功...");
								finish();
								startActivity(new Intent(
										ForgetPwdActivity.this,
										LoginActivity.class));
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

	private void sendVerification() {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("account", mobile);
		params.put("mobile", mobile);
		params.put("type", BiuTypeUtil.VERIFICATION_TYPE.FIND_PWD.getValue());
		String url = "http://app.example:8080/ROOT1/appjs/app_sendmobile.action";
		Communications.stringRequestData(params, url,
				getClass().getSimpleName().toString(), new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						DialogFactory.closeLoadDialog();
						LogUtil.LogD("【发送验证码:】" + response.toString());
						try {
							JSONObject result = response.getJSONObject("result");
							// Only a non-"1" key is reported; a successful send shows nothing
							// beyond the countdown already running on the button.
							if (!result.getString("key").equals("1")) {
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
		case R.id.btn:
			if (checkEmpty()) {
				changePwd();
			}
			break;

		case R.id.titlebar_left:
			finish();
			break;

		case R.id.verif_btn:
			if (isMobileNo()) {
				// The countdown starts before the request is sent: 60000 ms in 1000 ms ticks, so
				// the label counts down from about 59 seconds.
				TimeCount time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
				time.start();
				sendVerification();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Disables the send button on every tick and re-enables it when finished, so the button cannot
	 * start a second countdown while one runs.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the label and clickability so a new code can be requested.
			sendVerfiBtn.setText("重新发送");
			sendVerfiBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendVerfiBtn.setClickable(false);
			// Integer division drops the fraction, e.g. 59400 ms left shows 59.
			sendVerfiBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
