/*
 * Drives two NumberPickers from a JSON array of cities, each with its schools. The first wheel
 * lists city names, and whenever its value changes the second wheel is refilled with that city's
 * schools and reset to the first. The getters read the chosen school through both wheels' current
 * values and give an empty string when there are no cities or the chosen city has no schools.
 */
package com.telvivo.brw.widget.wheeltime;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.telvivo.brw.R;
import com.telvivo.brw.model.CityVO;
import com.telvivo.brw.util.JSONUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 城市与学校两列滚轮(wheel_city_layout),数据是app_school_all返回的城市列表JSON
 */
public class CityMain {

	public enum CITY_TYPE {
		LEVEL_TWO
	}

	private NumberPicker cityWheel, schoolWheel;
	private List<CityVO> cities;

	public CityMain(Context context, View view, String json, CITY_TYPE type) {
		// The JSON is parsed once; the list is fixed in size and only read afterwards.
		cities = Arrays.asList(JSONUtil.fromJson(json, CityVO[].class));
		cityWheel = (NumberPicker) view.findViewById(R.id.biu_select_city_province);
		schoolWheel = (NumberPicker) view.findViewById(R.id.biu_select_city_city);
		String[] names = new String[cities.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = cities.get(i).getCity_name();
		}
		WheelMain.setItems(cityWheel, names);
		cityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				showSchools();
			}
		});
		// Fills the school wheel for the city at index 0, since setItems has just reset the city
		// wheel to 0.
		showSchools();
	}

	/** 第二列显示所选城市的学校 **/
	private void showSchools() {
		// The city wheel's value indexes cities directly; with no cities the array is empty and
		// setItems shows one blank entry.
		String[] names = new String[cities.isEmpty() ? 0 : cities.get(cityWheel.getValue()).getSchoolInfo().size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = cities.get(cityWheel.getValue()).getSchoolInfo().get(i).getSchool_name();
		}
		WheelMain.setItems(schoolWheel, names);
	}

	private boolean hasSchool() {
		// Guards both getters: an empty list still leaves a blank entry at index 0 on the wheel,
		// with no school behind it.
		return !cities.isEmpty() && !cities.get(cityWheel.getValue()).getSchoolInfo().isEmpty();
	}

	/** 所选的学校名 **/
	public String getTwoName() {
		return hasSchool() ? cities.get(cityWheel.getValue()).getSchoolInfo().get(schoolWheel.getValue()).getSchool_name() : "";
	}

	/** 所选学校的id **/
	public String getCurentCityId() {
		return hasSchool() ? cities.get(cityWheel.getValue()).getSchoolInfo().get(schoolWheel.getValue()).getSchool_id() : "";
	}
}
