/*
 * Base for screens: toasts, title bar text, a keyboard toggle, window transparency and dp-to-pixel
 * conversion.
 */
package com.telvivo.brw.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.brw.R;

/**
 * 所有界面的父类:提示,标题栏(layout titlebar)
 */
public class BaseActivity extends Activity {

	public void showTost(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void setTitleByStr(String title) {
		// Needs a content view that contains titlebar_name, so call it after setContentView.
		TextView name = (TextView) findViewById(R.id.titlebar_name);
		name.setText(title);
		name.setVisibility(View.VISIBLE);
	}

	public void setTitleById(int id) {
		setTitleByStr(getString(id));
	}

	/**
	 * 打开或关闭软键盘
	 */
	public void showSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the keyboard: it opens when hidden and hides when shown.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 设置窗口透明度
	 */
	public void setBackgroundAlpha(Window window, float alpha) {
		WindowManager.LayoutParams lp = window.getAttributes();
		// Window alpha runs from 0, fully transparent, to 1, opaque.
		lp.alpha = alpha;
		window.setAttributes(lp);
	}

	public int dp2px(int dp) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
}
