/*
 * A single NumberPicker that shows a caller's array of labels and reports the chosen index and
 * label.
 */
package com.telvivo.brw.widget.wheeltime;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.telvivo.brw.R;

/**
 * 单列滚轮:从一组文字中选一项(wheel_emotion_layout)
 */
public class EmotionMain {
	private NumberPicker wheel;
	private String[] names;

	public EmotionMain(Context context, View view) {
		wheel = (NumberPicker) view.findViewById(R.id.biu_select_city_province);
	}

	/**
	 * Must run before getOneName, which reads names.
	 */
	public void initCityPicker(String[] names) {
		this.names = names;
		WheelMain.setItems(wheel, names);
	}

	public int getCurrentPosition() {
		return wheel.getValue();
	}

	public String getOneName() {
		// An empty array is shown as one blank entry, so its index 0 is answered with an empty
		// string.
		return names.length == 0 ? "" : names[getCurrentPosition()];
	}
}
