/*
 * Copies the checked radio button's tag and label into ReportCauseActivity's type and typeString
 * fields on every selection change, so the activity always reads the latest cause from them.
 */
package com.telvivo.brw.activity;

import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 选中的举报原因:type为按钮的tag(原因代码),typeString为按钮的文字
 */
class CauseCheckedListener implements RadioGroup.OnCheckedChangeListener {
	private ReportCauseActivity activity;

	CauseCheckedListener(ReportCauseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton button = (RadioButton) group.findViewById(checkedId);
		// Every button needs a String tag, or this cast fails.
		activity.type = (String) button.getTag();
		activity.typeString = button.getText().toString();
	}
}
