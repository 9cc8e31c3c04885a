/*
 * Lets the user pick a report reason from a radio group and returns it to the caller. The type and
 * typeString fields are never assigned in this class; the checked-change listener is given this
 * activity. The confirm control in the title bar returns both fields as RESULT_OK extras, while
 * back leaves with no result.
 */
package com.telvivo.brw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.util.Utils;

public class ReportCauseActivity extends BaseActivity implements View.OnClickListener {


	/**
	 * Package-private; while it is null or empty, confirming shows a prompt instead of returning.
	 */
	String type;
	String typeString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_cause);

		initViews();

	}

	private void initViews() {
		TextView left_titlebar_name = (TextView) findViewById(R.id.titlebar_left);
		left_titlebar_name.setVisibility(View.VISIBLE);

		TextView molde_titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		molde_titlebar_name.setText("举报原因");
		molde_titlebar_name.setVisibility(View.VISIBLE);

		TextView right_titlebar_text = (TextView) findViewById(R.id.titlebar_right);
		right_titlebar_text.setText("确定");
		right_titlebar_text.setVisibility(View.VISIBLE);


		left_titlebar_name.setOnClickListener(this);
		findViewById(R.id.right_layout).setOnClickListener(this);
		RadioGroup radioGroup =(RadioGroup)findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(new CauseCheckedListener(this));

	}


	@Override
	public void onClick(View v) {


		switch (v.getId()){
			case R.id.titlebar_left:
				// Leaving without setResult delivers RESULT_CANCELED to the caller.
				onBackPressed();
				break;
			case R.id.right_layout:

				if(Utils.isEmpty(type)){
					showTost("请选择举报原因");
				}else{
					Intent intent = new Intent();
					// These extra keys must match the ones ReportActivity reads in
					// onActivityResult.
					intent.putExtra("type",type);
					intent.putExtra("typeString",typeString);
					setResult(RESULT_OK,intent);
					finish();
				}
				break;
		}
	}
}
