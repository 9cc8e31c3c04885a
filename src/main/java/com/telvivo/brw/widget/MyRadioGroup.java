/*
 * A LinearLayout that acts as a radio group over RadioButtons nested at any depth. Once inflation
 * finishes it hooks every button, and whenever one becomes checked it unchecks all the others.
 * Buttons added after inflation are not hooked.
 */
package com.telvivo.brw.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选组,单选按钮可以分在几行(嵌套的布局)里
 */
public class MyRadioGroup extends LinearLayout {

	public interface OnCheckChangeListener {
		/** checkedId为选中按钮的id **/
		void onCheckedChanged(MyRadioGroup group, int checkedId);
	}

	private OnCheckChangeListener listener;

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(OnCheckChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		watch(this);
	}

	private void watch(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				((RadioButton) child).setOnCheckedChangeListener(checkListener);
			} else if (child instanceof ViewGroup) {
				watch((ViewGroup) child);
			}
		}
	}

	/**
	 * This walks the whole tree, not just the sibling row, so buttons in different nested layouts
	 * exclude each other.
	 */
	private void uncheckOthers(ViewGroup group, View checked) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton && child != checked) {
				((RadioButton) child).setChecked(false);
			} else if (child instanceof ViewGroup) {
				uncheckOthers((ViewGroup) child, checked);
			}
		}
	}

	private final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking the others calls back here with false, which is ignored. That avoids
			// recursion, and the listener hears only the new selection.
			if (isChecked) {
				uncheckOthers(MyRadioGroup.this, buttonView);
				if (listener != null) {
					listener.onCheckedChanged(MyRadioGroup.this, buttonView.getId());
				}
			}
		}
	};
}
