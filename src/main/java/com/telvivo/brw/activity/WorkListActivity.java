/*
 * Shows the work orders of one main type, optionally narrowed to one sub-type, together with that
 * type's notices, a horizontal strip of sub-type titles and a drop-down pop for switching types.
 * onCreate reads the chosen main-type position from the intent, builds the views and the pop, then
 * fetches notices and orders. Every later change of type, whether through the strip, the right
 * arrow or the pop's dismissal, updates f_classId and s_classId and fetches again. The fields
 * carry the shared state: index picks an entry of MyApplication.allTypeDatas, and curruentIndex
 * picks a row of currChildTypeList, whose row 0 is the synthetic "all" entry, so sub-type data
 * sits at curruentIndex - 1. Each order row can be grabbed, liked, or opened in detail.
 */
package com.telvivo.brw.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.adapter.CommonAdapter;
import com.telvivo.brw.adapter.ViewHolder;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.datastructs.MyApplication;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.model.MainTypeVO;
import com.telvivo.brw.model.NoticeVO;
import com.telvivo.brw.model.SecondTypeVO;
import com.telvivo.brw.model.WorkVO;
import com.telvivo.brw.util.BiuTypeUtil;
import com.telvivo.brw.util.ImageUtils;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.LogUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the back button, the title, both notice lines and the
 * reminder row; onClick dispatches on the view id.
 */
