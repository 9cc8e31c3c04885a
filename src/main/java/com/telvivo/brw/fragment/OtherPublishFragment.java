/*
 * Shows the work orders published by the user whose profile the host activity displays, fetched
 * page by page from the server into a pull-to-refresh XlistView through a CommonAdapter.
 * onActivityCreated finds the views and loads page 1, but only when the account is a friend;
 * onRefresh resets paging and reloads, and onLoadMore asks for the next page and appends it. Each
 * row has a like toggle (upGood) and a grab-order button (robOrder). Both report back into datas,
 * the list the adapter reads. The request callbacks and the adapter share page, pageCount,
 * refreshDate and datas, so datas must remain the same list instance the adapter was built on.
 */
package com.telvivo.brw.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.activity.ChatActivity;
import com.telvivo.brw.activity.OtherUserInfoActivity;
import com.telvivo.brw.activity.WorkDetailActivity;
import com.telvivo.brw.adapter.CommonAdapter;
import com.telvivo.brw.adapter.ViewHolder;
import com.telvivo.brw.base.BaseFragment;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.model.WorkVO;
import com.telvivo.brw.util.BiuTypeUtil.GOOD;
import com.telvivo.brw.util.BiuTypeUtil.IS_GOOD;
import com.telvivo.brw.util.BiuTypeUtil.ORDER_TYPE;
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
import org.json.JSONException;
import org.json.JSONObject;

public class OtherPublishFragment extends BaseFragment implements OnClickListener, IXListViewListener {

