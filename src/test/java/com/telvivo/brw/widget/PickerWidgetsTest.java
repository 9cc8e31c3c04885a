/*
 * Checks the app's picker widgets under Robolectric by inflating their layouts, setting the
 * NumberPickers directly and reading the results back. It covers the time wheel's output formats
 * and its start bound, the two-level city and school wheel, the radio group's item replacement and
 * its silent check, and the pinyin grouping of friends. Each test inflates fresh views from the
 * shared application context, so no widget state carries from one test to the next.
 */
package com.telvivo.brw.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import com.telvivo.brw.R;
import com.telvivo.brw.adapter.FriendsPinyinAdapter;
import com.telvivo.brw.model.FriendsVO;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.widget.wheeltime.CityMain;
import com.telvivo.brw.widget.wheeltime.WheelMain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PickerWidgetsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Inflating with a null parent returns the layout's root view detached, which is enough for
	 * the widgets to find their pickers by id.
	 */
	private View inflate(int layout) {
		return LayoutInflater.from(context).inflate(layout, null);
	}

	@Test
	public void wheelMainGivesThePickedTimeInEachFormatWithinItsBounds() {
		View view = inflate(R.layout.wheel_time_layout);
		// The arguments are the wheel type, the start bound, the end bound and the initial time;
		// changing only the hour to 17 keeps the initial date and minute, so the full format reads
		// 2026-03-05 17:30:00.
		WheelMain wheel = new WheelMain(view, WheelMain.TYPE_YYMMDDHHmm, "2026-01-10 08:00:00",
				"2027-12-31 23:59:59", "2026-03-05 09:30:00");
		((NumberPicker) view.findViewById(R.id.biu_select_tiem_hour)).setValue(17);
		assertEquals("2026-03-05 17:30:00", wheel.getTime());
		assertEquals("2026-03-05 17:30", wheel.getTimeWithoutss());
		assertEquals("17:30", wheel.getTime(WheelMain.TYPE_HHmm));
		((NumberPicker) view.findViewById(R.id.biu_select_tiem_month)).setValue(1);
		((NumberPicker) view.findViewById(R.id.biu_select_tiem_day)).setValue(2);
		assertEquals("2026-01-10 08:00", wheel.getTimeWithoutss());

		View hours = inflate(R.layout.wheel_time_layout);
		// With TYPE_HHmm the year picker is hidden, and the test expects the initial 09:30 back
		// even though that date lies outside the one-day bounds.
		WheelMain hourWheel = new WheelMain(hours, WheelMain.TYPE_HHmm, "1991-10-10 00:00:00", "1991-10-10 23:59:59",
				"2026-03-05 09:30:00");
		assertEquals(View.GONE, hours.findViewById(R.id.biu_select_tiem_year).getVisibility());
		assertEquals("09:30", hourWheel.getTime(WheelMain.TYPE_HHmm));
	}

	@Test
	public void cityMainGivesThePickedSchoolOfThePickedCity() {
		View view = inflate(R.layout.wheel_city_layout);
		// Two cities, where only the second has two schools, so picking the second city and then
		// its second school gives a result that differs from the defaults.
		String json = "[{\"city_id\":\"1\",\"city_name\":\"上海\",\"schoolInfo\":[{\"school_id\":\"11\",\"school_name\":\"甲大学\"}]},"
				+ "{\"city_id\":\"2\",\"city_name\":\"北京\",\"schoolInfo\":[{\"school_id\":\"21\",\"school_name\":\"乙大学\"},"
				+ "{\"school_id\":\"22\",\"school_name\":\"丙大学\"}]}]";
		CityMain city = new CityMain(context, view, json, CityMain.CITY_TYPE.LEVEL_TWO);
		// Before any pick, the wheel answers with the first school of the first city.
		assertEquals("11", city.getCurentCityId());
		NumberPicker cities = (NumberPicker) view.findViewById(R.id.biu_select_city_province);
		cities.setValue(1);
		// the picker calls its listener only on a user's scroll
		NumberPicker.OnValueChangeListener listener = ReflectionHelpers.getField(cities,
				"mOnValueChangeListener");
		// Passing 0 to 1 stands in for a scroll to the second city, so the school wheel is filled
		// with that city's schools before index 1 is picked.
		listener.onValueChange(cities, 0, 1);
		((NumberPicker) view.findViewById(R.id.biu_select_city_city)).setValue(1);
		assertEquals("丙大学", city.getTwoName());
		assertEquals("22", city.getCurentCityId());
	}

	@Test
	public void multiLineRadioGroupReplacesItsItemsAndChecksWithoutTellingItsListener() {
		MultiLineRadioGroup group = new MultiLineRadioGroup(context, null);
		final List<String> told = new ArrayList<String>();
		group.setOnCheckChangedListener(new MultiLineRadioGroup.OnCheckedChangedListener() {
			@Override
			public void onItemChecked(MultiLineRadioGroup g, int itemPostion, boolean ischecked) {
				told.add(itemPostion + " " + ischecked);
			}
		});
		// The second call replaces the three items, which leaves two checkboxes rather than five.
		group.addAll(Arrays.asList("a", "b", "c"));
		group.addAll(Arrays.asList("d", "e"));
		assertEquals(2, group.getChildCount());
		// Checking from code must not reach the listener, while the click on item 0 below is
		// reported once as "0 true".
		group.setItemChecked(1);
		assertTrue(((CheckBox) group.getChildAt(1)).isChecked());
		assertTrue(told.isEmpty());
		group.getChildAt(0).performClick();
		assertEquals(Arrays.asList("0 true"), told);
	}

	@Test
	public void friendsAreGroupedUnderTheirPinyinInitialInLetterOrder() {
		List<FriendsVO> friends = new ArrayList<FriendsVO>();
		// The initials are Z, B, L, Z and a digit. The digit falls under "#", so there are four
		// groups, sorted with "#" first, and Z holds two friends.
		for (String name : new String[] { "张三", "bob", "李四", "赵六", "9号" }) {
			friends.add(JSONUtil.fromJson("{\"nick_name\":\"" + name + "\"}", FriendsVO.class));
		}
		FriendsPinyinAdapter adapter = new FriendsPinyinAdapter(context, friends);
		assertEquals(4, adapter.getGroupCount());
		assertEquals(0, adapter.getAssort().getHashList().indexOfKey("#"));
		assertEquals(1, adapter.getAssort().getHashList().indexOfKey("B"));
		assertEquals(2, adapter.getAssort().getHashList().indexOfKey("L"));
		int z = adapter.getAssort().getHashList().indexOfKey("Z");
		assertEquals(3, z);
		assertEquals(2, adapter.getChildrenCount(z));
		assertEquals(-1, adapter.getAssort().getHashList().indexOfKey("Q"));
	}
}
