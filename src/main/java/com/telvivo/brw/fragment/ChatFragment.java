/*
 * Shows the recent chat conversations in a list with a search header, pull-to-refresh and a
 * title-bar button that opens the friends screen. Conversations are loaded from HXSDKHelper into
 * cacheData on every resume and refresh. showListView then copies the list that should be visible
 * into the static conversationList, which the static adapter displays. initView must run before
 * setListener, because the listeners are attached to views that initView looks up.
 */
package com.telvivo.brw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.activity.ChatActivity;
import com.telvivo.brw.activity.MainActivity;
import com.telvivo.brw.activity.MyFriendsActivity;
import com.telvivo.brw.adapter.ChatListAdapter;
import com.telvivo.brw.base.BaseFragment;
import com.telvivo.brw.other.huanxin.HXSDKHelper;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.widget.SearchEditText;
import com.easemob.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述:消息列表
 */
public class ChatFragment extends BaseFragment implements View.OnClickListener {
	private ListView listView;
	/**
	 * Static, so it and the adapter outlive this fragment instance; showListView always fills it
	 * with a copy, never with the cacheData list itself.
	 */
	public static List<EMConversation> conversationList=new ArrayList<EMConversation>();
	/**
	 * Holds the full list as last loaded; search and the empty-query case read from it, so
	 * filtering never drops entries.
	 */
	private List<EMConversation> cacheData=new ArrayList<EMConversation>();
	public static ChatListAdapter<EMConversation> adapter;
	private MainActivity context;
	private SearchEditText query;//搜索框
	private SwipeRefreshLayout swipeRefreshLayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout=inflater.inflate(R.layout.fragment_chat_layout, container,false);
		// The host is cast to MainActivity; context is later used to build the adapter, the header
		// and the intents.
		if(isAdded()){
			context=(MainActivity) getActivity();
		}
		return layout;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initView();
		setListener();
		super.onActivityCreated(savedInstanceState);
	}
	private void showListView(List<EMConversation> list){
		// The list is cleared and refilled rather than replaced because the adapter was built over
		// this same list object.
		conversationList.clear();
		conversationList.addAll(list);
		// With no conversations and no adapter yet, nothing is built, so the list and its search
		// header stay absent until the first non-empty load.
		if(conversationList.size()!=0||adapter!=null){
			// The adapter and header are set up once per ListView, and the header is added before
			// setAdapter because older Android versions require that order for header views.
			if(listView.getAdapter()==null){
				adapter=new ChatListAdapter<EMConversation>(context, conversationList, R.layout.list_liten_chat);
				addHeadView();
				listView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		}
	}
	private void addHeadView() {
		View header=LayoutInflater.from(context).inflate(R.layout.header_chat_list, null);
		query = (SearchEditText) header.findViewById(R.id.query);
		query.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!TextUtils.isEmpty(s)){
					// A match gives a one-item list and no match gives an empty one, so typing
					// part of a user name shows nothing until the whole name is typed.
					EMConversation conversation=searchConversation(s.toString());
					List<EMConversation> list=new ArrayList<EMConversation>();
					if(conversation!=null){
						list.add(conversation);
					}
					showListView(list);
				}else{
					showListView(cacheData);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		listView.addHeaderView(header);
	}

	
	/**
	 * Returns the first conversation in cacheData whose user name equals the text exactly
	 * (case-sensitive), or null.
	 */
	protected EMConversation searchConversation(String userName) {
		EMConversation conversation=null;
		for(int i=0;i<cacheData.size();i++){
			if(cacheData.get(i).getUserName().equals(userName)){
				conversation=cacheData.get(i);
				break;
			}
		}
		return conversation;
	}
	private void initView() {
		TextView title=(TextView) getView().findViewById(R.id.titlebar_name);
		title.setText("消息");
		title.setVisibility(View.VISIBLE);
		TextView titlebar_right=(TextView) getView().findViewById(R.id.titlebar_right);
		titlebar_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.friends_bg_rest, 0);
		titlebar_right.setOnClickListener(this);
		listView=(ListView) getView().findViewById(R.id.listView);
		swipeRefreshLayout=(SwipeRefreshLayout) getView().findViewById(R.id.chat_swipe_layout);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
	}
	private void setListener() {
		// Position 0 is the search header, so a row at position p maps to conversationList index p
		// - 1.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//点击进去聊天界面
				EMConversation conversation=conversationList.get(position-1);
				try {
					String ext=conversation.getExtField();
					// Conversations without an extension field do not open; otherwise its JSON
					// supplies the avatar URL and a display name taken from the "username" key and
					// passed on as "nickname".
					if(ext!=null){
						JSONObject obj=new JSONObject(conversation.getExtField());
						Intent intent=new Intent(context, ChatActivity.class);
						intent.putExtra("userName", conversation.getUserName());
						intent.putExtra("headurl", JSONUtil.getString(obj, "headurl"));
						intent.putExtra("nickname", JSONUtil.getString(obj, "username"));
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The reload waits 1000 ms before stopping the spinner, and it runs on the main
				// thread because the Handler is created on the thread that calls onRefresh.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						cacheData.clear();
						cacheData.addAll(HXSDKHelper.getInstance().loadConversationsWithRecentChat());
						showListView(cacheData);
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 1000);
			}
		});
	}
	@Override
	public void setViewData(Object obj) {
		
	}
	@Override
	public void onResume() {
		refreshData();
		cacheData.clear();
		cacheData.addAll(HXSDKHelper.getInstance().loadConversationsWithRecentChat());
		showListView(cacheData);
		super.onResume();
	}
	
	private void refreshData() {
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_right:
			startActivity(new Intent(context, MyFriendsActivity.class));
			break;

		default:
			break;
		}
	}
}
