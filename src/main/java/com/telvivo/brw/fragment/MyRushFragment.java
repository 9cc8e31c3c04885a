/*
 * Shows the signed-in user's grabbed orders as a paged, pull-to-refresh list and lets them act on
 * each order from its row. Loading starts in getMyRushOrderList, which fills the shared datas
 * list. showList then binds datas to the adapter and decides whether load-more stays enabled. The
 * page, pageCount and refreshDate fields carry paging state between calls, and restData resets
 * them before every fresh load. Row buttons call acceptOK, accCancle or EvaluateActivity, and each
 * result edits datas in place and redraws the list instead of fetching it again.
 */
package com.telvivo.brw.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.activity.ChatActivity;
import com.telvivo.brw.activity.EvaluateActivity;
import com.telvivo.brw.activity.MainActivity;
import com.telvivo.brw.activity.OtherUserInfoActivity;
import com.telvivo.brw.activity.WorkDetailActivity;
import com.telvivo.brw.adapter.CommonAdapter;
import com.telvivo.brw.adapter.ViewHolder;
import com.telvivo.brw.base.BaseFragment;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.model.WorkVO;
import com.telvivo.brw.util.BiuTypeUtil;
import com.telvivo.brw.util.ImageUtils;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.LogUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;
import com.telvivo.brw.widget.DialogFactory.DialogListener;
import com.telvivo.brw.widget.xlistview.XlistView;
import com.telvivo.brw.widget.xlistview.XlistView.IXListViewListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRushFragment extends BaseFragment implements OnClickListener,IXListViewListener{
	private MainActivity context;
	/**
	 * Backing list shared with the adapter and indexed by row position; every response mutates it
	 * in place rather than replacing it.
	 */
	private List<WorkVO> datas = new ArrayList<WorkVO>();
	private CommonAdapter<WorkVO> adapter;
	private XlistView listView;
	/**当前批次刷新最新time*/
	private long refreshDate  =  new Date().getTime()/1000;
	/**当前页码*/
	private int page=1;
	/**每页条目数*/
	private int list_count = 20;
	/**总页码数*/
	private int pageCount=1;
	/**
	 * Request code that onActivityResult matches to recognise a return from EvaluateActivity.
	 */
	private static final int EVALUATE = 11;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_my_rush, container, false);
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// context is only assigned while attached, and every request and Intent below goes through
		// it.
		if(isAdded()){
			context = (MainActivity) getActivity();
		}
		initView();
		setListener();
		// Tag 1 means a first-page load that replaces the list contents.
		getMyRushOrderList(1);	
		super.onActivityCreated(savedInstanceState);
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case EVALUATE:
				// The evaluated row's position comes back as a string extra; that row is marked
				// STATE6 locally without reloading.
				int position = Integer.parseInt(data.getStringExtra("position"));
				datas.get(position).setBill_status(""+BiuTypeUtil.ORDER_TYPE.STATE6.getValue());
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	/**
	 * Tag 1 rebuilds the list from page 1 and tag 2 appends the page already advanced by
	 * onLoadMore. Any failure rolls that page number back.
	 */
	private void getMyRushOrderList(final int tag) {
		DialogFactory.getInstance(context).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", PreferencesUtils.getString(context.getApplicationContext(), "token"));
		params.put("page", page + "");
		params.put("list_count",  list_count + "");
		params.put("time", refreshDate + "");
		Communications.stringRequestData(params, "http://api.example:8080/ROOT1/appjs/app_order_myaccept.action",getClass().getSimpleName().toString(),
				new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.LogD("【我抢的活列表:】" + response.toString());
						JSONObject result = JSONUtil
								.getJSONObject(response, "result");
						String key = JSONUtil.getString(result, "key");
						DialogFactory.closeLoadDialog();
						if (key.equals("1")) {
							pageCount = JSONUtil.getInt(result, "pagecount");
							// The server's time replaces refreshDate, so later pages of this batch
							// are requested against the same snapshot.
							refreshDate = JSONUtil.getLong(result, "time");
							JSONArray list = JSONUtil.getJSONArray(result, "list");
							// Only a refresh clears old rows; for tag 2 the new page is appended
							// after the existing ones.
							if(tag==1){
								datas.clear();
							}
							for(int i=0;i<list.length();i++){
								WorkVO bean = JSONUtil.fromJson(JSONUtil.getJSONObject(list, i).toString(), WorkVO.class);
								datas.add(bean);
							}
							showList(tag);

						} else {
							listView.stopRefresh();
							listView.stopLoadMore();
							// Undo the increment from onLoadMore so the same page is requested
							// again on the next pull.
							if (tag == 2)
								page--;
							String msg = JSONUtil.getString(result, "message");
							showTost(msg);
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						listView.stopRefresh();
						listView.stopLoadMore();
						if (tag == 2)
							page--;
						DialogFactory.closeLoadDialog();
						if (!Utils.isEmpty(errorInfo)) {
							showTost(errorInfo);
						}
					}
		});
	}
	
	
	
	/**
	 * Marks the order complete on the server; on success only this row's status changes, to
	 * STATE3.
	 */
	private void acceptOK(final int position,String order_id) {
		DialogFactory.getInstance(context).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", PreferencesUtils.getString(context.getApplicationContext(), "token"));
		params.put("order_id", order_id);
		Communications.stringRequestData(params, "http://api.example:8080/ROOT1/appjs/app_acceptOk.action",getClass().getSimpleName().toString(),
				new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.LogD("【接单人提交完成:】" + response.toString());
						JSONObject result = JSONUtil
								.getJSONObject(response, "result");
						String key = JSONUtil.getString(result, "key");
						DialogFactory.closeLoadDialog();
						if (key.equals("1")) {
							showTost("提交完成");
							datas.get(position).setBill_status(""+BiuTypeUtil.ORDER_TYPE.STATE3.getValue());
							adapter.notifyDataSetChanged();

						} else {
							String msg = JSONUtil.getString(result, "message");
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

	
	/**复位*/
	private void restData(){
		// Unix time in seconds, the same unit the server returns in "time".
		refreshDate  =  new Date().getTime()/1000;
		page=1;
	}
	
	private void setListener() {
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				//position is offset by 1 for the list header view
				Intent intent = new Intent(context, WorkDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("order_id", datas.get(arg2-1).getBill_id());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	
	private void initView() {
		listView = (XlistView) getView().findViewById(R.id.listView);
		listView.setXListViewListener(this);
		// Load-more stays off until showList learns that more than one page exists.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
	}
	
	
	/**
	 * Cancels the grab on the server; on success the row is removed, which shifts every later
	 * position down by one.
	 */
	private void accCancle(final int position,String order_id) {
		DialogFactory.getInstance(context).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", PreferencesUtils.getString(context.getApplicationContext(), "token"));
		params.put("order_id", order_id);
		Communications.stringRequestData(params, "http://api.example:8080/ROOT1/appjs/app_accCancle.action",getClass().getSimpleName().toString(),
				new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.LogD("【接单人取消订单:】" + response.toString());
						JSONObject result = JSONUtil
								.getJSONObject(response, "result");
						String key = JSONUtil.getString(result, "key");
						DialogFactory.closeLoadDialog();
						if (key.equals("1")) {
							showTost("取消成功");
							datas.remove(position);
							adapter.notifyDataSetChanged();
						} else {
							String msg = JSONUtil.getString(result, "message");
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
	
	
	/**
	 * Type 1 follows a refresh and type 2 follows a load-more, and each stops its own list
	 * indicator.
	 */
	private void showList(int type){
		switch (type) {
		case 1:
			listView.stopRefresh();
			// The adapter is built only on the first load; later refreshes hand the same datas
			// list to onDateChange.
			if(listView.getAdapter()==null){
				 adapter = new CommonAdapter<WorkVO>(getActivity(),datas,R.layout.list_item_publish) {

					@Override
					public void convert(final ViewHolder helper, final WorkVO item) {
						ImageView order_type = helper.getView(R.id.order_type);
						ImageUtils.displayImage(item.getSclass_url(), order_type);
						helper.setText(R.id.title, item.getBill_title());
						RatingBar ratingBar = helper.getView(R.id.ratingBar);
						// Praise is divided by 20 to get stars, so a parsed praise of 80 shows 4.0
						// and 100 shows 5.0.
						float rating = Utils.isFloat(item.getPublisher_praise())/20;
						ratingBar.setRating(rating);
						helper.setText(R.id.order_num, item.getBill_number());
						TextView money = helper.getView(R.id.money);
						money.setText("¥"+item.getMoney());
						final TextView btn = helper.getView(R.id.btn);
						// The parsed bill status picks the button label, its action and its
						// background.
						int type = Utils.isInteger(item.getBill_status());
						btn.setText(BiuTypeUtil.getRushOperateNameByType(type));
						switch (type) {
						case BiuTypeUtil.ORDER_STATUS2:
							btn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The position is read at click time, so it matches the row as
									// currently bound.
									acceptOK(helper.getPosition(),item.getBill_id());
								}
							});
							btn.setBackgroundResource(R.drawable.rr_blue_5_bg_rest);
							break;
						case BiuTypeUtil.ORDER_STATUS4:
						case BiuTypeUtil.ORDER_STATUS5:
							btn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context, EvaluateActivity.class);  
									intent.putExtra("position", helper.getPosition());
									intent.putExtra("order_id", item.getBill_id());
									intent.putExtra("evaluate_type", BiuTypeUtil.EVALUATE_TYPE.ACCEPT_EVALUATE.getValue());
									// Started for a result so that EVALUATE comes back through
									// onActivityResult.
									startActivityForResult(intent,EVALUATE);
								}
							});
							btn.setBackgroundResource(R.drawable.rr_blue_5_bg_rest);
							break;
						default:
							btn.setClickable(false);
							btn.setBackgroundResource(R.drawable.rr_gray_5);
							break;
						}
						
						TextView cancle = helper.getView(R.id.cancle);
						// Only orders still in STATE2 can be given up, so the cancel link is
						// hidden for all others.
						if(type==BiuTypeUtil.ORDER_TYPE.STATE2.getValue()){
							cancle.setText("取消");
							cancle.setVisibility(View.VISIBLE);
							cancle.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The order is cancelled only if the user presses ok_btn in
									// the confirmation dialog; cancel_btn just closes it.
									DialogFactory.getInstance(context).showDialog(R.layout.dialog_rob_order_confirm, R.style.dialog, 0, Gravity.CENTER, 0.8f, 0.4f, new DialogListener() {
										@Override
										public void OnViewClickListener(View v, final Dialog dialog) {
											v.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													accCancle(helper.getPosition(),item.getBill_id());
													dialog.dismiss();
												}
											});
											v.findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													dialog.dismiss();
												}
											});
										}
										@Override
										public void OnInitViewListener(View v) {
											((TextView) v.findViewById(R.id.desc)).setText("确定要放弃该订单吗？");
										}
									});
								}
							});
						}else{
							cancle.setVisibility(View.GONE);
						}
						
						RelativeLayout accept_layout = helper.getView(R.id.accept_layout);
						// Rows without a publisher hide the whole publisher block, including chat
						// and profile links.
						if(Utils.isEmpty(item.getPublisher_id())){
							accept_layout.setVisibility(View.GONE);
						}else{
							accept_layout.setVisibility(View.VISIBLE);
							ImageView header = helper.getView(R.id.head_img);
							ImageUtils.displayImageUseHeaderSmallOptions(item.getPublisher_head(), header);
							header.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context, OtherUserInfoActivity.class);
									intent.putExtra("account_id", item.getPublisher_id());
									intent.putExtra("headurl",item.getPublisher_head());
									intent.putExtra("nickname",item.getPublisher_name());
									startActivity(intent);
								}
							});
							
							if(item.getPublisher_sex().equals("1")){
								helper.setImageResource(R.id.sex, R.drawable.man);
							}else{
								helper.setImageResource(R.id.sex, R.drawable.woman);
							}
							helper.setText(R.id.name, item.getPublisher_name());
							// release_time is in seconds, so it is multiplied by 1000 to get the
							// milliseconds Date expects.
							helper.setText(R.id.accept_time, Utils.getReleaseDate(new Date(Long.parseLong(item.getRelease_time())*1000)));
							helper.getView(R.id.chat).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context,ChatActivity.class);
									intent.putExtra("userName", item.getPublisher_phone());
									intent.putExtra("headurl",item.getPublisher_head());
									intent.putExtra("nickname",item.getPublisher_name());
									startActivity(intent);
								}
							});
						}
						// Statuses 6 and 7 show the completed marker.
						if(type == 6||type == 7){
							helper.getView(R.id.completed).setVisibility(View.VISIBLE);
						}else{
							helper.getView(R.id.completed).setVisibility(View.GONE);
						}
						
					}
				};
				listView.setAdapter(adapter);
			}else{
				adapter.onDateChange(datas);
			}
			break;
		case 2:
			listView.stopLoadMore();
			// New rows were appended to the same list, so a redraw is enough.
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		// Example: on page 2 of 3 load-more stays on, and once page reaches 3 it is switched off.
		if(page>=pageCount){
			listView.setPullLoadEnable(false);
		}else{
			listView.setPullLoadEnable(true);
		}
	}

	@Override
	public void onResume() {
		// Every return to the fragment resets the paging state and reloads page 1, so changes made
		// on other screens show up.
		restData();
		getMyRushOrderList(1);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void setViewData(Object obj) {
	}
	


	@Override
	public void onRefresh() {
		if (!Utils.isNetworkConnected(context)) {
			showTost("无网络连接，请检查网络");
			listView.stopRefresh();
		} else {
			String currentDate = Utils.getCurrentDate2();
			listView.setRefreshTime(currentDate);
			// A pull-to-refresh starts a new batch with the current time and page 1.
			restData();
			getMyRushOrderList(1);
		}
	}

	@Override
	public void onLoadMore() {
		if (!Utils.isNetworkConnected(context)) {
			showTost("无网络连接，请检查网络");
			listView.stopLoadMore();
		} else {
			// The page is advanced before the request, and getMyRushOrderList moves it back if the
			// load fails.
			page++;
			getMyRushOrderList(2);
		}
	}
	
}
