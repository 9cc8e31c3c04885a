/*
 * A text field that shows a clear icon on its right only while it holds text. A text watcher
 * toggles the icon, and a touch released over the icon empties the field.
 */
package com.telvivo.brw.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.telvivo.brw.R;

/**
 * 有内容时右侧显示清除按钮的输入框,点击按钮清空
 */
public class AutoClearEditText extends EditText {
	private Drawable clear;

	public AutoClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clear = getResources().getDrawable(R.drawable.ic_delete);
		clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showClear();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		showClear();
	}

	private void showClear() {
		Drawable[] d = getCompoundDrawables();
		// Only the right slot is swapped; any left, top and bottom drawables are kept. Clearing
		// the text in onTouchEvent reaches here through the watcher, which hides the icon.
		setCompoundDrawables(d[0], d[1], length() > 0 ? clear : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit area is the icon's width just inside the right padding. For example, with width
		// 400, right padding 10 and a 40 px icon, any release at x above 350 clears the field.
		if (event.getAction() == MotionEvent.ACTION_UP && length() > 0
				&& event.getX() > getWidth() - getPaddingRight() - clear.getIntrinsicWidth()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
