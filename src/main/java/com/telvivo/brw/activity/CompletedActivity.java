/*
 * Shows the paged list of completed orders that the current user accepted, fetched from the
 * order_myaccept endpoint with type 1. onCreate, pull-to-refresh and load-more all go through
 * getMyRushOrderList with a tag: 1 replaces datas and 2 appends the next page. The fields page,
 * pageCount and refreshDate are shared paging state that each request reads and each response
 * updates, and showList uses them to decide whether load-more stays enabled. Rows whose status
 * allows it open EvaluateActivity for a result, and onActivityResult then changes that row's
 * status so its button redraws.
 */
package com.telvivo.brw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.adapter.CommonAdapter;
import com.telvivo.brw.adapter.ViewHolder;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.model.WorkVO;
import com.telvivo.brw.util.BiuTypeUtil;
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
 * 我抢的已完成订单
 */
public class CompletedActivity extends BaseActivity implements View.OnClickListener, XlistView.IXListViewListener {

	private CommonAdapter<WorkVO>	adapter;
	private XlistView				listView;
	/**
	 * The adapter is built on this same list, so it is cleared and filled in place rather than
	 * replaced.
	 */
	private List<WorkVO>			datas			= new ArrayList<WorkVO>();

	private TextView				right;
	private TextView				msg_num;
	/**
	 * 1-based page number sent with each request; onLoadMore increments it before requesting and a
	 * failed load-more decrements it back.
	 */
	private int						page			= 1;
	private int						list_count		= 20;
	/**
	 * Total page count from the last successful response, compared with page to switch load-more
	 * on or off.
	 */
	private int						pageCount		= 1;
	/**
	 * Seconds since the epoch, sent as "time"; after each success it holds the server's returned
	 * time, so later pages use that same snapshot until restData resets it.
	 */
	private long					refreshDate		= new Date().getTime() / 1000;
	/**
	 * Request code that ties onActivityResult back to the evaluation screen.
	 */
	private static final int		EVALUATE		= 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_completed);
		initView();
		// Tag 1, so the first load takes the replace path and builds the adapter.
		getMyRushOrderList(1);
	}

	private void initView() {

		setTitleById(R.string.completed);

		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);

		listView = (XlistView) findViewById(R.id.listView);
		listView.setXListViewListener(this);
		// Load-more stays off until a response reports more than one page.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(CompletedActivity.this, WorkDetailActivity.class);
				Bundle bundle = new Bundle();
				// The clicked position is one past the datas index, so position 1 opens
				// datas.get(0).
				bundle.putString("order_id", datas.get(arg2 - 1).getBill_id());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * 我抢的活列表
	 */
	private void getMyRushOrderList(final int tag) {
		// The dialog is closed on every response path, success or failure.
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<>();
		params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
		params.put("page", page + "");
		params.put("list_count", list_count + "");
		params.put("time", refreshDate + "");
		//类型type，1：已完成
		params.put("type", "1");

		Communications.stringRequestData(params, "http://api.example:8080/ROOT1/appjs/app_order_myaccept.action", getClass().getSimpleName().toString(), new RequestCallBack() {

			@Override
			public void onResponse(JSONObject response) {

				LogUtil.LogD("【我抢的活列表:】" + response.toString());

				JSONObject result = JSONUtil.getJSONObject(response, "result");

				String key = JSONUtil.getString(result, "key");

				DialogFactory.closeLoadDialog();

				// Only key "1" counts as success; any other value stops both spinners and shows
				// the server's message.
				if (key.equals("1")) {
					pageCount = JSONUtil.getInt(result, "pagecount");

					refreshDate = JSONUtil.getLong(result, "time");

					JSONArray list = JSONUtil.getJSONArray(result, "list");

					// A refresh drops the old rows before adding; a load-more keeps them and
					// appends.
					if (tag == 1) {
						datas.clear();
					}

					for (int i = 0; i < list.length(); i++) {
						WorkVO bean = JSONUtil.fromJson(JSONUtil.getJSONObject(list, i).toString(),
								WorkVO.class);
						datas.add(bean);
					}
					showList(tag);
				} else {
					listView.stopRefresh();
					listView.stopLoadMore();
					// Undo the increment from onLoadMore so the next load-more asks for the same
					// page again.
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
				// An empty error string is dropped without a toast.
				if (!Utils.isEmpty(errorInfo)) {
					showTost(errorInfo);
				}
			}
		});

	}

	/**
	 * Prepares a full reload: page back to 1 and a fresh timestamp in seconds.
	 */
	private void restData() {
		refreshDate = new Date().getTime() / 1000;
		page = 1;
	}

	private void showList(int tag) {
		switch (tag) {
			case 1:
				listView.stopRefresh();
				// The adapter is built once, on the first successful tag-1 response; later
				// refreshes hand it the reloaded list.
				if (adapter == null) {
					adapter = new CommonAdapter<WorkVO>(this, datas, R.layout.list_item_completed) {

						@Override
						public void convert(final ViewHolder helper, final WorkVO item) {
							//title
							helper.setText(R.id.title, item.getBill_title());
							//work type
							helper.setText(R.id.work_type, "#" + item.getSclass_name());

							TextView money = helper.getView(R.id.money);

							helper.setText(R.id.order_num, item.getBill_number());

							String content = "赏金" + item.getMoney() + "元";
							SpannableStringBuilder style = new SpannableStringBuilder(content);
							// Colors only the amount between the prefix and the unit: for money 50
							// the text is 赏金50元 of length 5, so the span covers indexes 2 to 4
							// exclusive, the "50".
							style.setSpan(new ForegroundColorSpan(CompletedActivity.this.getResources().getColor(R.color.biu_text_red)), 2, content.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							money.setText(style);

							TextView btn = helper.getView(R.id.btn);

							// The status string becomes an int that selects both the button label
							// and its behavior.
							int type = Utils.isInteger(item.getBill_status());
							btn.setText(BiuTypeUtil.getRushOperateNameByType(type));
							switch (type) {
								// Statuses 4 and 5 get a live blue button that opens the
								// evaluation with the row position and order id; status 6 and any
								// other value get a gray, non-clickable one.
								case BiuTypeUtil.ORDER_STATUS4:
								case BiuTypeUtil.ORDER_STATUS5:
									btn.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent(CompletedActivity.this, EvaluateActivity.class);
											intent.putExtra("position", helper.getPosition());
											intent.putExtra("order_id", item.getBill_id());
											intent.putExtra("evaluate_type", BiuTypeUtil.EVALUATE_TYPE.ACCEPT_EVALUATE.getValue());
											startActivityForResult(intent, EVALUATE);
										}
									});
									
									btn.setBackgroundResource(R.drawable.rr_blue_5_bg_rest);
									break;
								case BiuTypeUtil.ORDER_STATUS6:
								default:
									btn.setClickable(false);
									btn.setBackgroundResource(R.drawable.rr_gray_5);
									break;
							}
						}
					};

					listView.setAdapter(adapter);
				} else {
					adapter.onDateChange(datas);
				}
				break;
			case 2:
				listView.stopLoadMore();
				// Load-more is only enabled after a tag-1 response has built the adapter, so it is
				// set by the time this runs.
				adapter.notifyDataSetChanged();
				break;
		}

		// Example: page 1 of pageCount 3 keeps load-more on; reaching page 3 switches it off.
		if (page >= pageCount) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case EVALUATE:
				// no result data when the evaluation was cancelled
				if (resultCode == RESULT_OK && data != null) {
					int position = Integer.parseInt(data.getStringExtra("position"));
					datas.get(position).setBill_status(BiuTypeUtil.ORDER_TYPE.STATE6.getValue() + "");
					adapter.notifyDataSetChanged();
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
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
		// When offline the pull just stops its spinner with a toast and keeps the current rows.
		if (!Utils.isNetworkConnected(this)) {
			showTost("无网络连接，请检查网络");
			listView.stopRefresh();
		} else {
			String currentDate = Utils.getCurrentDate2();
			listView.setRefreshTime(currentDate);
			restData();
			getMyRushOrderList(1);
		}
	}

	@Override
	public void onLoadMore() {
		if (!Utils.isNetworkConnected(this)) {
			showTost("无网络连接，请检查网络");
			listView.stopLoadMore();
		} else {
			// Incremented before the request; both failure paths decrement it again.
			page++;
			getMyRushOrderList(2);
		}
	}
}
