/*
 * Lets the user pick a city. onCreate builds the list with a header showing the saved city, then
 * requests all cities from the server. The response fills data, and only after that is an adapter
 * attached. Tapping a city saves its name and id in preferences, opens ChoiceSchoolActivity and
 * closes this screen, so the school step can read the chosen city id.
 */
package com.telvivo.brw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.adapter.CommonAdapter;
import com.telvivo.brw.adapter.ViewHolder;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.model.CityVO;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市,再到ChoiceSchoolActivity选择学校
 */
public class ChoiceCityActivity extends BaseActivity implements View.OnClickListener {
	private ListView listView;
	private List<CityVO> data = new ArrayList<CityVO>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_city);
		initView();
		getCityList();
	}

	private void initView() {
		setTitleByStr("选择城市");
		// The back button appears only once isFirstRun has been stored as false. On a first run,
		// or with no stored value, the default true keeps it hidden, so the user has to pick a
		// city.
		if (!PreferencesUtils.getBoolean(getApplicationContext(), "isFirstRun", true)) {
			TextView left = (TextView) findViewById(R.id.titlebar_left);
			left.setVisibility(View.VISIBLE);
			left.setOnClickListener(this);
		}
		listView = (ListView) findViewById(R.id.listView);
		View header = LayoutInflater.from(this).inflate(R.layout.list_city_header, null);
		String city_name = PreferencesUtils.getString(getApplicationContext(), "city_name");
		((TextView) header.findViewById(R.id.current_city)).setText(Utils.isEmpty(city_name) ? "请选择您所在的城市"
				: "当前城市：" + city_name);
		// Passing false makes the header unclickable, but it still takes list position 0.
		listView.addHeaderView(header, null, false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position counts the header, so the first city, at position 1, maps to data index
				// 0.
				CityVO city = data.get(position - 1);
				PreferencesUtils.putString(getApplicationContext(), "city_name", city.getCity_name());
				PreferencesUtils.putString(getApplicationContext(), "city_id", city.getCity_id());
				startActivity(new Intent(ChoiceCityActivity.this, ChoiceSchoolActivity.class));
				finish();
			}
		});
	}

	private void getCityList() {
		// Both callbacks close this dialog, including the error path.
		DialogFactory.getInstance(this).showLoadDialog("");
		Communications.stringRequestData(new HashMap<String, Object>(),
				"http://app.service.example:8080/ROOT1/appjs/app_school_all.action", getClass().getSimpleName(),
				new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						DialogFactory.closeLoadDialog();
						try {
							JSONObject result = response.getJSONObject("result");
							// A key of "1" marks success; any other key shows the server's message
							// instead.
							if (result.getString("key").equals("1")) {
								JSONArray list = JSONUtil.getJSONArray(result, "list");
								for (int i = 0; i < list.length(); i++) {
									// Items are appended, so data holds the cities in server
									// order; this request runs once per onCreate.
									data.add(JSONUtil.fromJson(list.getJSONObject(i).toString(), CityVO.class));
								}
								showListView();
							} else {
								showTost(result.getString("message"));
							}
						} catch (JSONException e) {
							// A malformed response is only logged: the dialog is already closed
							// and the list stays empty.
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
						// An empty error text shows nothing.
						if (!Utils.isEmpty(errorInfo)) {
							showTost(errorInfo);
						}
					}
				});
	}

	private void showListView() {
		// The adapter keeps the same data list the click handler indexes, so their positions stay
		// aligned.
		listView.setAdapter(new CommonAdapter<CityVO>(getApplicationContext(), data, R.layout.adapter_citychat) {
			@Override
			public void convert(ViewHolder helper, CityVO item) {
				helper.setText(R.id.nickname, item.getCity_name());
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_left) {
			finish();
		}
	}
}
