/*
 * Fetches the signed-in user's friends with the stored token and shows them in an expandable list
 * grouped by the adapter's assort keys, alongside a touchable index bar. onCreate binds the views,
 * attaches the index-bar listener, then starts the request. On success the response sets
 * invite_number and fills datas, and showList builds the adapter, adds the header and expands the
 * groups. Touching the index bar jumps to the matching group and shows the touched string in a
 * centred popup, which is dismissed on release.
 */
package com.telvivo.brw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.adapter.FriendsPinyinAdapter;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.model.FriendsVO;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.LogUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.ScreenUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;
import com.telvivo.brw.widget.expandablelistview.FriendsAssortView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的朋友列表
 */
public class MyFriendsActivity extends BaseActivity implements OnClickListener {

	private EditText query;
	
	/**
	 * Read from the response before showList runs; the header shows it in its count badge unless
	 * it equals "0".
	 */
	private String invite_number;
	
	/** 显示触摸字母的弹窗 */
	private PopupWindow popupWindow;
	private ExpandableListView eListView;
	
	private FriendsAssortView assortView;
	private FriendsPinyinAdapter adapter = null;
	private List<FriendsVO> cachDatas = new ArrayList<FriendsVO>();
	/**
	 * Friends parsed from a successful response, appended in response order and handed to the
	 * adapter.
	 */
	private List<FriendsVO> datas = new ArrayList<FriendsVO>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfriends);
		// Views are bound first because the listener attaches to assortView and the request
		// callback later uses eListView.
		initView();
		initListener();
		getMyFriends();
	}

	/**
	 * 获取我的朋友
	 */
	private void getMyFriends(){
		// The loading dialog is closed in both the success and error callbacks.
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
		Communications.stringRequestData(params, "http://api.example:8080/ROOT1/appjs/app_findMyFriendList.action",
				getClass().getSimpleName().toString(), new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.LogD("【我的好友:】" + response.toString());
						JSONObject result = JSONUtil.getJSONObject(response, "result");
						String key = JSONUtil.getString(result, "key");
						DialogFactory.closeLoadDialog();
						// Only key "1" is treated as success; any other key shows the server's
						// message as a toast.
						if(key.equals("1")){
							invite_number = JSONUtil.getString(result, "invite_number");
							JSONArray list = JSONUtil.getJSONArray(result, "list");
							for(int i = 0; i < list.length(); i++){
								// Each array entry is turned back into text and mapped onto a
								// FriendsVO with JSONUtil.fromJson.
								FriendsVO friendsVO = JSONUtil.fromJson(JSONUtil.getJSONObject(list, i).toString(), FriendsVO.class);
								datas.add(friendsVO);
							}
							
							showList(datas);
						}else{
							String msg = JSONUtil.getString(result, "message");
							showTost(msg);
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
						// Error text that Utils.isEmpty reports as empty produces no toast.
						if (!Utils.isEmpty(errorInfo)) {
							showTost(errorInfo);
						}
					}
				});
	}
	
	private void initView() {
		TextView titlebarname = (TextView) findViewById(R.id.titlebar_name);
		titlebarname.setText("朋友");
		titlebarname.setVisibility(View.VISIBLE);
		TextView titlebarLeft = (TextView) findViewById(R.id.titlebar_left);
		titlebarLeft.setVisibility(View.VISIBLE);
		titlebarLeft.setOnClickListener(this);
		eListView = (ExpandableListView) findViewById(R.id.winners_listview);
		assortView = (FriendsAssortView) findViewById(R.id.assort);
		// Clears the default group and child indicators and the dividers.
		eListView.setGroupIndicator(null);
		eListView.setChildIndicator(null);
		eListView.setDivider(null);
	}
	
	private void initListener(){
		assortView.setOnTouchAssortListener(new FriendsAssortView.OnTouchAssortListener() {
			// Inflated once per listener, so every popup reuses this same view and text field.
			View layoutView = LayoutInflater.from(MyFriendsActivity.this).inflate(
					R.layout.alert_dialog_menu_layout, null);
			TextView text = (TextView) layoutView.findViewById(R.id.content);
			@Override
			public void onTouchAssortListener(String str) {
				// Stays -1 when no adapter exists yet or the key is absent from the hash list, and
				// in either case the selection is left unchanged.
				int index = -1;
				if (adapter != null) {
					index = adapter.getAssort().getHashList().indexOfKey(str);
				}
				if(index != -1) {
					eListView.setSelectedGroup(index);
				}

				if (popupWindow != null) {
					text.setText(str);
				} else {
					// Created on the first touch, sized to one sixth of the screen width and
					// height, not focusable, and centred over the window.
					popupWindow = new PopupWindow(layoutView, ScreenUtils.getScreenW(MyFriendsActivity.this) / 6, ScreenUtils.getScreenH(MyFriendsActivity.this) / 6, false);
					popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				}
				text.setText(str);
			}

			@Override
			public void onTouchAssortUP() {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// Reset so that the next touch creates and shows a new popup.
				popupWindow = null;
			}
		});
	}
	
	private void showList(List<FriendsVO> datas2) {
		// With no friends, the adapter gets null and the header is still added, so the new-friends
		// and add-friends entries remain reachable.
		if(datas2 == null || datas2.size() == 0){
			adapter = new FriendsPinyinAdapter(this, null);
			initHeaderView();
			eListView.setAdapter(adapter);
			return;
		}
		adapter = new FriendsPinyinAdapter(this, datas2);
		initHeaderView();
		eListView.setAdapter(adapter);
		int groupCount = adapter.getGroupCount();
		// Expands every group so all friends are visible without tapping the group headers.
		for (int i = 0; i < groupCount; i++) {
			eListView.expandGroup(i);
		}
	}
	
	private void initHeaderView(){
		View header = LayoutInflater.from(this).inflate(R.layout.list_friends_header, null);
		if(!invite_number.equals("0")){
			TextView invite_btn = (TextView) header.findViewById(R.id.count);
			invite_btn.setText(invite_number);
			invite_btn.setVisibility(View.VISIBLE);
		}
		
		header.findViewById(R.id.new_friends_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyFriendsActivity.this, NewFriendsActivity.class));
			}
		});
		header.findViewById(R.id.add_friends_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyFriendsActivity.this, AddFriendsActivity.class));
			}
		});
		
		// Added with no data and as not selectable, so it acts only through its two click areas.
		eListView.addHeaderView(header, null, false);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title bar's left view closes the activity.
		case R.id.titlebar_left:
			finish();
			break;
		default:
			break;
		}
	}
}