public class WorkListActivity extends BaseActivity implements
		OnClickListener {

	private TextView title, notice_title1, notice_title2, notice1, notice2;
	private LinearLayout title_layout;
	private HorizontalScrollView horizScrollView;
	private ImageView right_more;
	/**
	 * listView shows the orders; typeList1 and typeList2 are the pop's main-type and sub-type
	 * lists.
	 */
	private ListView listView, typeList1, typeList2;
	/**
	 * Created once in showListView and bound to datas.
	 */
	private CommonAdapter adapter;
	private LinearLayout notice_layout;
	private RelativeLayout set_notice_layout;
	private TextView set_notice_text;

	private PopupWindow pop;
	private CommonAdapter<MainTypeVO> adapter1;
	private CommonAdapter<SecondTypeVO> adapter2;
	/**
	 * Orders of the current page. The adapter holds this same list instance, so it is always
	 * cleared and refilled in place, never replaced.
	 */
	private List<WorkVO> datas = new ArrayList<WorkVO>();
	private NoticeVO currentNoticeVO;
	/**
	 * Only the first two entries reach the screen, through showNotice and the two notice taps.
	 */
	private List<NoticeVO> noticeDatas = new ArrayList<NoticeVO>();

	/**
	 * Sub-types shown in the strip and in the pop. Row 0 is always all, followed by the small
	 * types of the selected main type, so its size is one more than getSmallInfo().size().
	 */
	private List<SecondTypeVO> currChildTypeList = new ArrayList<SecondTypeVO>();

	/**
	 * Position of the selected main type in MyApplication.allTypeDatas.
	 */
	private int index = 0;
	/**
	 * Selected row of currChildTypeList: 0 means all sub-types, and any other value n maps to
	 * getSmallInfo().get(n - 1).
	 */
	private int curruentIndex = 0;
	/**
	 * Title views built by initIndexTitles, kept parallel to currChildTypeList so the same index
	 * addresses both.
	 */
	private ArrayList<TextView> indexTitles = new ArrayList<TextView>();
	private String class_name;

	/**
	 * Synthetic all entry, added again as row 0 each time currChildTypeList is rebuilt.
	 */
	private SecondTypeVO all = new SecondTypeVO();

	// 请求的页面参数
	private int page = 1;
	/**
	 * Set from the response's pagecount on each successful list request.
	 */
	private int pageCount = 0;
	/**
	 * Rows asked for per page; it is sent as a string like the other parameters.
	 */
	private int list_count = 20;
	// 刷新获取到第一次请求到数据的时间
	// 设置一个默认值为当前时间
	private long refreshDate = new Date().getTime() / 1000;
	/**
	 * s_classId is set to an empty string whenever curruentIndex is 0, and to the selected small
	 * type's id otherwise.
	 */
	private String f_classId = "";
	private String s_classId = "";
	/**
	 * Hand-off from a row's like button to upGood: the row's is_good value and the row's item at
	 * the moment of the tap.
	 */
	private String CurrGoodTpye = "0";
	private WorkVO currItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_list);

		// getIntentData must run first: initView sets the title from class_name, initPop binds
		// adapter2 to currChildTypeList, and both requests send f_classId.
		getIntentData();

		initView();
		getNotice();
		getOrderListByType();
	}

	// 获取传过来的参数
	private void getIntentData() {
		// Requires extras carrying index and class_name, because getExtras() is used directly.
		index = Utils.isInteger(getIntent().getExtras().getString("index"));
		all.setTitle_name("所有活");
		currChildTypeList.add(all);
		// Builds row 0 as the all entry, then appends the selected main type's small types.
		currChildTypeList.addAll(MyApplication.allTypeDatas.get(index)
				.getSmallInfo());
		class_name = getIntent().getExtras().getString("class_name");
		f_classId = MyApplication.allTypeDatas.get(index).getClass_id();

	}

	// 初始化界面元素
	private void initView() {
		title = (TextView) findViewById(R.id.titlebar_name);
		title.setText(class_name);
		title.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.titleabr_more_spinner_rest, 0);

		title.setVisibility(View.VISIBLE);
		title.setOnClickListener(this);

		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);

		right_more = (ImageView) findViewById(R.id.right_more);
		// The right arrow steps the selection to the next title in the strip.
		right_more.setOnClickListener(new RightNextOnClickListener());

		notice_layout = (LinearLayout) findViewById(R.id.notice_layout);
		notice_title1 = (TextView) findViewById(R.id.notice_title1);
		notice_title2 = (TextView) findViewById(R.id.notice_title2);

		notice1 = (TextView) findViewById(R.id.notice1);
		notice1.setOnClickListener(this);
		notice2 = (TextView) findViewById(R.id.notice2);
		notice2.setOnClickListener(this);

		set_notice_text = (TextView) findViewById(R.id.set_notice_text);

		set_notice_layout = (RelativeLayout) findViewById(R.id.set_notice_layout);
		set_notice_layout.setOnClickListener(this);

		horizScrollView = (HorizontalScrollView) findViewById(R.id.detail_title_layout);
		title_layout = (LinearLayout) findViewById(R.id.title_layout);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes datas directly, which holds only while the list has no header
				// views; the detail screen receives the order's bill id as order_id.
				Intent intent = new Intent(WorkListActivity.this,
						WorkDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("order_id", datas.get(arg2).getBill_id());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// initPop runs last because its listeners write to title and read currChildTypeList, both
		// of which are set by this point.
		initPop();
	}

	// 实现类型活任务 获取任务列表
	private void getOrderListByType() {
		// token,字符串,string,“token”
		// ·f_classId,字符串,string,一级”id”
		// ·s_classId,字符串,string,二级”id”
		// ·page,数值,int,“页码”
		// ·list_count,数值,int,“每页记录数”
		// ·time,数值,long,“时间”
		DialogFactory.getInstance(this).showLoadDialog("");
		// The loading dialog opened above is closed in both callbacks. The time parameter carries
		// refreshDate in seconds.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				PreferencesUtils.getString(getApplicationContext(), "token"));
		params.put("f_classId", f_classId);
		params.put("s_classId", s_classId);
		params.put("page", page + "");
		params.put("list_count", list_count + "");
		params.put("time", refreshDate + "");
		Communications
				.stringRequestData(
						params,
						"http://api.example:8080/ROOT1/appjs/app_order_getbyclass.action",
						this.getClass().getSimpleName().toString(),
						new RequestCallBack() {
							@Override
							public void onResponse(JSONObject response) {
								LogUtil.LogD("【活列表:】" + response.toString());
								// get the json elements:
								JSONObject result = JSONUtil.getJSONObject(
										response, "result");

								String key = JSONUtil.getString(result, "key");
								DialogFactory.closeLoadDialog();
								// A key of "1" marks success; any other value shows the server's
								// message instead.
								if (key.equals("1")) {
									// refreshDate takes the server's time, so the next request
									// sends the time returned with this page.
									pageCount = JSONUtil.getInt(result,
											"pagecount");
									refreshDate = JSONUtil.getLong(result,
											"time");

									JSONArray list = JSONUtil.getJSONArray(
											result, "list");
									// Clearing before refilling replaces the page rather than
									// appending to it, and it keeps the list instance the adapter
									// holds.
									datas.clear();
									for (int i = 0; i < list.length(); i++) {
										WorkVO bean = JSONUtil.fromJson(JSONUtil
												.getJSONObject(list, i)
												.toString(), WorkVO.class);
										datas.add(bean);
									}
									showListView();
								} else {
									String msg = JSONUtil.getString(result,
											"message");
									showTost(msg);
								}
							}

							@Override
							public void onErrorResponse(String errorInfo) {
								DialogFactory.closeLoadDialog();
								// An empty error text shows no toast, but the dialog is still
								// closed.
								if (!Utils.isEmpty(errorInfo)) {
									showTost(errorInfo);
								}
							}
						});
	}

	// 显示通知
	private void showNotice() {
		// Fills at most two notice lines. With one notice its title is shown without a colon; with
		// two, both titles get a full-width colon; with three or more, only notice1's content is
		// set and the titles keep their earlier text.
		if (noticeDatas.size() != 0) {
			if (noticeDatas.size() == 1) {
				notice_title1.setText(noticeDatas.get(0).getNotice_title());
			}
			notice1.setText(noticeDatas.get(0).getNotice_content());
			if (noticeDatas.size() == 2) {
				notice_title1.setText(noticeDatas.get(0).getNotice_title()
						+ "：");
				notice1.setText(noticeDatas.get(0).getNotice_content());
				notice_title2.setText(noticeDatas.get(1).getNotice_title()
						+ "：");
				notice2.setText(noticeDatas.get(1).getNotice_content());
			}
		}
	}

	// 获取通知内容
	private void getNotice() {
		// fclass_id
		DialogFactory.getInstance(this).showLoadDialog("");
		// Notices are fetched by main type only, so switching sub-types in the strip does not
		// change them.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("fclass_id", f_classId);
		Communications.stringRequestData(params, "http://api.example:8080/ROOT1/appjs/app_sclass.action",
				this.getClass().getSimpleName().toString(),
				new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.LogD("【公告:】" + response.toString());
						// get the json elements:
						JSONObject result = JSONUtil.getJSONObject(response,
								"result");
						String key = JSONUtil.getString(result, "key");
						DialogFactory.closeLoadDialog();
						if (key.equals("1")) {
							JSONArray list = JSONUtil.getJSONArray(result,
									"list");
							noticeDatas.clear();
							for (int i = 0; i < list.length(); i++) {
								NoticeVO bean = JSONUtil.fromJson(
										JSONUtil.getJSONObject(list, i)
												.toString(), NoticeVO.class);
								noticeDatas.add(bean);
							}
							showNotice();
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

	// 设置任务类型活动的消息提醒
	private void setSmallNotice() {
		// Precondition: curruentIndex >= 1, which onClick enforces, because
		// getSmallInfo().get(curruentIndex - 1) is read here and in the reply. The request asks
		// for the opposite of the cached remind state: a NOTICE state sends SET_UN_NOTICE, and any
		// other state sends SET_NOTICE.
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				PreferencesUtils.getString(getApplicationContext(), "token"));
		params.put("small_id", s_classId);
		if (MyApplication.allTypeDatas.get(index).getSmallInfo()
				.get(curruentIndex - 1).getClass_remind()
				.equals(BiuTypeUtil.NOTICE_STATUS_TYPE.NOTICE.getValue())) {
			params.put("type", BiuTypeUtil.SET_NOTICE_TYPE.SET_UN_NOTICE.getValue());
		} else {
			params.put("type", BiuTypeUtil.SET_NOTICE_TYPE.SET_NOTICE.getValue());
		}
		Communications
				.stringRequestData(
						params,
						"http://api.example:8080/ROOT1/appjs/app_small_remind.action",
						this.getClass().getSimpleName().toString(),
						new RequestCallBack() {
							@Override
							public void onResponse(JSONObject response) {
								LogUtil.LogD("【公告:】" + response.toString());
								// get the json elements:
								JSONObject result = JSONUtil.getJSONObject(
										response, "result");
								String key = JSONUtil
										.getString(result, "key");
								DialogFactory.closeLoadDialog();
								// On success the cached class_remind in MyApplication.allTypeDatas
								// is flipped as well, so the next toggle sends the opposite type
								// again. The label then names the next available action.
								if (key.equals("1")) {
									if (MyApplication.allTypeDatas
											.get(index).getSmallInfo().get(curruentIndex - 1)
											.getClass_remind().equals(BiuTypeUtil.NOTICE_STATUS_TYPE.NOTICE.getValue())) {
										showTost("取消提醒成功");
										MyApplication.allTypeDatas
												.get(index).getSmallInfo().get(curruentIndex - 1).setClass_remind(BiuTypeUtil.NOTICE_STATUS_TYPE.UN_NOTICE.getValue());
										set_notice_text.setText("提醒我");
									} else {
										showTost("设置提醒成功");
										MyApplication.allTypeDatas
												.get(index).getSmallInfo().get(curruentIndex - 1).setClass_remind(BiuTypeUtil.NOTICE_STATUS_TYPE.NOTICE.getValue());
										set_notice_text.setText("取消提醒");
									}
								} else {
									String msg = JSONUtil.getString(result,
											"message");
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

	// 抢单
	private void robOrder(final int positon, String order_id) {
		// positon is the row at tap time, and it is used to index datas later, when the success
		// button is pressed, so it must still point at the same order then.
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		// With a null order_id no request is sent.
		if (order_id != null) {
			params.put("order_id", order_id);
			params.put("token", PreferencesUtils.getString(
					getApplicationContext(), "token"));
			Communications
					.stringRequestData(
							params,
							"http://api.example:8080/ROOT1/appjs/app_order_accept.action",
							this.getClass().getSimpleName().toString(),
							new RequestCallBack() {
								@Override
								public void onResponse(JSONObject response) {
									LogUtil.LogD("【抢单:】"
											+ response.toString());
									try {
										JSONObject result = JSONUtil
												.getJSONObject(response,
														"result");
										String key = result.getString("key");
										DialogFactory.closeLoadDialog();
										if (key.equals("1")) {
											// On success a dialog appears. Only its button, not
											// the reply itself, marks the row as grabbed and opens
											// the chat.
											DialogFactory
													.getInstance(
															WorkListActivity.this)
													.showDialog(
															R.layout.dialog_rush_order_success,
															R.style.dialog,
															0,
															Gravity.CENTER_VERTICAL,
															0.7f,
															0.5f,
															new DialogFactory.DialogListener() {

																@Override
																public void OnViewClickListener(
																		View v,
																		final Dialog dialog) {
																	v.findViewById(
																			R.id.btn)
																			.setOnClickListener(
																					new OnClickListener() {
																						@Override
																						public void onClick(
																								View v) {
																							dialog.dismiss();
																							// Setting the row to STATE2 makes the next convert
																							// call show the grabbed button. The chat receives
																							// the publisher's phone, avatar and name, with empty
																							// strings in place of nulls.
																							datas.get(
																									positon)
																									.setBill_status(BiuTypeUtil.ORDER_TYPE.STATE2
																											.getValue()
																											+ "");
																							String order_id = datas
																									.get(positon)
																									.getBill_id();
																							adapter.notifyDataSetChanged();
																							// 显示抢
																							// 单后的聊天
																							Intent intent = new Intent(
																									WorkListActivity.this,
																									ChatActivity.class);
																							intent.putExtra(
																									"userName",
																									datas.get(
																											positon)
																											.getPublisher_phone() == null ? ""
																											: datas.get(
																													positon)
																													.getPublisher_phone());
																							intent.putExtra(
																									"headurl",
																									datas.get(
																											positon)
																											.getHead_url() == null ? ""
																											: datas.get(
																													positon)
																													.getHead_url());
																							intent.putExtra(
																									"nickname",
																									datas.get(
																											positon)
																											.getAccount_name() == null ? ""
																											: datas.get(
																													positon)
																													.getAccount_name());
																							startActivity(intent);
																						}
																					});
																}

																@Override
																public void OnInitViewListener(
																		View v) {

																}
															});
										} else {
											String msg = result
													.getString("message");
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

	private void showListView() {
		// Builds the adapter on the first call only. Later calls just notify, because datas is
		// filled in place.
		if (adapter == null) {
			adapter = new CommonAdapter<WorkVO>(this, datas,
					R.layout.list_item_main) {
				@Override
				public void convert(final ViewHolder helper, final WorkVO item) {
					ImageView order_type = helper.getView(R.id.order_type);
					ImageUtils.displayImage(item.getSclass_url(), order_type);

					ImageView header = helper.getView(R.id.head_img);
					// Only "0" shows the publisher; other values show the default avatar and 匿名.
					// The listener is cleared in that branch because rows are recycled and would
					// otherwise keep a previous row's profile click.
					if (item.getIs_invisible().equals("0")) {
						header.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										WorkListActivity.this,
										OtherUserInfoActivity.class);
								intent.putExtra("account_id",
										item.getAccount_id());
								startActivity(intent);
							}
						});
						ImageUtils.displayImageUseHeaderSmallOptions(
								item.getHead_url(), header);
						helper.setText(R.id.name, item.getAccount_name());
					} else {
						header.setImageResource(R.drawable.header_def);
						header.setOnClickListener(null);
						helper.setText(R.id.name, "匿名");
					}
					RatingBar ratingBar = helper.getView(R.id.ratingBar);
					// The rating is good_rate divided by 20: a good_rate of 90 gives 4.5.
					float rating = Utils.isFloat(item.getGood_rate()) / 20;
					ratingBar.setRating(rating);
					helper.setText(R.id.work_title, item.getBill_title());
					helper.setText(R.id.money, "¥" + item.getMoney());

					// Times are in seconds. For release 1000, require 4600 and now 2800, the bar's
					// max is 3600, its progress is 1800 (the time still left), and the label shows
					// secToTime(1800).
					long currentMill = new Date().getTime() / 1000;
					long totalMill = Utils.isLong(item.getRequire_time())
							- Utils.isLong(item.getRelease_time());
					long releaseMill = Utils.isLong(item.getRequire_time())
							- currentMill;
					ProgressBar progressBar = helper
							.getView(R.id.time_progress);
					progressBar.setMax(Integer.parseInt(totalMill + ""));
					progressBar.setProgress(Utils.isInteger(releaseMill + ""));
					helper.setText(R.id.release_time,
							"剩余" + Utils.secToTime((int) releaseMill));

					TextView good = helper.getView(R.id.good);
					if (item.getIs_good().equals(BiuTypeUtil.IS_GOOD.GOODED
							.getValue())) {
						good.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(R.drawable.like1),
								null, null, null);
					} else {
						good.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(R.drawable.like),
								null, null, null);
					}
					good.setText(item.getGood_number());
					// The tap stores this row's item and like state in fields just before calling
					// upGood, which copies them at once.
					good.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							CurrGoodTpye = item.getIs_good();
							currItem = item;
							upGood(helper);
						}
					});

					TextView discuss = helper.getView(R.id.discuss);
					discuss.setText(item.getEvalute_number());

					// 根据订单状态显示相应的抢单按钮
					TextView btn = helper.getView(R.id.btn);
					// 是否过期 true：已经结束
					boolean overdue = false;
					// An order is overdue once no time remains (releaseMill <= 0). Only a STATE1
					// order that is not overdue gets a grab listener.
					if (releaseMill > 0) {
						overdue = false;
					} else {
						overdue = true;
					}
					if (!overdue) {
						if (Utils.isInteger(item.getBill_status()) == BiuTypeUtil.ORDER_TYPE.STATE1
								.getValue()) {
							// 待抢状态, 显示可以抢单
							btn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// helper.getPosition() is read at tap time, so a recycled
									// holder reports the row it currently shows.
									robOrder(helper.getPosition(),
											item.getBill_id());
								}
							});
							btn.setText("我来帮忙");
							btn.setBackgroundResource(R.drawable.rr_red_5_bg_rest);
						} else {
							// 已被抢, 按钮不可点击
							btn.setClickable(false);
							btn.setText("已被抢");
							btn.setBackgroundResource(R.drawable.rr_gray_5);
						}
					} else {
						// 已结束 显示已结束按钮
						btn.setClickable(false);
						btn.setText("已结束");
						btn.setBackgroundResource(R.drawable.rr_gray_5);
					}
				}
			};
			// Header views are added before setAdapter is called.
			addHeadView();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void addHeadView() {
	}

	// 进行点赞操作
	private void upGood(final ViewHolder holder) {
		// this tap's item and type, as another tap may change the fields before the reply
		final WorkVO currItem = this.currItem;
		final String CurrGoodTpye = this.CurrGoodTpye;
		// The request type is chosen from the captured state, not from the fields, which a later
		// tap may overwrite.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				PreferencesUtils.getString(getApplicationContext(), "token"));
		params.put("bill_id", datas.get(holder.getPosition()).getBill_id());
		if (CurrGoodTpye.equals(BiuTypeUtil.IS_GOOD.UNGOOD.getValue())) {
			params.put("type", BiuTypeUtil.GOOD.GOOD.getValue());
		} else {
			params.put("type", BiuTypeUtil.GOOD.CANCLE_GOOD.getValue());
		}

		Communications.stringRequestData(params, "http://api.example:8080/ROOT1/appjs/app_praiseBill.action",
				this.getClass().getSimpleName().toString(),
				new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.LogD("【点赞:】" + response.toString());
						try {
							JSONObject result = response
									.getJSONObject("result");
							if (JSONUtil.getString(result, "key").equals(
									"1")) {
								TextView dianzan = holder.getView(R.id.good);
								// On success the branch tests the captured state against "0". The
								// new count comes from the row's current good_number, so "12"
								// becomes "13" on a like or "11" on a cancel, and it is written
								// both to the view and to the item.
								int good_size = 0;
								if (CurrGoodTpye.equals("0")) {
									dianzan.setCompoundDrawablesWithIntrinsicBounds(
											getResources().getDrawable(
													R.drawable.like1), null,
											null, null);
									good_size = Integer.parseInt(datas.get(
											holder.getPosition())
											.getGood_number()) + 1;
									dianzan.setText(good_size + "");
									currItem.setIs_good(BiuTypeUtil.IS_GOOD.GOODED
											.getValue());
								} else {
									dianzan.setCompoundDrawablesWithIntrinsicBounds(
											getResources().getDrawable(
													R.drawable.like), null,
											null, null);
									good_size = Integer.parseInt(datas.get(
											holder.getPosition())
											.getGood_number()) - 1;
									dianzan.setText(good_size + "");
									currItem.setIs_good(BiuTypeUtil.IS_GOOD.UNGOOD
											.getValue());
								}
								currItem.setGood_number(good_size + "");
								// Puts the captured item back at the holder's current position,
								// then clears the field so a later tap starts fresh.
								datas.set(holder.getPosition(), currItem);
								WorkListActivity.this.currItem = null;
							} else {
								String msg = JSONUtil.getString(result,
										"message");
								showTost(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						// No loading dialog is shown for likes, so this callback has none to
						// close.
						if (!errorInfo.equals("")) {
							showTost(errorInfo);
						}
					}
				});
	}

	// 初始化顶部标题索引
	private void initIndexTitles() {
		// 清空原有标题索引
		title_layout.removeAllViews();
		indexTitles.clear();
		// 重新加入标题索引
		int width = Utils.getScreenWidth(this) - right_more.getMeasuredWidth();
		for (int i = 0; i < currChildTypeList.size(); i++) {
			TextView view = (TextView) LayoutInflater.from(this).inflate(
					R.layout.item_work_detial_title, null);
			if (i == 0) {
				view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			if (i == curruentIndex) {
				// Screens wider than 800 px get the smaller sizes: 14 sp for the selected title,
				// against 16 sp on narrower screens.
				if (Utils.getScreenWidth(this) > 800) {
					view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
				} else {
					view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
				}
				view.setTextColor(getResources()
						.getColor(R.color.actionbar_bg));
			}
			view.setText(currChildTypeList.get(i).getTitle_name());
			view.setWidth(width / 5);
			// Each listener keeps its own row number, so the strip must be rebuilt whenever
			// currChildTypeList changes.
			view.setOnClickListener(new TitleOnClickListener(i));
			title_layout.addView(view);
			indexTitles.add(view);
		}
	}

	/*
	 * 设置当前选中标题样式
	 */
	public void setCurrSelectTitle() {
		// Restyles the existing titles without rebuilding them: 14/16 sp and the highlight colour
		// for the selected one, 12/14 sp and the dark colour for the rest, depending on the 800 px
		// width test.
		for (int i = 0; i < indexTitles.size(); i++) {
			TextView textView = indexTitles.get(i);
			if (curruentIndex == i) {
				if (Utils.getScreenWidth(this) > 800) {
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
				} else {
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
				}
				indexTitles.get(i).setTextColor(
						getResources().getColor(R.color.actionbar_bg));
			} else {
				if (Utils.getScreenWidth(this) > 800) {
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
				} else {
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
				}
				indexTitles.get(i).setTextColor(
						getResources().getColor(R.color.biu_text_black_700));
			}
		}
	}

	/**
	 * The pop holds two lists. Picking a main type rebuilds currChildTypeList and resets the
	 * sub-type to all without fetching. Picking a sub-type rebuilds the strip and dismisses the
	 * pop, and the dismiss listener does the fetch.
	 */
	private void initPop() {
		View popLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.pop_work_type, null);
		typeList1 = (ListView) popLayout.findViewById(R.id.listView1);
		typeList2 = (ListView) popLayout.findViewById(R.id.listView2);

		adapter1 = new CommonAdapter<MainTypeVO>(this,
				MyApplication.allTypeDatas, R.layout.list_item_work_type1) {
			@Override
			public void convert(ViewHolder helper, MainTypeVO item) {
				helper.setImageUrl(R.id.img, item.getClass_list_url());
				helper.setText(R.id.type, item.getClass_name());
			}
		};

		adapter2 = new CommonAdapter<SecondTypeVO>(this, currChildTypeList,
				R.layout.list_item_work_type2) {
			@Override
			public void convert(ViewHolder helper, SecondTypeVO item) {
				helper.setText(R.id.type, item.getTitle_name());
			}
		};
		typeList1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only the state changes here; data is fetched when the pop is dismissed, however
				// that happens.
				index = arg2;
				curruentIndex = 0;
				currChildTypeList.clear();
				currChildTypeList.add(all);
				// adapter2 is bound to currChildTypeList itself, so refilling it in place and
				// notifying updates the second list.
				currChildTypeList.addAll(MyApplication.allTypeDatas
						.get(index).getSmallInfo());
				adapter2.notifyDataSetChanged();
				title.setText(MyApplication.allTypeDatas.get(index)
						.getClass_name());
				f_classId = MyApplication.allTypeDatas.get(index).getClass_id();
				s_classId = "";
			}
		});

		typeList2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The sub-type list shows currChildTypeList, so arg2 follows the same rule: 0 is
				// all, and n maps to small type n - 1.
				curruentIndex = arg2;
				if (curruentIndex == 0) {
					s_classId = "";
				} else {
					s_classId = MyApplication.allTypeDatas.get(index)
							.getSmallInfo().get(curruentIndex - 1)
							.getSmall_title_id();
				}
				initIndexTitles();
				changeTitleState();
				pop.dismiss();
			}
		});
		typeList1.setAdapter(adapter1);
		typeList2.setAdapter(adapter2);
		pop = new PopupWindow(popLayout, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.setFocusable(true);
		// A background drawable is set so the focusable pop can be closed by touches outside it
		// and by back.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Every dismissal reloads notices and orders for the current f_classId and
				// s_classId, even when the type did not change.
				setBackgroundAlpha(getWindow(), 1.0f);
				getNotice();
				getOrderListByType();
			}
		});
	}

	private void showTypePop(View view) {
		pop.showAsDropDown(view, 0, 0);
		// Passes 0.4f while the pop is shown; the dismiss listener passes 1.0f back.
		setBackgroundAlpha(getWindow(), 0.4f);
	}

	/*
	 * 修改右侧跳转按钮样式
	 */
	public void setRightMoreBtnState() {
		// At the last title the arrow is greyed out and made unclickable, matching the bound in
		// RightNextOnClickListener.
		if (curruentIndex == indexTitles.size() - 1) {
			right_more.setImageResource(R.drawable.title_right_more0);
			right_more.setClickable(false);
		} else {
			right_more.setImageResource(R.drawable.title_right_more1);
			right_more.setClickable(true);
		}
	}

	/*
	 * 修改标题样式
	 */
	private void changeTitleState() {
		setRightMoreBtnState();
		setCurrSelectTitle();
		// Scrolls so the selected title sits third from the left: index 3 on a 1080 px screen
		// scrolls to 216 px. The first two and the last two titles skip the scroll.
		if (curruentIndex >= 2 && curruentIndex < indexTitles.size() - 2) {
			horizScrollView.smoothScrollTo(
					(curruentIndex - 2) * Utils.getScreenWidth(this) / 5, 0);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on each focus change because right_more has a measured width only after layout; in
		// onCreate it would still read 0. The rebuild also picks up a currChildTypeList changed
		// through the pop.
		initIndexTitles();
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.titlebar_name:
			// The pop is anchored under the title bar, not under the tapped title text.
			showTypePop(findViewById(R.id.titlebar));
			break;
		case R.id.notice1:
			if (noticeDatas.size() >= 1) {
				// currentNoticeVO holds the notice to show. OnInitViewListener reads it when the
				// dialog builds its views.
				currentNoticeVO = noticeDatas.get(0);
				notice1.setFocusable(true);
				DialogFactory
						.getInstance(this)
						.showDialog(R.layout.notice_detail, R.style.dialog, 0,
								Gravity.CENTER, 1F, 1F,
								new DialogFactory.DialogListener() {

									@Override
									public void OnViewClickListener(View v,
											final Dialog dialog) {
										v.findViewById(R.id.cancle)
												.setOnClickListener(
														new OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																dialog.dismiss();
															}
														});
									}

									@Override
									public void OnInitViewListener(View v) {
										TextView notice_title = (TextView) v
												.findViewById(R.id.notice_title);
										notice_title.setText(currentNoticeVO
												.getNotice_title());
										TextView notice_content = (TextView) v
												.findViewById(R.id.notice_content);
										notice_content.setText(currentNoticeVO
												.getNotice_content());
									}
								});
			}
			break;
		case R.id.notice2:
			// Same dialog as notice1, for the second notice. The size check makes the tap do
			// nothing when fewer than two notices arrived.
			if (noticeDatas.size() >= 2) {
				currentNoticeVO = noticeDatas.get(1);
				notice2.setFocusable(true);
				DialogFactory
						.getInstance(this)
						.showDialog(R.layout.notice_detail, R.style.dialog, 0,
								Gravity.CENTER, 1F, 1F,
								new DialogFactory.DialogListener() {

									@Override
									public void OnViewClickListener(View v,
											final Dialog dialog) {
										v.findViewById(R.id.cancle)
												.setOnClickListener(
														new OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																dialog.dismiss();
															}
														});
									}

									@Override
									public void OnInitViewListener(View v) {
										TextView notice_title = (TextView) v
												.findViewById(R.id.notice_title);
										notice_title.setText(currentNoticeVO
												.getNotice_title());
										TextView notice_content = (TextView) v
												.findViewById(R.id.notice_content);
										notice_content.setText(currentNoticeVO
												.getNotice_content());
									}
								});
			}
			break;
		case R.id.set_notice_layout:
			// Reminders are set per small type, so row 0 (all) is refused here, before
			// setSmallNotice could index getSmallInfo() with -1.
			if(curruentIndex == 0){
				showTost("无法设置所有,请选择小类进行设置");
			}else{
				setSmallNotice();
			}
			break;
		default:
			break;
		}
	}

	protected class RightNextOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Stops at the last title. A tap there keeps the index and fetches the same sub-type
			// again.
			if (curruentIndex < indexTitles.size() - 1) {
				curruentIndex++;
			}
			if (curruentIndex == 0) {
				s_classId = "";
			} else {
				s_classId = MyApplication.allTypeDatas.get(index)
						.getSmallInfo().get(curruentIndex - 1).getSmall_title_id();
			}
			// Restyles and scrolls the strip, then reloads orders for the new sub-type. Notices
			// are not fetched again here.
			changeTitleState();
			getOrderListByType();
		}
	}

	/**
	 * Bound to each title in initIndexTitles with that title's row in currChildTypeList.
	 */
	protected class TitleOnClickListener implements OnClickListener {
		private int indexNum;

		public TitleOnClickListener(int indexNum) {
			this.indexNum = indexNum;
		}

		@Override
		public void onClick(View v) {
			curruentIndex = indexNum;
			// changeTitleState only touches views, so running it before s_classId is set is
			// harmless; the request afterwards reads the new s_classId.
			changeTitleState();
			if (curruentIndex == 0) {
				s_classId = "";
			} else {
				s_classId = MyApplication.allTypeDatas.get(index)
						.getSmallInfo().get(curruentIndex - 1).getSmall_title_id();
			}
			getOrderListByType();
		}
	}
}
