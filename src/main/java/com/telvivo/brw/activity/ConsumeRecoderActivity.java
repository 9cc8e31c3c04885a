/*
 * Shows the user's paged account money records from the findAccountOperateMoneyList endpoint.
 * getAccountMoney sends page, list_count and a timestamp in seconds; tag 1 replaces datas, tag 2
 * appends, and a failed load-more steps page back. showListView builds the adapter once,
 * afterwards only notifies it, and keeps load-more enabled while page is below pageCount. Each
 * row's color, sign and label come from the record's type.
 */
package com.telvivo.brw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.adapter.CommonAdapter;
import com.telvivo.brw.adapter.ViewHolder;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.model.ConsumeRecoderVO;
import com.telvivo.brw.util.BiuTypeUtil;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;
import com.telvivo.brw.widget.xlistview.XlistView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费记录
 */
public class ConsumeRecoderActivity extends BaseActivity implements View.OnClickListener, XlistView.IXListViewListener {

	private CommonAdapter<ConsumeRecoderVO>	adapter;
	private XlistView						listView;
	private List<ConsumeRecoderVO>			datas		= new ArrayList<ConsumeRecoderVO>();

	/**
	 * 1-based page, incremented by onLoadMore before the request and decremented when that request
	 * fails.
	 */
	private int								page		= 1;
	private int								pageCount	= 1;
	private int								list_count	= 20;
	/**
	 * Seconds timestamp; replaced by the server's "time" after each success and reset by restData
	 * on refresh.
	 */
	private long							refreshDate	= new Date().getTime() / 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consume_recoder);
		initView();
		getAccountMoney(1);
	}

	private void getAccountMoney(final int tag) {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<>();
		params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
		params.put("page", page + "");
		params.put("list_count", list_count + "");
		params.put("time", refreshDate + "");

		Communications.stringRequestData(params, "http://api.example:8080/ROOT1/appjs/app_findAccountOperateMoneyList.action", getClass().getSimpleName().toString(), new RequestCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				// result.getString throws JSONException when "key" or "message" is missing; the
				// catch closes the dialog and prints the trace.
				try {
					DialogFactory.closeLoadDialog();
					JSONObject result = JSONUtil.getJSONObject(response, "result");
					String key = result.getString("key");
					// Only key "1" counts as success.
					if (key.equals("1")) {

						pageCount = JSONUtil.getInt(result, "pagecount");

						refreshDate = JSONUtil.getLong(result, "time");

						JSONArray list = JSONUtil.getJSONArray(result, "list");

						// A refresh clears the old rows; a load-more appends to them.
						if (tag == 1) {
							datas.clear();
						}

						for (int i = 0; i < list.length(); i++) {
							ConsumeRecoderVO bean = JSONUtil.fromJson(JSONUtil.getJSONObject(list, i).toString(),
									ConsumeRecoderVO.class);
							datas.add(bean);
						}

						showListView(tag);
					} else {
						listView.stopRefresh();
						listView.stopLoadMore();
						// Undo the increment from onLoadMore so the same page is requested next
						// time.
						if (tag == 2)
							page--;
						String msg = result.getString("message");
						showTost(msg);
					}
				} catch (JSONException e) {
					DialogFactory.closeLoadDialog();
					e.printStackTrace();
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

	private void initView() {
		setTitleByStr("消费记录");
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);

		findViewById(R.id.right_layout).setOnClickListener(this);

		listView = (XlistView) findViewById(R.id.listView);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
	}

	/**
	 * Prepares a full reload: page 1 and a fresh timestamp in seconds.
	 */
	private void restData() {
		refreshDate = new Date().getTime() / 1000;
		page = 1;
	}

	private void showListView(int tag) {
		switch (tag) {
			case 1:
				listView.stopRefresh();
				// Built once with the application context; later refreshes only notify it, since
				// the response filled the same datas list in place.
				if (adapter == null) {
					adapter = new CommonAdapter<ConsumeRecoderVO>(getApplicationContext(), datas, R.layout.list_item_consume_recoder) {

						@Override
						public void convert(ViewHolder helper, ConsumeRecoderVO item) {
							TextView recode_type = helper.getView(R.id.recoder_type);
							TextView money = helper.getView(R.id.money);

							String type = item.getType();
							helper.setText(R.id.recoder_time, Utils.Sec2Date(item.getTime(), "yyyy-MM-dd HH:mm:ss"));

							// Income shows green with a plus and the 抢单 suffix, outcome red with a
							// minus and 发布, and any other type black with a minus and the fixed
							// label 提现.
							if (type.equals(BiuTypeUtil.CONSUME_TYPE.INCOME.getValue())) {
								money.setTextColor(ConsumeRecoderActivity.this.getResources().getColor(R.color.biu_text_green));
								money.setText("+" + item.getMoney());
								recode_type.setText(item.getDecrip() + " 抢单");
							} else if (type.equals(BiuTypeUtil.CONSUME_TYPE.OUTCOME.getValue())) {
								money.setTextColor(ConsumeRecoderActivity.this.getResources().getColor(R.color.biu_text_red));
								money.setText("-" + item.getMoney());
								recode_type.setText(item.getDecrip() + " 发布");
							} else {
								money.setTextColor(ConsumeRecoderActivity.this.getResources().getColor(R.color.biu_text_black_700));
								money.setText("-" + item.getMoney());
								recode_type.setText("提现");
							}
						}
					};
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				listView.stopLoadMore();
				// Load-more is only enabled after a tag-1 response has built the adapter.
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
		}

		// Example: on page 2 of pageCount 2 load-more is switched off.
		if (page >= pageCount) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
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
		// The refresh time label is set before the network check, so it updates even when offline.
		listView.setRefreshTime(Utils.getCurrentDate2());
		if (!Utils.isNetworkConnected(getApplicationContext())) {
			showTost("无网络连接，请检查网络");
			listView.stopRefresh();
		} else {
			restData();
			getAccountMoney(1);
		}
	}

	@Override
	public void onLoadMore() {
		if (!Utils.isNetworkConnected(getApplicationContext())) {
			showTost("无网络连接，请检查网络");
			listView.stopLoadMore();
		} else {
			// Incremented before the request; the failure paths decrement it again.
			page++;
			getAccountMoney(2);
		}
	}
}
