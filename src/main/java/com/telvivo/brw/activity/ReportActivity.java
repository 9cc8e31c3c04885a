/*
 * Collects a report against one bill. The bill id comes in as an intent extra, the reason code
 * comes back from the reason picker started for a result, and the text is read from the input
 * field when submit is pressed. The submit click requires both a reason and text before it posts
 * them, with the stored login token, through the shared request helper. A loading dialog is shown
 * before posting, and the reply goes to a separate callback object built with this activity.
 */
package com.telvivo.brw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;

import java.util.HashMap;

public class ReportActivity extends BaseActivity implements View.OnClickListener {


	/**
	 * Read once in onCreate; it is null if the launching intent had no such extra, and is then
	 * sent as null.
	 */
	private String billId;
	/**
	 * Stays null until the picker returns RESULT_OK, and while it is empty submission is blocked.
	 */
	private String type;
	/**
	 * Refilled from the text field on each submit click, just before validation.
	 */
	private String content;
	private TextView typeTextView;
	private EditText contentEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);

		billId = getIntent().getStringExtra("bill_id");

		initViews();

	}

	private void initViews() {
		TextView middle_titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		middle_titlebar_name.setText("举报");
		middle_titlebar_name.setVisibility(View.VISIBLE);
		TextView left_titlebar_name = (TextView) findViewById(R.id.titlebar_left);
		left_titlebar_name.setVisibility(View.VISIBLE);

		typeTextView = (TextView)findViewById(R.id.typeTextView);
		contentEditText = (EditText)findViewById(R.id.content);

		left_titlebar_name.setOnClickListener(this);
		findViewById(R.id.report_cause).setOnClickListener(this);
		findViewById(R.id.btn).setOnClickListener(this);

	}

	private void submitReport() {
		DialogFactory.getInstance(this).showLoadDialog("");
//		 token,bill_id,type,content
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Read from preferences on every submit, so a token saved after this screen opened is
		// still used.
		params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
		params.put("bill_id",billId);
		params.put("type",type );
		params.put("content", content);
		Communications.stringRequestData(params,"http://app.example:8080/ROOT1/appjs/app_insertReportInfo.action"
			, getClass().getSimpleName().toString(),new SubmitReportCallback(this));
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the earlier type and label unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// result of the report cause picker
				case 25:
					Bundle bundle = data.getExtras();
					type = bundle.getString("type");
					String typeString = bundle.getString("typeString");
					typeTextView.setText(typeString);
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {


		switch (v.getId()){
			case R.id.titlebar_left:
				finish();
				break;
			case R.id.report_cause:
				Intent intent = new Intent(this, ReportCauseActivity.class);
				// This request code must equal the case in onActivityResult, or the chosen reason
				// is never applied.
				startActivityForResult(intent,25);
				break;
			case R.id.btn:
				content = contentEditText.getText().toString();
				// The reason is checked before the text, so with both empty only the reason prompt
				// appears.
				if(Utils.isEmpty(type)){
					showTost("请选择举报原因");
				}else if (Utils.isEmpty(content)){
					showTost("请输入举报内容");
				}else{
					submitReport();
				}
				break;
		}
	}
}