	/**
	 * Host activity, cast in onActivityCreated; it supplies accountVO and is the Context for
	 * dialogs, intents and preferences.
	 */
	private OtherUserInfoActivity context;
	private XlistView listView;
	private CommonAdapter<WorkVO> adapter;
	/**
	 * Rows backing the adapter: cleared when a refresh (tag 1) succeeds and appended to on
	 * load-more (tag 2). The adapter holds this same instance, so notifyDataSetChanged sees every
	 * change.
	 */
	private List<WorkVO> datas = new ArrayList<WorkVO>();
	/**
	 * Epoch seconds sent as "time" with each list request. Replaced by the response's "time" after
	 * a success and reset to now by restData.
	 */
	private long refreshDate = new Date().getTime() / 1000L;
	/**
	 * 1-based page number sent with each request. onLoadMore increments it before asking, and a
	 * failed load-more decrements it again.
	 */
	private int page = 1;
	/**
	 * Total pages reported by the server; showListView compares page against it to decide whether
	 * pull-up loading stays enabled.
	 */
	private int pageCount = 0;
	private int list_count = 20;
	private RelativeLayout empty_view;
	/**
	 * is_good value of the tapped row, copied when its like button is pressed.
	 */
	private String CurrGoodTpye = "0";
	/**
	 * Row whose like is being toggled; set by the like button and cleared after a successful
	 * reply.
	 */
	private WorkVO currItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_other_publish_layout, container, false);

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		if (isAdded()) {
			context = (OtherUserInfoActivity) getActivity();
		}

		// Views must be found and the listener set before the request, because the request
		// callbacks use listView and empty_view.
		initView();
		setListener();
		// For non-friends no request is made and not_friend_layout stays visible.
		if (context.accountVO.getIs_friend().equals("1")) {
			getView().findViewById(R.id.not_friend_layout).setVisibility(View.GONE);
			getOrderList(1);
		}
		super.onActivityCreated(savedInstanceState);
	}

	private void initView() {
		empty_view = (RelativeLayout) getView().findViewById(R.id.empty_view);
		listView = (XlistView) getView().findViewById(R.id.listView);
		listView.setXListViewListener(this);
		// Pull-up loading starts off; showListView turns it on only when more pages remain.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
	}

	private void setListener() {
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(context, WorkDetailActivity.class);
				Bundle bundle = new Bundle();
				// The click position includes the list's refresh header, so the data index is arg2
				// - 1; tapping the first order gives arg2 = 1 and reads datas[0].
				bundle.putString("order_id", datas.get(arg2 - 1).getBill_id());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * 点赞取消点赞
	 */
	private void upGood(final ViewHolder holder) {
		// this tap's item and type, as another tap may change the fields before the reply
		final WorkVO currItem = this.currItem;
		final String CurrGoodTpye = this.CurrGoodTpye;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", PreferencesUtils.getString(context.getApplicationContext(), "token"));
		// The bill id is taken from the row at the holder's position in datas.
		params.put("bill_id", datas.get(holder.getPosition()).getBill_id());
		// The request sends the opposite of the current state: an unliked row sends GOOD, any
		// other state sends CANCLE_GOOD.
		if (CurrGoodTpye.equals(IS_GOOD.UNGOOD.getValue())) {
			params.put("type", GOOD.GOOD.getValue());
		} else {
			params.put("type", GOOD.CANCLE_GOOD.getValue());
		}
		Communications.stringRequestData(params, "http://api.service.example:8080/ROOT1/appjs/app_praiseBill.action", this.getClass().getSimpleName().toString(), new RequestCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.LogD("【点赞:】" + response.toString());
				try {
					JSONObject result = response.getJSONObject("result");
					if (JSONUtil.getString(result, "key").equals("1")) {
						int good_size = 0;
						TextView dianzan = holder.getView(R.id.good);
						// The icon and count are updated from the captured type, e.g. a count of
						// "5" becomes 6 when liking and 4 when unliking.
						if (CurrGoodTpye.equals("0")) {
							dianzan.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.like1), null, null, null);
							good_size = Integer.parseInt(datas.get(holder.getPosition()).getGood_number()) + 1;
							dianzan.setText(good_size + "");
							currItem.setIs_good(IS_GOOD.GOODED.getValue());
						} else {
							dianzan.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.like), null, null, null);
							good_size = Integer.parseInt(datas.get(holder.getPosition()).getGood_number()) - 1;
							dianzan.setText(good_size + "");
							currItem.setIs_good(IS_GOOD.UNGOOD.getValue());
						}
						currItem.setGood_number(good_size + "");
						// The updated item is written back into datas so a rebind shows the new
						// state.
						datas.set(holder.getPosition(), currItem);
						OtherPublishFragment.this.currItem = null;
					} else {
						String msg = JSONUtil.getString(result, "message");
						showTost(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(String errorInfo) {
				// An empty error string produces no toast.
				if (!errorInfo.equals("")) {
					showTost(errorInfo);
				}
			}
		});
	}

	/***
	 * 刷新列表数据
	 * 
	 * @param type
	 */
	private void showListView(int type) {

		// Type 1 builds a fresh adapter over datas and attaches it; type 2 only stops the
		// load-more footer and notifies the existing adapter.
		switch (type) {
		case 1:// 第一次
			listView.stopRefresh();
			adapter = null;
			adapter = new CommonAdapter<WorkVO>(context, datas, R.layout.list_item_main) {
				@Override
				public void convert(final ViewHolder helper, final WorkVO item) {
					// Position is captured here so the grab button can later mark the right row in
					// datas.
					final int position = helper.getPosition();
					ImageView order_type = helper.getView(R.id.order_type);
					ImageUtils.displayImage(item.getSclass_url(), order_type);
					ImageView header = helper.getView(R.id.head_img);// 头像
					header.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, OtherUserInfoActivity.class);
							intent.putExtra("account_id", item.getAccount_id());
							startActivity(intent);
						}
					});
					ImageUtils.displayImageUseHeaderSmallOptions(item.getHead_url(), header);
					helper.setText(R.id.name, item.getAccount_name());// 发单人姓名
					RatingBar ratingBar = helper.getView(R.id.ratingBar);
					// 赞率
					float rating = Utils.isFloat(item.getGood_rate()) / 20;
					ratingBar.setRating(rating);
					// 标题
					helper.setText(R.id.work_title, item.getBill_title());
					helper.setText(R.id.money, "¥" + item.getMoney());

					ProgressBar progressBar = helper.getView(R.id.time_progress);
					// 当前时间
					long currentMill = new Date().getTime() / 1000;
					// 总时间
					long totalMill = Utils.isLong(item.getRequire_time()) - Utils.isLong(item.getRelease_time());
					// 剩余时间
					long releaseMill = Utils.isLong(item.getRequire_time()) - currentMill;

					// Times are epoch seconds. The bar's max is the span from release to required
					// time, and its progress is the time left, e.g. release 1000, required 4600,
					// now 2800 gives max 3600 and progress 1800.
					progressBar.setMax(Integer.parseInt(totalMill + ""));
					progressBar.setProgress(Utils.isInteger(releaseMill + ""));

					Date start_dat = new Date(Long.parseLong(item.getRelease_time()) * 1000);
					String start_time = Utils.DateToStr(start_dat, "yyyy-MM-dd HH:mm:ss");
					String over_time = Utils.DateToStr(new Date(Long.parseLong(item.getRequire_time()) * 1000), "yyyy-MM-dd HH:mm:ss");
					// The label shows the remaining seconds formatted by secToTime.
					helper.setText(R.id.release_time, "剩余" + Utils.secToTime((int) releaseMill));
					// 点赞
					TextView good = helper.getView(R.id.good);
					if (item.getIs_good().equals(IS_GOOD.GOODED.getValue())) {
						good.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.like1), null, null, null);
					} else {
						good.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.like), null, null, null);
					}
					good.setText(item.getGood_number());

					good.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The row's state and item are stored before upGood runs, which then
							// captures them for its reply.
							CurrGoodTpye = item.getIs_good();
							currItem = item;
							upGood(helper);
						}
					});
					// 评论
					TextView discuss = helper.getView(R.id.discuss);
					discuss.setText(item.getEvalute_number());

					TextView btn = helper.getView(R.id.btn);

					// The button is live only while time remains and the status equals STATE1.
					// With time left and any other status it is greyed out, and with no time left
					// it shows as ended.
					if (releaseMill > 0) {
						// 抢单
						if (Utils.isInteger(item.getBill_status()) == ORDER_TYPE.STATE1.getValue()) {
							btn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									DialogFactory.getInstance(context).showDialog(R.layout.dialog_rob_order_confirm, R.style.dialog,
											0, 16, 0.8f, 0.4f, new DialogListener() {
												@Override
												public void OnViewClickListener(View v, final Dialog dialog) {
													v.findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															dialog.dismiss();
														}
													});
													v.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															// Closes the confirmation before the grab request
															// starts its own loading dialog.
															DialogFactory.dissmissDialog();
															robOrder(position, item.getBill_id());
														}
													});
												}

												@Override
												public void OnInitViewListener(View v) {
												}
											});

								}
							});
							btn.setText("我来帮忙");
							btn.setBackgroundResource(R.drawable.rr_red_5_bg_rest);
						} else {
							btn.setClickable(false);
							btn.setText("已被抢");
							btn.setBackgroundResource(R.drawable.rr_gray_5);
						}
					} else {
						btn.setClickable(false);
						btn.setText("已结束");
						btn.setBackgroundResource(R.drawable.rr_gray_5);
					}
				}

			};
			listView.setAdapter(adapter);
			break;

		case 2:// 加载更多

			listView.stopLoadMore();
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

		// Pull-up stays enabled only while page < pageCount, e.g. page 2 of 3 enables it and page
		// 3 of 3 disables it.
		if (page >= pageCount) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}

	}

	/**
	 * 抢单
	 */
	private void robOrder(final int positon, String order_id) {
		// This loading dialog is closed in both the response and the error callback.
		DialogFactory.getInstance(context).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (order_id != null) {
			params.put("order_id", order_id);
			params.put("token", PreferencesUtils.getString(context.getApplicationContext(), "token"));
			Communications.stringRequestData(params, "http://api.service.example:8080/ROOT1/appjs/app_order_accept.action", this.getClass().getSimpleName().toString(), new RequestCallBack() {
				@Override
				public void onResponse(JSONObject response) {
					LogUtil.LogD("【抢单:】" + response.toString());
					try {
						JSONObject result = JSONUtil.getJSONObject(response, "result");
						String key = result.getString("key");
						// The loading dialog is closed before either branch shows its own dialog
						// or toast.
						DialogFactory.closeLoadDialog();
						if (key.equals("1")) {
							// A successful grab marks the row STATE2 locally, so the next bind
							// shows it as taken.
							datas.get(positon).setBill_status(ORDER_TYPE.STATE2.getValue() + "");
							DialogFactory.getInstance(context).showDialog(R.layout.dialog_rush_order_success, R.style.dialog, 0,
									16, 0.7f, 0.5f, new DialogListener() {
										@Override
										public void OnViewClickListener(View v, final Dialog dialog) {
											v.findViewById(R.id.btn).setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													dialog.dismiss();
													// Copying, clearing and re-adding the same rows
													// keeps the adapter's list instance and forces every
													// row to rebind with the new status.
													List<WorkVO> list = new ArrayList<WorkVO>();
													list.addAll(datas);
													datas.clear();
													datas.addAll(list);
													adapter.notifyDataSetChanged();

													// 跳转到消息
													Intent intent = new Intent(context, ChatActivity.class);
													// Opens chat with the row's publisher, passing empty
													// strings in place of null phone, avatar or name.
													intent.putExtra("userName", datas.get(positon).getPublisher_phone() == null ? "" : datas
															.get(positon).getPublisher_phone());
													intent.putExtra("headurl", datas.get(positon).getHead_url() == null ? "" : datas.get(positon)
															.getHead_url());
													intent.putExtra("nickname", datas.get(positon).getAccount_name() == null ? "" : datas.get(positon)
															.getAccount_name());
													startActivity(intent);
												}
											});
										}

										@Override
										public void OnInitViewListener(View v) {
										}
									});
						} else {
							// On a refused grab, paging is reset and page 1 is reloaded so the
							// list reflects the server's current state.
							restData();
							getOrderList(1);

							String msg = result.getString("message");
							showTost(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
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
	}

	/**
	 * 获取他发布的活列表
	 * 
	 * @param tag 1 为刷新，2 为加载更多
	 */
	private void getOrderList(final int tag) {
		// The loading dialog is closed in both callbacks.
		DialogFactory.getInstance(context).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", PreferencesUtils.getString(context.getApplicationContext(), "token"));
		params.put("account_id", context.accountVO.getAccount_id());
		// Page, page size and the last server time are sent as strings.
		params.put("page", page + "");
		params.put("list_count", list_count + "");
		params.put("time", refreshDate + "");
		Communications.stringRequestData(params, "http://api.service.example:8080/ROOT1/appjs/app_findBillHimReleaseList.action", this.getClass().getSimpleName().toString(),
				new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.LogD("【他发布的活列表:】" + response.toString());
						JSONObject result = JSONUtil.getJSONObject(response, "result");
						String key = JSONUtil.getString(result, "key");
						DialogFactory.closeLoadDialog();
						if (key.equals("1")) {
							// Successful responses replace pageCount and refreshDate, which the
							// next request and showListView depend on.
							pageCount = JSONUtil.getInt(result, "pagecount");
							refreshDate = JSONUtil.getLong(result, "time");
							JSONArray list = JSONUtil.getJSONArray(result, "list");

							// A refresh replaces the rows, while load-more only appends.
							if (tag == 1) {
								datas.clear();
							}

							for (int i = 0; i < list.length(); i++) {
								WorkVO bean = JSONUtil.fromJson(JSONUtil.getJSONObject(list, i).toString(), WorkVO.class);
								datas.add(bean);
							}

							// When no rows remain, the empty view is shown instead of the list.
							// The existing adapter, if any, is notified so stale rows disappear.
							if (datas.size() == 0) {
								empty_view.setVisibility(View.VISIBLE);
								listView.stopRefresh();
								if (adapter != null)
									adapter.notifyDataSetChanged();
							} else {
								empty_view.setVisibility(View.GONE);
								showListView(tag);
							}

						} else {
							listView.stopRefresh();
							listView.stopLoadMore();
							// On failure the page increment from onLoadMore is undone, so the next
							// pull retries the same page.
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
						// Same rollback as the server-refusal branch, for transport errors.
						if (tag == 2)
							page--;
						DialogFactory.closeLoadDialog();
						if (!Utils.isEmpty(errorInfo)) {
							showTost(errorInfo);
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void setViewData(Object obj) {
	}

	/**
	 * Returns paging to its first-load state; callers then request with tag 1.
	 */
	private void restData() {
		refreshDate = new Date().getTime() / 1000L;
		page = 1;
	}

	@Override
	public void onRefresh() {
		// Without a network the refresh header is stopped at once and no request is made.
		if (!Utils.isNetworkConnected(context)) {
			showTost("无网络连接，请检查网络");
			listView.stopRefresh();
		} else {
			String currentDate = Utils.getCurrentDate2();
			listView.setRefreshTime(currentDate);// 设置刷新时间
			// Paging is reset before the request so page 1 with the current time is sent.
			restData();
			getOrderList(1);
		}

	}

	@Override
	public void onLoadMore() {
		if (!Utils.isNetworkConnected(context)) {
			showTost("无网络连接，请检查网络");
			listView.stopLoadMore();
		} else {
			// Page is advanced before the request; getOrderList rolls it back if the request
			// fails.
			page++;
			getOrderList(2);
		}
	}
}
