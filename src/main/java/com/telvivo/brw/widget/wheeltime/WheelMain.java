/*
 * Builds a date and time picker from five NumberPickers. The constructor parses the start, end and
 * initial times, sets each wheel's range and value, and hides year, month and day in the
 * hours-and-minutes mode. Year and month changes recompute the number of days. Reading a result
 * assembles a Calendar from all five wheels and clamps it between start and end before formatting,
 * so wheel values outside the range still give an in-range time. setItems is shared with CityMain
 * and EmotionMain to show arrays of text.
 */
package com.telvivo.brw.widget.wheeltime;

import android.view.View;
import android.widget.NumberPicker;

import com.telvivo.brw.R;
import com.telvivo.brw.util.Utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间滚轮(wheel_time_layout):年月日时分,或只有时分。选出的时间限制在给定的起止时间之内
 */
public class WheelMain {
	public static final int TYPE_YYMMDDHHmm = 0;
	public static final int TYPE_HHmm = 1;
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	private NumberPicker year, month, day, hour, min;
	private Date start, end;

	/** 起止和初始时间的格式为yyyy-MM-dd HH:mm:ss **/
	public WheelMain(View view, int type, String startTime, String endTime, String currentTime) {
		start = Utils.str2Date(startTime, FORMAT);
		end = Utils.str2Date(endTime, FORMAT);
		Calendar c = Calendar.getInstance();
		c.setTime(Utils.str2Date(currentTime, FORMAT));
		Calendar s = Calendar.getInstance();
		s.setTime(start);
		Calendar e = Calendar.getInstance();
		e.setTime(end);
		// In HHmm mode picked() therefore joins the start day with the chosen hour and minute, and
		// clamping keeps that within start and end.
		if (type == TYPE_HHmm) {
			// 只选时分,日期用起始时间的
			c.set(s.get(Calendar.YEAR), s.get(Calendar.MONTH), s.get(Calendar.DAY_OF_MONTH));
		}
		// The year wheel spans the start year to the end year; month, day, hour and minute keep
		// full ranges and are limited only by clamping in picked().
		year = wheel(view, R.id.biu_select_tiem_year, s.get(Calendar.YEAR), e.get(Calendar.YEAR), c.get(Calendar.YEAR));
		month = wheel(view, R.id.biu_select_tiem_month, 1, 12, c.get(Calendar.MONTH) + 1);
		// The day limit comes from the initial month: an initial time in a 30-day month gives a
		// wheel from 1 to 30.
		day = wheel(view, R.id.biu_select_tiem_day, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_MONTH));
		hour = wheel(view, R.id.biu_select_tiem_hour, 0, 23, c.get(Calendar.HOUR_OF_DAY));
		min = wheel(view, R.id.biu_select_tiem_min, 0, 59, c.get(Calendar.MINUTE));
		NumberPicker.OnValueChangeListener monthChanged = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				Calendar first = Calendar.getInstance();
				// Day 1 keeps a lenient Calendar from rolling into the next month before the
				// maximum is read, as day 31 in a 30-day month would.
				first.set(year.getValue(), month.getValue() - 1, 1);
				// NumberPicker moves a value above a lowered maximum down to it, so day 31 becomes
				// 30 after switching to a 30-day month.
				day.setMaxValue(first.getActualMaximum(Calendar.DAY_OF_MONTH));
			}
		};
		year.setOnValueChangedListener(monthChanged);
		month.setOnValueChangedListener(monthChanged);
		if (type == TYPE_HHmm) {
			year.setVisibility(View.GONE);
			month.setVisibility(View.GONE);
			day.setVisibility(View.GONE);
		}
	}

	private static NumberPicker wheel(View view, int id, int minValue, int maxValue, int value) {
		NumberPicker picker = (NumberPicker) view.findViewById(id);
		picker.setMinValue(minValue);
		picker.setMaxValue(maxValue);
		picker.setValue(value);
		return picker;
	}

	/** 让滚轮显示这组文字 **/
	static void setItems(NumberPicker wheel, String[] names) {
		// Old labels are cleared first so they are not applied to the new range while min and max
		// change.
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		// An empty array still gets range 0 to 0 and one blank label, so the wheel never has an
		// empty range.
		wheel.setMaxValue(Math.max(names.length - 1, 0));
		wheel.setDisplayedValues(names.length == 0 ? new String[] { "" } : names);
		wheel.setValue(0);
		// Set after the labels, so the wheel stops at its ends instead of cycling.
		wheel.setWrapSelectorWheel(false);
	}

	private Date picked() {
		Calendar c = Calendar.getInstance();
		// The month wheel is 1-based while Calendar months are 0-based, hence the minus one.
		c.set(year.getValue(), month.getValue() - 1, day.getValue(), hour.getValue(), min.getValue(), 0);
		Date date = c.getTime();
		// A time before start returns start itself and one after end returns end.
		return date.before(start) ? start : date.after(end) ? end : date;
	}

	/** yyyy-MM-dd HH:mm:ss **/
	public String getTime() {
		return Utils.DateToStr(picked(), FORMAT);
	}

	/** TYPE_HHmm时为HH:mm,否则为yyyy-MM-dd HH:mm **/
	public String getTime(int type) {
		return Utils.DateToStr(picked(), type == TYPE_HHmm ? "HH:mm" : "yyyy-MM-dd HH:mm");
	}

	/** yyyy-MM-dd HH:mm **/
	public String getTimeWithoutss() {
		return getTime(TYPE_YYMMDDHHmm);
	}
}
