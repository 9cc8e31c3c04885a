/*
 * First step of registration: it collects a phone number, a verification code and a password. The
 * send button checks the phone number, starts a 90-second countdown on the button and posts a
 * request for a code. The next button reads all three inputs into fields, validates them with
 * checkEmpty, then posts the phone and code to the check endpoint. When the server answers with
 * key "1", it opens Regist2Activity carrying mobile and pwd. The mobile field is shared state,
 * written by both button paths before any request reads it.
 */
package com.telvivo.brw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.datastructs.MyApplication;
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

/**
 * @category 注册
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {

	private EditText pwdEditText;
	private Button pwd_visiable;
	private Button sendVerfiBtn;
	/**
	 * Written by isMobileNo on the send path and again by the next handler, so each request sends
	 * the value just validated.
	 */
	private String mobile;
	private String mobile_verify;
	private String pwd;

	/** 是否显示密码 */
	private boolean isVisable = false;
	private Button next;
	/** 手机号码 */
	private AutoClearEditText mobileEditText;
	/** 验证码 */
	private AutoClearEditText verifyEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);

		((MyApplication) getApplication()).addActivity(this);
		initView();
	}

	/** 初始化 */
	private void initView() {
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.titlebar_name);
		title.setText("注册");
		title.setVisibility(View.VISIBLE);

		mobileEditText = (AutoClearEditText) findViewById(R.id.phone);
		verifyEditText = (AutoClearEditText) findViewById(R.id.verification);
		sendVerfiBtn = (Button) findViewById(R.id.verif_btn);
		pwdEditText = (EditText) findViewById(R.id.pwd);
		pwd_visiable = (Button) findViewById(R.id.pwd_visiable);
		sendVerfiBtn.setOnClickListener(this);
		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(this);
		pwd_visiable.setOnClickListener(this);

	}

	/**
	 * 发送验证码
	 */
	private void sendVerification() {
		// The loading dialog is shown before every request, and each callback branch closes it.
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", mobile);
		// Marks the requested code as a registration code.
		map.put("type", BiuTypeUtil.VERIFICATION_TYPE.REGIST.getValue());
		String url = "http://app.example:8080/ROOT1/appjs/app_sendmobile.action";
		Communications.stringRequestData(map, url, getClass().getSimpleName()
				.toString(), new RequestCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				//关闭提示框
				DialogFactory.closeLoadDialog();
				LogUtil.LogD("【发送验证码:】" + response.toString());
				try {
					JSONObject result = response
							.getJSONObject("result");
					// Only a key other than "1" gives visible feedback, the server message. On "1"
					// the dialog just closes and the countdown keeps running.
					boolean type = result.getString("key")
							.equals("1");
					if (!type) {
						String mStrinf = result
								.getString("message");
						showTost(mStrinf);
					}
				} catch (JSONException e) {
					// The dialog was already closed at the top of the callback, so a malformed
					// reply only leaves a stack trace.
					e.printStackTrace();
				}

			}

			@Override
			public void onErrorResponse(String errorInfo) {
				//关闭提示框
				DialogFactory.closeLoadDialog();
				// An empty error text closes the dialog without showing a toast.
				if (!Utils.isEmpty(errorInfo)) {
					showTost(errorInfo);
				}
			}

		});
	}

	/**
	 * 验证验证码
	 */
	private void checkVerification() {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> map = new HashMap<String, Object>();
		// This endpoint takes the number under "phone", while the send request uses "mobile".
		map.put("phone", mobile);
		map.put("mobile_verify", mobile_verify);
		String url = "http://app.example:8080/ROOT1/appjs/app_check_verify.action";
		Communications.stringRequestData(map, url, getClass().getSimpleName()
				.toString(), new RequestCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtil.LogD("【发送验证码:】" + response.toString());
				try {
					JSONObject result = response
							.getJSONObject("result");
					String type = result.getString("key");
					//关闭提示框
					DialogFactory.closeLoadDialog();
					if (type.equals("1")) {
						Intent ii = new Intent(RegistActivity.this,
								Regist2Activity.class);
						ii.putExtra("mobile", mobile);
						// The password is passed on unchanged, and the next screen receives it as
						// an extra.
						ii.putExtra("pwd", pwd);
						RegistActivity.this.startActivity(ii);
					} else {
						String mStrinf = result
								.getString("message");
						showTost(mStrinf + ",请重新获取验证码！");
					}
				} catch (JSONException e) {
					DialogFactory.closeLoadDialog();
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(String errorInfo) {
				//关闭提示框
				DialogFactory.closeLoadDialog();
				if (!Utils.isEmpty(errorInfo)) {
					showTost(errorInfo);
				}
			}

		});
	}

	/** 判断手机号是否正确 */
	private boolean isMobileNo() {
		boolean isMobilNo = false;
		// Reads the input into mobile as a side effect, so sendVerification uses this same value.
		mobile = mobileEditText.getText().toString();
		if (Utils.isEmpty(mobile)) {
			showTost("手机号不能为空!");
			mobileEditText.requestFocus();
		} else if (!Utils.isMobileNO(mobile)) {
			showTost("请输入正确的手机号!");
			mobileEditText.requestFocus();
		} else {
			isMobilNo = true;
		}
		return isMobilNo;
	}

	/**
	 * Returns true when any check fails, despite its name. Checks run in order, stop at the first
	 * failure and focus that field. Example: a valid phone with code "12345" fails the six-digit
	 * check, shows a toast and returns true, so no request is sent.
	 */
	private boolean checkEmpty() {
		boolean isEmpty = true;
		if (Utils.isEmpty(mobile)) {
			showTost("手机号不能为空!");
			mobileEditText.requestFocus();
		} else if (!Utils.isMobileNO(mobile)) {
			showTost("请输入正确的手机号!");
			mobileEditText.requestFocus();
		} else if (Utils.isEmpty(mobile_verify)) {
			showTost("验证码不能为空!");
			verifyEditText.requestFocus();
		} else if (mobile_verify.length() != 6) {
			showTost("验证码只能为6位数!");
			verifyEditText.requestFocus();
		} else if (Utils.isEmpty(pwd)) {
			showTost("密码不能为空!");
			pwdEditText.requestFocus();
		} else if (pwd.length() < 6 || pwd.length() > 12) {
			showTost("密码长度必须为6到12位之间!");
			pwdEditText.requestFocus();
		} else {
			isEmpty = false;
		}
		return isEmpty;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			RegistActivity.this.finish();
			break;
		case R.id.verif_btn:
			if (isMobileNo()) {
				// 验证码倒计时
				TimeCount time = new TimeCount(90000, 1000);// 构造CountDownTimer对象
				time.start(); // 按钮被点击了,则开始倒计时 timer
				// The countdown starts before the request, so it keeps running even if sending
				// fails.
				sendVerification();
			}

			break;
		case R.id.pwd_visiable:
			// isVisable holds the current state: false shows the password in plain text and swaps
			// the icon, true masks it again.
			if (!isVisable) {
				pwd_visiable.setBackgroundResource(R.drawable.login_mmkj);
				pwdEditText
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				pwd_visiable.setBackgroundResource(R.drawable.login_mmbkj);
				pwdEditText
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
			// Flipped only after the new transformation is applied, so the next tap reverses it.
			isVisable = !isVisable;
			pwdEditText.postInvalidate();
			break;
		case R.id.next:
			// All three inputs are re-read on each tap, so edits made after sending the code are
			// validated and sent.
			mobile_verify = verifyEditText.getText().toString();
			mobile = mobileEditText.getText().toString();
			pwd = pwdEditText.getText().toString();
			// 非空判断
			if (!checkEmpty()) {
				checkVerification();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Countdown callbacks drive the send button's label and clickability.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			sendVerfiBtn.setText("重新发送");
			// Makes the button clickable again so a new code can be requested.
			sendVerfiBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			sendVerfiBtn.setClickable(false);
			// Integer division truncates, so 45300 ms remaining shows "45秒".
			sendVerfiBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
