/*
 * Shows a paged leaderboard fetched from the server, plus a bottom bar with the current user's own
 * rank. getTopList sends the token, page, list_count, a time snapshot and a category filter. Its
 * callback replaces entries in datas (tag 1) or appends to them (tag 2), then calls
 * refreshListView and refreshBottomLayout. Pull-to-refresh and picking a category from the popup
 * reset page and the snapshot through restData before reloading. Load-more increments page first,
 * and every failure path rolls it back.
 */
package com.telvivo.brw.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.adapter.CommonAdapter;
import com.telvivo.brw.adapter.ViewHolder;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.datastructs.MyApplication;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.model.RankVO;
import com.telvivo.brw.util.ImageUtils;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.LogUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.xlistview.XlistView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopActivity extends BaseActivity implements View.OnClickListener,XlistView.IXListViewListener{
	private TextView titlebar_name;
	private PopupWindow typePop;
	
	private XlistView listView;
	private List<RankVO> datas = new ArrayList<RankVO>();
	private CommonAdapter<RankVO> adapter;
	
	/**
	 * The user's own entry, parsed from "myRank"; it stays null until the first successful
	 * response, and the bottom bar is left untouched until then.
	 */
	private RankVO myselfRank = null;
	//分页参数
	private int page = 1;
	private int list_count = 20;
	/**
	 * Total pages from the server's "pagecount"; refreshListView compares page with it to turn
	 * load-more on or off.
	 */
	private int pageCount;
	/**
	 * Seconds since the epoch, sent as "time". It stays fixed during load-more so every page is
	 * requested against the same snapshot, and only restData renews it; for example, 5,500 ms
	 * becomes 5.
	 */
	private long refreshDate = new Date().getTime()/1000;
	
	
	//筛选项
	private String type = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top);
		initView();
		
		getTopList(1);
	}
	/**
	 * tag 1 replaces the list and tag 2 appends a page; the callbacks use tag to decide whether to
	 * clear datas and whether to roll page back.
	 */
	private void getTopList(final int tag){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", PreferencesUtils.getString(this, "token"));
		params.put("page", page+"");
		params.put("list_count", list_count+"");
		params.put("time", refreshDate+"");
		params.put("type", type);


		Communications.stringRequestData(params, "http://api.server.example:8080/ROOT1/appjs/app_moneyOrder.action", getClass().getSimpleName().toString(), new RequestCallBack() {

			@Override
			public void onResponse(JSONObject json) {
				LogUtil.LogD("【排行榜:】"+json.toString());
				JSONObject result = JSONUtil.getJSONObject(json, "result");
				// Only a "key" of "1" counts as success; any other value stops both list
				// indicators and shows the server's "message".
				if (JSONUtil.getString(result, "key").equals("1")) {
					pageCount = JSONUtil.getInt(result, "pagecount");
					if(tag == 1){
						// The list is cleared only on refresh, so load-more keeps earlier pages
						// and appends to them.
						datas.clear();
					}
					JSONArray list = JSONUtil.getJSONArray(result, "list");
					for (int i = 0; i < list.length(); i++) {
						RankVO bean = JSONUtil.fromJson(JSONUtil.getJSONObject(list, i).toString(),RankVO.class);
						datas.add(bean);
					}
					// The own-rank entry is parsed on every successful response, including
					// load-more, so the bottom bar is redrawn each time.
					myselfRank = JSONUtil.fromJson(JSONUtil.getJSONObject(result, "myRank").toString(),RankVO.class);
					refreshListView(tag);
					refreshBottomLayout();
				}else{
					listView.stopRefresh();
					listView.stopLoadMore();
					// Rolling page back lets the next load-more retry the same page: page 2
					// becomes 3 on load-more, and a failure returns it to 2.
					if(tag == 2)
						page--;
					String msg = JSONUtil.getString(result, "message");
					showTost(msg);
				}
			}
			@Override
			public void onErrorResponse(String json) {
				listView.stopRefresh();
				listView.stopLoadMore();
				if(tag == 2)
					page--;
				// Error text is shown only when it is non-empty; the indicators are stopped either
				// way.
				if(!Utils.isEmpty(json))
					showTost(json);
			}
		});
		
	}
	
	protected void refreshBottomLayout() {
		if(myselfRank != null){
			findViewById(R.id.bottom).setVisibility(View.VISIBLE);
			
			// The view is looked up once and then kept in the field for later calls.
			if(top_rank_img == null)
				top_rank_img = (TextView) findViewById(R.id.top_rank_img);
			// The text is cleared first so the medal cases show only their background image.
			top_rank_img.setText("");
			// Ranks that Utils.isInteger turns into 1, 2 or 3 get medal backgrounds. Any other
			// value shows the raw number followed by a dot, so "7" shows "7.".
			switch (Utils.isInteger(myselfRank.getNumber())) {
			case 1:
				top_rank_img.setBackgroundResource(R.drawable.rank_no1);
				break;
			case 2:
				top_rank_img.setBackgroundResource(R.drawable.rank_no2);
				break;
			case 3:
				top_rank_img.setBackgroundResource(R.drawable.rank_no3);
				break;
			default:
				top_rank_img.setText(myselfRank.getNumber() + ".");
				break;
			}
			
			
			ImageView header_img = (ImageView) findViewById(R.id.header_img);
			ImageUtils.displayImageUseDefOptions(myselfRank.getUrl(), header_img);
			TextView top_rank_name = (TextView) findViewById(R.id.top_rank_name);
			top_rank_name.setText(myselfRank.getNick_name());
			if(top_rank_num == null)
				top_rank_num = (TextView) findViewById(R.id.top_rank_num);
			// An empty money value is shown as "0".
			top_rank_num.setText(Utils.isEmpty(myselfRank.getMoney()) ? "0" :myselfRank.getMoney());
		}
	}

	/**
	 * 刷新列表
	 * @param tag 1 刷新 2 加载更多
	 */
	protected void refreshListView(int tag) {
		switch (tag) {
		case 1://刷新
			listView.stopRefresh();

			// The adapter is created once over the datas list itself, so later changes to datas
			// only need notifyDataSetChanged.
			if(adapter == null){
				adapter = new CommonAdapter<RankVO>(getApplicationContext(), datas, R.layout.list_item_top) {
					@Override
					public void convert(ViewHolder helper, RankVO item) {
						TextView top_rank_img = helper.getView(R.id.top_rank_img);
						// Medals follow list position, not the server's number: positions 0 to 2
						// get medals, and position 5 shows "6.".
						switch (helper.getPosition()) {
						case 0:
							top_rank_img.setText("");
							top_rank_img.setBackgroundResource(R.drawable.rank_no1);
							break;
						case 1:
							top_rank_img.setText("");
							top_rank_img.setBackgroundResource(R.drawable.rank_no2);
							break;
						case 2:
							top_rank_img.setText("");
							top_rank_img.setBackgroundResource(R.drawable.rank_no3);
							break;
						default:
							// The background is cleared here so a row view does not keep a medal
							// image it may have shown earlier.
							top_rank_img.setBackgroundResource(0);
							top_rank_img.setText((helper.getPosition()+1) + ".");
							break;
						}
						helper.setImageUrl(R.id.header_img, item.getUrl());
						helper.setText(R.id.top_rank_name, Utils.isString(item.getNick_name()));
						helper.setText(R.id.top_rank_num, Utils.isEmpty(item.getMoney()) ? "0" :item.getMoney());
					}
				};
				listView.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			break;
		case 2:
			listView.stopLoadMore();
			// No null check is needed because load-more stays disabled until a tag 1 response has
			// created the adapter.
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		// With a pagecount of 3, reaching page 3 disables pull-to-load.
		if(page >= pageCount)
			listView.setPullLoadEnable(false);
		else
			listView.setPullLoadEnable(true);
	}
	private TextView top_rank_img;
	private TextView top_rank_num;
	/**
	 * 排行榜类型
	 * @param view 
	 */
	private void showRankTypePop(View view) {
		// Popup rows map to indexes 0 to 7 of MyApplication.allTypeDatas, and 8 stands for all
		// categories. The list must hold at least eight entries, or the get calls below throw
		// IndexOutOfBoundsException.
		View popView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_top_type,null);
		popView.findViewById(R.id.all_layout).setOnClickListener(new MyOnClickListener(8));
		popView.findViewById(R.id.type1_layout).setOnClickListener(new MyOnClickListener(0));
		popView.findViewById(R.id.type2_layout).setOnClickListener(new MyOnClickListener(1));
		popView.findViewById(R.id.type3_layout).setOnClickListener(new MyOnClickListener(2));
		popView.findViewById(R.id.type4_layout).setOnClickListener(new MyOnClickListener(3));
		popView.findViewById(R.id.type5_layout).setOnClickListener(new MyOnClickListener(4));
		popView.findViewById(R.id.type6_layout).setOnClickListener(new MyOnClickListener(5));
		popView.findViewById(R.id.type7_layout).setOnClickListener(new MyOnClickListener(6));
		popView.findViewById(R.id.type8_layout).setOnClickListener(new MyOnClickListener(7));
		
		TextView type1 = (TextView) popView.findViewById(R.id.type1_text);
		type1.setText(MyApplication.allTypeDatas.get(0).getClass_name());
		TextView type2 = (TextView) popView.findViewById(R.id.type2_text);
		type2.setText(MyApplication.allTypeDatas.get(1).getClass_name());
		TextView type3 = (TextView) popView.findViewById(R.id.type3_text);
		type3.setText(MyApplication.allTypeDatas.get(2).getClass_name());
		TextView type4 = (TextView) popView.findViewById(R.id.type4_text);
		type4.setText(MyApplication.allTypeDatas.get(3).getClass_name());
		TextView type5 = (TextView) popView.findViewById(R.id.type5_text);
		type5.setText(MyApplication.allTypeDatas.get(4).getClass_name());
		TextView type6 = (TextView) popView.findViewById(R.id.type6_text);
		type6.setText(MyApplication.allTypeDatas.get(5).getClass_name());
		TextView type7 = (TextView) popView.findViewById(R.id.type7_text);
		type7.setText(MyApplication.allTypeDatas.get(6).getClass_name());
		TextView type8 = (TextView) popView.findViewById(R.id.type8_text);
		type8.setText(MyApplication.allTypeDatas.get(7).getClass_name());
		
		
		typePop = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		typePop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		typePop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Making the popup focusable and giving it a non-null background lets a touch outside it
		// dismiss the popup.
		typePop.setFocusable(true);
		typePop.setBackgroundDrawable(new BitmapDrawable());
		typePop.showAsDropDown(view,(int) Utils.getCommonDission(this, -75), (int) Utils.getCommonDission(this, 20));
	}
	private void initView() {
		
		findViewById(R.id.titlebar_left).setOnClickListener(this);
		titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setOnClickListener(this);
		titlebar_name.setText("总排行");
		titlebar_name.setVisibility(View.VISIBLE);
		
		listView = (XlistView) findViewById(R.id.listView);
		listView.setXListViewListener(this);
		// Load-more starts disabled until a response supplies pageCount.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				Intent intent = new Intent(TopActivity.this, OtherUserInfoActivity.class);
				// Click positions are one ahead of the data, so the first data row arrives as 1
				// and maps to datas.get(0).
				intent.putExtra("account_id", datas.get(arg2-1).getAccount_id());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * This must run before a tag 1 request, so the reload starts at page 1 with a fresh snapshot.
	 */
	private void restData() {
		refreshDate = new Date().getTime()/1000;
		page = 1;
	}
	
	@Override
	public void onRefresh() {
		listView.setRefreshTime(Utils.getCurrentDate2());
		// Without a network, no request is sent, page and the snapshot are left as they were, and
		// the refresh indicator is stopped.
		if(!Utils.isNetworkConnected(getApplicationContext())){
			showTost("无网络连接，请检查网络");
			listView.stopRefresh();
		}else{
			String  DateString = Utils.getCurrentDate2();
			listView.setRefreshTime(DateString);
			restData();
			getTopList(1);
		}
	}

	@Override
	public void onLoadMore() {
		if(!Utils.isNetworkConnected(getApplicationContext())){
			showTost("无网络连接，请检查网络");
			listView.stopLoadMore();
		}else{
			// page is incremented before the request, and the failure paths in getTopList undo it.
			page++;
			getTopList(2);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			onBackPressed();
			break;
		case R.id.titlebar_name:
			showRankTypePop(titlebar_name);
			break;
		default:
			break;
		}
	}
	
	class MyOnClickListener implements View.OnClickListener{
		private int index;
		
		public MyOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Index 8 is the "all" choice; it clears the filter instead of reading allTypeDatas.
			if(index == 8){
				type = "";
				titlebar_name.setText("总排行");
			}else{
				type = MyApplication.allTypeDatas.get(index).getClass_id();
				titlebar_name.setText(MyApplication.allTypeDatas.get(index).getClass_name());
			}
			// The popup is dismissed, then paging is reset and the first page reloaded under the
			// new filter.
			typePop.dismiss();
			restData();
			getTopList(1);
		}
	}
}
