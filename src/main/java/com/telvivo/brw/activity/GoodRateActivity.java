/*
 * Shows a user's rating summary and a paged list of the evaluations they received. The AccountVO
 * passed in the intent extras feeds the avatar, the star bar, the school line and a list header
 * with the rate and counts. getEvaluateList then fetches pages of EvaluationVO records. A tag of 1
 * is the first load, which clears the list and builds the adapter; a tag of 2 is a load-more,
 * which appends and refreshes. page, pageCount and refreshDate are shared between requests and
 * responses and decide whether pull-to-load stays enabled.
 */
package com.telvivo.brw.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.adapter.CommonAdapter;
import com.telvivo.brw.adapter.ViewHolder;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.model.AccountVO;
import com.telvivo.brw.model.EvaluationVO;
import com.telvivo.brw.util.ImageUtils;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.LogUtil;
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
 * 好评率
 * */
public class GoodRateActivity extends BaseActivity implements View.OnClickListener,
		XlistView.IXListViewListener {
	private XlistView listView;
	private AccountVO accountVO;
	private CommonAdapter<EvaluationVO> adapter;
	private List<EvaluationVO> datas = new ArrayList<EvaluationVO>();
	/**
	 * page is the next page to request, pageCount comes from the server, and list_count is the
	 * page size sent with every request.
	 */
	private int page = 1, pageCount = 0, list_count = 20;
	private View head;
	/**
	 * Seconds since the epoch at creation. After each successful response it is replaced by the
	 * server's time value and sent back as time on the next request.
	 */
	private long refreshDate = new Date().getTime() / 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_rate);
		// accountVO must be read before initView and the request, because both dereference it.
		getIntentData();
		initView();
		getEvaluateList(1);
	}

	/**
	 * 获取评价列表
	 * */
	private void getEvaluateList(final int tag) {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("account_id", accountVO.getAccount_id());
		params.put("page", String.valueOf(page));
		params.put("list_count", String.valueOf(list_count));
		params.put("time", String.valueOf(refreshDate));
		String url = "http://app.example:8080/ROOT1/appjs/app_evaluteInfoList.action";
		Communications.stringRequestData(params, url,
				getClass().getSimpleName().toString(), new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.LogD("【评价列表:】" + response.toString());
						JSONObject result = JSONUtil.getJSONObject(response,
								"result");
						String key = JSONUtil.getString(result, "key");
						DialogFactory.closeLoadDialog();
						if (key.equals("1")) {
							pageCount = JSONUtil.getInt(result, "pagecount");
							refreshDate = JSONUtil.getLong(result, "time");

							JSONArray list = JSONUtil.getJSONArray(result,
									"list");
							EvaluationVO bean;
							// Only a first load clears datas; a load-more appends to the same list
							// the adapter holds.
							if (tag == 1) {
								datas.clear();
							}
							for (int i = 0; i < list.length(); i++) {
								bean = JSONUtil.fromJson(JSONUtil
										.getJSONObject(list, i).toString(),
										EvaluationVO.class);
								datas.add(bean);
							}
							// 设置显示数据
							showListView(tag);
						} else {
							listView.stopRefresh();
							listView.stopLoadMore();
							// A failed load-more undoes the increment made in onLoadMore, so the
							// next pull asks for the same page again.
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

	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		accountVO = (AccountVO) bundle.getSerializable("accountVO");
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.titlebar_name);
		title.setText("好评率");
		title.setVisibility(View.VISIBLE);
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);

		ImageView user_icon = (ImageView) findViewById(R.id.user_icon);
		RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		TextView school = (TextView) findViewById(R.id.school);

		ImageUtils.displayImageUseHeaderOptions(accountVO.getUrl(), user_icon);
		// The good rate is a percentage, and dividing by 20 maps 0 to 100 onto 0 to 5 stars; 90
		// becomes 4.5.
		float value = Utils.isFloat(accountVO.getGood_rate()) / 20;
		ratingBar.setRating(value);
		school.setText(accountVO.getSchool_name());

		initHeader();
		listView = (XlistView) findViewById(R.id.listView);
		listView.setXListViewListener(this);
		// Both pull gestures start disabled; showListView turns load-more on once the page count
		// shows more pages.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
	}

	/**
	 * 做好头布局
	 * */
	private void initHeader() {
		// Inflated without a parent; it is attached only when the first page builds the adapter.
		head = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.list_goodrate_header, null);
		TextView good_rate = (TextView) head.findViewById(R.id.good_rate);
		TextView publish_num = (TextView) head.findViewById(R.id.publish_num);
		TextView rush_num = (TextView) head.findViewById(R.id.rush_num);

		good_rate.setText(accountVO.getGood_rate() + "%");
		publish_num.setText(accountVO.getRelease_number() + "次");
		rush_num.setText(accountVO.getGet_nunmber() + "次");
	}

	private void setViewData() {

	}

	private void showListView(final int tag) {
		switch (tag) {
		case 1:
			if (adapter == null) {
				adapter = new CommonAdapter<EvaluationVO>(
						getApplicationContext(), datas,
						R.layout.list_evaluate_item) {

					@Override
					public void convert(final ViewHolder helper,
							final EvaluationVO item) {
						TextView name = helper.getView(R.id.name);
						name.setText(item.getNick_name());

						TextView time = helper.getView(R.id.time);
						time.setText(Utils.getFullDate(Utils.isLong(item
								.getEvaluate_time())));

						RatingBar ratingBar = helper.getView(R.id.ratingBar);
						ratingBar.setRating(Utils.isFloat(item
								.getEvaluate_score()));

						TextView content = helper.getView(R.id.content);
						content.setText(item.getEvaluate_content());
					}
				};
				// The header is added before setAdapter and only once, because this branch runs
				// only while adapter is still null.
				addHeaderView();
				listView.setAdapter(adapter);
			}
			break;

		case 2:
			listView.stopLoadMore();
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		// Load-more stays enabled only while pages remain: with page 2 and pageCount 3 it is on,
		// and with page 3 it turns off.
		if (page >= pageCount) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
	}

	private void addHeaderView() {
		listView.addHeaderView(head);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Without a network the pull is ended at once and page is left unchanged. Otherwise page
		// is advanced before the request, and a failed response reverses it.
		if (!Utils.isNetworkConnected(getApplicationContext())) {
			showTost("无网络连接，请检查网络");
			listView.stopLoadMore();
		} else {
			page++;
			getEvaluateList(2);
		}
	}
}
