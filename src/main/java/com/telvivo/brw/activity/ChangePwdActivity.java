/*
 * Changes the logged-in user's password. checkEmpty reads the three fields into the String fields
 * and checks them in a fixed order, showing only the first failure. changePwd then sends the old
 * password, the first new password and the stored token. checkEmpty must run first, because it is
 * the only code that fills old_pwd and new_pwd1. On a result key of "1" a success toast is shown
 * and the login screen is started, with this activity left underneath it.
 */
package com.telvivo.brw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.util.LogUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.AutoClearEditText;
import com.telvivo.brw.widget.DialogFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 * 
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the old-password field.
	 */
	private AutoClearEditText odlPwdEditText;
	private AutoClearEditText newPwd1EditText;
	private AutoClearEditText newPwd2EditText;
	private String old_pwd;
	private String new_pwd1;
	private String new_pwd2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changpwd);

		initView();
	}

	private void initView() {
		setTitleById(R.string.change_pwd);
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		odlPwdEditText = (AutoClearEditText) findViewById(R.id.old_pwd);
		newPwd1EditText = (AutoClearEditText) findViewById(R.id.reset_pwd);
		newPwd2EditText = (AutoClearEditText) findViewById(R.id.comfirm_pwd);

		left.setOnClickListener(this);
		findViewById(R.id.btn).setOnClickListener(this);
	}

	/**
	 * Returns true only when all three fields are non-empty, each is 6 to 12 characters long, and
	 * the two new passwords match. For example, old "abc123" with new "abcdef" and "abcdeg" passes
	 * the length check but returns false on the mismatch.
	 */
	private boolean checkEmpty() {
		boolean result = false;
		// Reading here is a side effect that changePwd depends on; the values are not trimmed.
		old_pwd = odlPwdEditText.getText().toString();
		new_pwd1 = newPwd1EditText.getText().toString();
		new_pwd2 = newPwd2EditText.getText().toString();
		if (Utils.isEmpty(old_pwd)) {
			showTost("旧密码不能为空!");
			odlPwdEditText.requestFocus();
		} else if (Utils.isEmpty(new_pwd1)) {
			showTost("新密码不能为空!");
			newPwd1EditText.requestFocus();
		} else if (Utils.isEmpty(new_pwd2)) {
			showTost("请确认密码!");
			newPwd2EditText.requestFocus();
		} else {
			// Both bounds are inclusive: 5 characters fails and 12 passes. The old password must
			// fit the same range, or the request is never sent.
			if (old_pwd.length() < 6 || old_pwd.length() > 12
					|| new_pwd1.length() < 6 || new_pwd1.length() > 12
					|| new_pwd2.length() < 6 || new_pwd2.length() > 12) {
				showTost("请确保密码长度为6-12位之间!");
			} else {
				if (new_pwd1.equals(new_pwd2)) {
					result = true;
				} else
					showTost("两次输入的新密码不匹配！");
			}
		}
		return result;
	}

	private void changePwd() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("password_old", old_pwd);
		// Only the first copy is sent, because checkEmpty has already confirmed the two copies are
		// equal.
		params.put("password_new", new_pwd1);
		params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
		
		DialogFactory.getInstance(this).showLoadDialog("");
		Communications.stringRequestData(params, "http://app.service.example:8080/ROOT1/appjs/app_modifypw.action", getClass().getSimpleName().toString(), new RequestCallBack() {
			
			@Override
			public void onResponse(JSONObject response) {
				// Logs the whole server response.
				LogUtil.LogD("【修改密码:】"+response.toString());
				// Dismissed before parsing, so a malformed response still closes the dialog.
				DialogFactory.closeLoadDialog();
				try {
					JSONObject result = response.getJSONObject("result");
					if(result.getString("key").equals("1")){
						showTost("密码修改成功...");
						// This activity is not finished here; it stays on the back stack under the
						// login screen.
						startActivity(new Intent(ChangePwdActivity.this, LoginActivity.class));
					}else{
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
				// An empty error text only closes the dialog.
				if(!Utils.isEmpty(errorInfo)){
					showTost(errorInfo);
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
            // A false result means a toast has already been shown, so nothing more happens.
            if (checkEmpty()) {
                changePwd();
            }
			 
			break;
		case R.id.titlebar_left:
			finish();
			break;
		default:
			break;
		}
	}

}
