/*
 * Shows the about screen: it sets the layout and title, turns the title bar's left button into a
 * back control that closes the screen, and prints the app version with a "v" in front.
 */
package com.telvivo.brw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.util.Utils;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because setTitleById looks up the title bar view inside
		// it.
		setContentView(R.layout.activity_about);
		setTitleById(R.string.about);
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		((TextView) findViewById(R.id.version_code)).setText("v" + Utils.getAppVersion(this));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
