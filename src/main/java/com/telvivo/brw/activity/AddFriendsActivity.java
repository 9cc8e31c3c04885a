/*
 * Searches for users by nickname and lists them, opening a user's profile when a row is tapped.
 * The query field keeps nick_name current, and the keyboard action clears datas and calls
 * searchFriends. Each response appends its users to datas and hands the list to showList. showList
 * makes the adapter on the first call and refreshes it on later calls; datas is the single list
 * behind both the adapter and the row-click lookup.
 */
package com.telvivo.brw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.adapter.CommonAdapter;
import com.telvivo.brw.adapter.ViewHolder;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.model.FriendsVO;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.LogUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;
import com.telvivo.brw.widget.xlistview.XlistView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加好友
 * 
 * 
 */
public class AddFriendsActivity extends BaseActivity implements View.OnClickListener,XlistView.IXListViewListener {
	
	private CommonAdapter<FriendsVO> commAdapter;
	/**
	 * Shared with the adapter after the first showList call, so clearing or appending to it
	 * changes what the list shows.
	 */
	private List<FriendsVO> datas=new ArrayList<>();
	
	private XlistView listView;
	private EditText query;
	
	/**
	 * page starts at 1 and is raised only by onLoadMore; list_count asks for 20 rows per page.
	 */
	private int page = 1;
	private int pageCount = 0;
	private int list_count = 20; 
	/**
	 * Seconds since the epoch, fixed when the activity is created, and sent as the "time"
	 * parameter on every page.
	 */
	private long refreshDate = (new Date().getTime() / 1000);
	
	/**
	 * Starts empty and is updated on every text change, so a search uses whatever the field holds
	 * at that moment.
	 */
	private String nick_name="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfriends);
		
		initView();
		setListener();
	}
	
	
	
	//查询好友列表
	private void searchFriends() {
		DialogFactory.getInstance(this).showLoadDialog("");
		
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
		params.put("nick_name", nick_name);
		
		params.put("page", page + "");
		params.put("list_count", list_count + "");
		params.put("time", refreshDate + "");
		
		Communications.stringRequestData(params, 
				"http://api.example:8080/ROOT1/appjs/app_searchFriendList.action", this.getClass().getSimpleName().toString(),
				new RequestCallBack() {
			
			@Override
			public void onResponse(JSONObject response) {
				
				LogUtil.LogD("【查询:】"+response.toString());
				
				JSONObject result = JSONUtil.getJSONObject(response,
						"result");
				String key = JSONUtil.getString(result,"key");
				DialogFactory.closeLoadDialog();
				if (key.equals("1")) {
					JSONArray list = JSONUtil.getJSONArray(
							result, "list");
					// New users are appended, so a loaded page adds to the rows already shown
					// instead of replacing them.
					for (int i = 0; i < list.length(); i++) {
						FriendsVO friendsVO = JSONUtil.fromJson(JSONUtil.getJSONObject(list,
								i).toString(), FriendsVO.class);
						datas.add(friendsVO);	
					}
					
					// If nothing has been collected, only a toast is shown; the list was already
					// cleared before the request, so it stays empty.
					if(datas.size()==0){
						showTost("未查询到数据...");
						return;
					}
					
					showList(datas);
					
				} else {
					String msg = JSONUtil.getString(result,"message");
					showTost(msg);
				}
			}
			
			@Override
			public void onErrorResponse(String errorInfo) {
				DialogFactory.closeLoadDialog();
				if (!Utils.isEmpty(errorInfo)) {
					showTost(errorInfo);
				}
			}
		});

	}
	
	private void setListener() {
		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				nick_name=s.toString();
				System.out.println(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean result = false;
				// The search runs only when the editor action id equals 3; other actions return
				// false and are left to default handling.
				if (3 == actionId) {

					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// The soft keyboard is hidden first, so the results are not covered by it.
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
					}
					result = true;
					// The list is cleared and the adapter refreshed before the request, so old
					// results disappear while the new search runs.
					datas.clear();
					showList(datas);
					searchFriends();
				}
				return result;
			}
		});
	}

	private void initView() {
		TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setText("添加好友");
		titlebar_name.setVisibility(View.VISIBLE);
		TextView titlebar_left = (TextView) findViewById(R.id.titlebar_left);
		titlebar_left.setVisibility(View.VISIBLE);
		titlebar_left.setOnClickListener(this);
		
		query=(EditText) findViewById(R.id.query);
		
		listView=(XlistView) findViewById(R.id.listView);
		listView.setXListViewListener(this);
		// Pull-to-load and pull-to-refresh are both turned off, so the list is filled only by
		// searches started from the keyboard.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				Intent intent=new Intent(AddFriendsActivity.this, OtherUserInfoActivity.class);
				// The click position is shifted down by one before indexing datas, so position 1
				// opens datas.get(0).
				intent.putExtra("account_id", datas.get(arg2-1).getAccount_id());
				startActivity(intent);
			}
		});

	}

	private void showList(List<FriendsVO> result) {
		if (commAdapter == null) {
			// The first call adopts the given list as datas, so the adapter and this activity
			// share one list object.
			datas = result;

			commAdapter = new CommonAdapter<FriendsVO>(AddFriendsActivity.this, result,
					R.layout.list_addfriends_item) {

				@Override
				public void convert(ViewHolder helper, FriendsVO item) {
					
					helper.setImageUrl(R.id.header, item.getUrl());	
					
					TextView name=helper.getView(R.id.name);				
					name.setText(item.getNick_name());

				}
			};

			listView.setAdapter(commAdapter);
		} else {
			// On later calls datas is replaced only when it is null or empty; otherwise the
			// adapter is refreshed with the current datas.
			if (datas == null || datas.size() == 0) {
				datas = result;
			}

			commAdapter.onDateChange(datas);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		}
	}



	@Override
	public void onRefresh() {
		
	}



	@Override
	public void onLoadMore() {
		
		// With no network, the load-more indicator is stopped and page is left as it was, so a
		// later attempt asks for the same page.
		if (!Utils.isNetworkConnected(getApplicationContext())) {			
			showTost("无网络连接，请检查网络");
			listView.stopLoadMore();
			return;
		}
		
		// Moves to the next page and appends its users to datas through searchFriends.
		page++;		
		searchFriends();
		
	}
}
