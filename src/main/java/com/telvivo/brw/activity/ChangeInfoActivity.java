/*
 * Lets the user change their display name, with the screen title taken from the launching intent.
 * Tapping the title bar's right area checks that the field is not empty and posts the name, the
 * stored token and type "1" to the server. On a result key of "1" the shared user info bean gets
 * the new nickname and the screen finishes with RESULT_OK. Any other key shows the server's
 * message and keeps the screen open.
 */
package com.telvivo.brw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.datastructs.MyApplication;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改资料
 * 
 */
public class ChangeInfoActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText nameEdit;
	private String name;
	private String title = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_info);
		
		// The launching intent must carry a "title" extra; if it has no extras at all, getExtras()
		// returns null and this line fails.
		title = getIntent().getExtras().getString("title");
		
		initView();
		
		
	}

	private void initView() {
		setTitleByStr(title);
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		((TextView)findViewById(R.id.titlebar_right)).setText("保存");
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		
		findViewById(R.id.right_layout).setOnClickListener(this);
		
	}

	private void changeInfo(){
		// Kept in a field so the response callback writes exactly the submitted value into the
		// user info, even if the text is edited while the request runs.
		name = nameEdit.getText().toString();
		
		if(Utils.isEmpty(name)){
			showTost("请输入名字");
		}else{
			
			// Both callbacks close this dialog, so every request path ends with it dismissed.
			DialogFactory.getInstance(this).showLoadDialog("");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
			params.put("type", "1");
			params.put("name", name);
			Communications.stringRequestData(params, "http://app.service.example:8080/ROOT1/appjs/app_complete_info.action", getClass().getSimpleName().toString(), new RequestCallBack() {
				
				@Override
				public void onResponse(JSONObject response) {
					try {
						// Closed before any parsing, so a missing "result" or "key" still leaves
						// the dialog dismissed; the JSONException is only printed.
						DialogFactory.closeLoadDialog();
						JSONObject result = JSONUtil.getJSONObject(response, "result");
						// The server reports success as the string "1" under result.key.
						if(result.getString("key").equals("1")){
							MyApplication.inforBean.setNick_name(name);
							setResult(RESULT_OK);
							finish();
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
					// An empty error text just closes the dialog with no toast.
					if(!Utils.isEmpty(errorInfo)){
						showTost(errorInfo);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.right_layout:
			changeInfo();
			break;
		default:
			break;
		}
		
	}


}
