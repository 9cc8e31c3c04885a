/*
 * Settings screen that shows the account name, cache size and app version, switches push messages
 * on and off, clears the cache and signs out. Push state is kept in the allow_push preference,
 * which defaults to true, and is applied to MyApplication.mPushAgent on each toggle. Sign-out runs
 * in a fixed order: the loading dialog is shown, HXSDKHelper logs out, then on success doExit
 * sends the logout request on the UI thread. Only a key of "1" from that request clears the stored
 * credentials, finishes all activities and opens LoginActivity.
 */
package com.telvivo.brw.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.brw.R;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.datastructs.Constant;
import com.telvivo.brw.datastructs.MyApplication;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.other.huanxin.HXSDKHelper;
import com.telvivo.brw.util.DataCleanManager;
import com.telvivo.brw.util.LogUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;
import com.easemob.EMCallBack;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 * */
public class SettingActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Shows the combined cache size; set to "0KB" after a clear.
	 */
	private TextView data_size;
	private CheckBox msg_checked;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
	}

	private void initView() {
		setTitleById(R.string.setting);
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		TextView account=(TextView) findViewById(R.id.account);
		if(MyApplication.inforBean!=null){
			account.setText(MyApplication.inforBean.getAccount_name()==null?"":MyApplication.inforBean.getAccount_name());
		}
		data_size=(TextView) findViewById(R.id.data_size);
		try {
			// Adds the size of the app cache directory to that of Constant.QHR_CACHE_PATH; if
			// measuring throws, the text is left unchanged.
			double cacheSize=DataCleanManager.getFolderSize(this.getCacheDir())+DataCleanManager.getFolderSize(new File(Constant.QHR_CACHE_PATH));
			data_size.setText(DataCleanManager.getFormatSize(cacheSize));
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView version_code=(TextView) findViewById(R.id.version_code);
		version_code.setText("v"+Utils.getAppVersion(this));
		msg_checked=(CheckBox) findViewById(R.id.msg_checked);
		// The saved state is applied before the listener is attached, so restoring it neither
		// calls the push agent nor shows a toast.
		msg_checked.setChecked(PreferencesUtils.getBoolean(this, "allow_push", true));
		msg_checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					MyApplication.mPushAgent.enable();
					PreferencesUtils.putBoolean(getApplicationContext(), "allow_push", true);
					Toast.makeText(getApplicationContext(), "消息推送已开启",Toast.LENGTH_SHORT).show();
				}else{
					MyApplication.mPushAgent.disable();
					PreferencesUtils.putBoolean(getApplicationContext(), "allow_push", false);
					Toast.makeText(getApplicationContext(), "消息推送已关闭",Toast.LENGTH_SHORT).show();
				}
			}
		});
		left.setOnClickListener(this);
		findViewById(R.id.clean_layout).setOnClickListener(this);
		findViewById(R.id.feedback_layout).setOnClickListener(this);
		findViewById(R.id.chang_pwd_layout).setOnClickListener(this);
		findViewById(R.id.about_layout).setOnClickListener(this);
		findViewById(R.id.exit_btn).setOnClickListener(this);
	}
	/**
	 * Blanks the mobile, password and token preferences.
	 */
	private void clearLoginInfo(){
		PreferencesUtils.putString(getApplicationContext(), "mobile", "");
		PreferencesUtils.putString(getApplicationContext(), "password", "");
		PreferencesUtils.putString(getApplicationContext(), "token", "");
	}
     /**
      * Sends the logout request with the current token, which is read before clearLoginInfo blanks
      * it. Every path closes the loading dialog opened by the exit button.
      */
     private void doExit(){
    	 HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
		Communications.stringRequestData(params, "http://api.example:8080/ROOT1/appjs/app_logout.action",
				getClass().getSimpleName().toString(), new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.LogD("【退出信息:】"+response.toString());
						try {
							JSONObject resultObject = response.getJSONObject("result");
							String resultKey = resultObject.getString("key");
							DialogFactory.closeLoadDialog();
							if (resultKey.equals("1")) {
								// Credentials are cleared before the other activities are finished
								// and the login screen is opened.
								clearLoginInfo();
		                    	((MyApplication)getApplication()).finishAllActivity();
		                    	startActivity(new Intent(SettingActivity.this,LoginActivity.class));
		                    	finish();
							} else {
								String msg = resultObject.getString("message");
								showTost(msg);
							}
						} catch (JSONException e) {
							DialogFactory.closeLoadDialog();
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(String error) {
						DialogFactory.closeLoadDialog();
						if (!Utils.isEmpty(error)) {
							showTost(error);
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
		case R.id.chang_pwd_layout:
			startActivity(new Intent(SettingActivity.this,ChangePwdActivity.class));
			break;
		case R.id.feedback_layout:
			startActivity(new Intent(SettingActivity.this,FeedBackActivity.class));
			break;
		case R.id.about_layout:
			startActivity(new Intent(SettingActivity.this,AboutActivity.class));
			break;
		case R.id.clean_layout:
			// Confirmation dialog: ok clears this app's data together with the cache path, then
			// sets the size text to "0KB" without measuring again.
			DialogFactory.getInstance(SettingActivity.this).showDialog(R.layout.clear_data_dialog, R.style.dialog, 0, Gravity.CENTER_VERTICAL, 0.75f, 0.5f, new DialogFactory.DialogListener() {
				@Override
				public void OnViewClickListener(View view, final Dialog dialog) {
					view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							DataCleanManager.cleanApplicationData(SettingActivity.this, Constant.QHR_CACHE_PATH);
							showTost("清除缓存成功");
							data_size.setText("0KB");
						}
					});
				}

				@Override
				public void OnInitViewListener(View view) {
					
				}
			});
			break;
		case R.id.exit_btn:
			// The loading dialog stays open through both logout steps and is closed by whichever
			// callback ends the sequence.
			DialogFactory.getInstance(SettingActivity.this).showLoadDialog("");
			ExitHuanxin();
			break;
		default:
			break;
		}
	}
	/**
	 * Both callbacks switch back to the UI thread with runOnUiThread before touching dialogs or
	 * starting the server logout. An error here stops the sequence, so the stored login is left as
	 * it was.
	 */
	private void ExitHuanxin(){
		HXSDKHelper.getInstance().doLoginOut(new EMCallBack(){
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						doExit();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
				
			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogFactory.closeLoadDialog();
						showTost(message);
					}
				});
			}
		});
	}
}
