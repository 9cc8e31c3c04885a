/*
 * Lists the schools of the city saved in preferences, fetched from the server by city name.
 * Tapping a school marks the first run as done. If the school id differs from the stored one, the
 * id and name are saved and change_school is flagged. Every activity the application tracks is
 * then finished and the main screen is started. On the first run the back button is hidden, so a
 * school must be picked.
 */
package com.telvivo.brw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.adapter.CommonAdapter;
import com.telvivo.brw.adapter.ViewHolder;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.datastructs.MyApplication;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.model.SchoolVO;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.LogUtil;
import com.telvivo.brw.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceSchoolActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	private final int CHANGE_SCHOOL = 1;
	private List<SchoolVO> data = new ArrayList<SchoolVO>();
	private String city_name = "";
	private String city_id = "";
	private boolean isFirstRun = true;
	/**
	 * Used so onCreate can register this screen with the application's activity list and a tap can
	 * finish them all.
	 */
	private MyApplication application;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_school);
		application = (MyApplication)getApplication();
		application.addActivity(this);

		// Defaults to true when the key has never been written.
		isFirstRun = PreferencesUtils.getBoolean(getApplicationContext(), "isFirstRun", true);
		// Must run before initView, which shows city_name as the title, and before getSchoolList,
		// which sends it.
		getCacheData();
		initView();
		getSchoolList();
	}
	
	private String[] schools = {"上海交通大学","北京大学","清华大学"};

	private void initData() {
		for (int i = 0; i < schools.length; i++) {
			SchoolVO bean = new SchoolVO();
			bean.setSchool_name(schools[i]);
			data.add(bean);
		}
		showListView();
	}

	private void getCacheData() {
		city_id = PreferencesUtils.getString(getApplicationContext(), "city_id");
		city_name = PreferencesUtils.getString(getApplicationContext(), "city_name");
	}

	private void initView() {
		if (isFirstRun)
            findViewById(R.id.titlebar_left).setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.titlebar_name);
        title.setText(city_name);
        title.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.listView);
		// The listener is attached even when the button is hidden on the first run.
		findViewById(R.id.titlebar_left).setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight into data because the list has no header rows.
				SchoolVO bean = data.get(position);

				// Cleared on any tap, even when the same school is picked again.
				PreferencesUtils.putBoolean(getApplicationContext(), "isFirstRun", false);
				// Picking the stored school, say id "7" when "7" is saved, writes nothing and
				// leaves change_school unset.
				if (!bean.getSchool_id().equals(PreferencesUtils.getString(getApplicationContext(), "school_id"))){
					PreferencesUtils.putString(getApplicationContext(), "school_id", bean.getSchool_id());
					PreferencesUtils.putString(getApplicationContext(), "school_name", bean.getSchool_name());
					PreferencesUtils.putBoolean(getApplicationContext(), "change_school", true);
				}
				// This activity was registered in onCreate, so it is among those finished before
				// the main screen opens.
				application.finishAllActivity();
				startActivity(new Intent(ChoiceSchoolActivity.this,MainActivity.class));
			}
		});
	}

	private void getSchoolList() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The server filters by city name; city_id is loaded but not sent.
		params.put("city_name", city_name);

		Communications.stringRequestData(params, "http://app.service.example:8080/ROOT1/appjs/app_schoollist.action", getClass().getSimpleName(), new RequestCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtil.LogD("【学校列表:】" + response.toString());
				try {
					JSONObject result = response.getJSONObject("result");
					if (result.getString("key").equals("1")) {
						JSONArray list = result.getJSONArray("list");
						// Appended to data, which this method never clears.
						for (int i = 0; i < list.length(); i++) {
							SchoolVO bean = JSONUtil.fromJson(list.getJSONObject(i).toString(), SchoolVO.class);
							data.add(bean);
						}
                        // An empty list shows a toast and closes the screen instead of showing an
                        // empty list.
                        if (data.size() == 0){
                            showTost("当前城市没有学校数据,请重新选择!");
                            finish();
                        } else
						    showListView();
                        // Returning here skips the failure path below.
                        return;
					}
                    String msg = result.getString("message");
                    showTost(msg);
                    // For any key other than "1", the server message is shown and the user is sent
                    // back.
                    onBackPressed();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(String errorInfo) {
				// On a network error only a toast is shown; the list stays as it was.
				showTost(errorInfo);
			}
		});
	}

	protected void showListView() {
		// A fresh adapter over the current data; each row shows only the school name, in the
		// layout's nickname view.
		CommonAdapter<SchoolVO> adapter = new CommonAdapter<SchoolVO>(getApplicationContext(), data, R.layout.adapter_citychat) {
			@Override
			public void convert(ViewHolder helper, SchoolVO item) {
				helper.setText(R.id.nickname, item.getSchool_name());
			}
		};
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		default:
			break;
		}
	}
}
