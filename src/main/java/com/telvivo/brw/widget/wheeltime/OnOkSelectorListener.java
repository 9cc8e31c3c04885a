/*
 * One overload per selector type, so the receiver gets the selector that was used.
 */
package com.telvivo.brw.widget.wheeltime;

/**
 * 滚轮选择框点"确定"时回调,参数是所用的选择器
 */
public interface OnOkSelectorListener {
	void onOkSelector(EmotionMain wheelMain);

	void onOkSelector(WheelMain wheelMain);

	void onOkSelector(CityMain wheelMain);
}
