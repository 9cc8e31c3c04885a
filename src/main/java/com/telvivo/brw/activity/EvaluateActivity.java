/*
 * Collects a star rating and a comment for one order and submits them to one of two endpoints,
 * chosen by the evaluate_type extra. The order id, type and list position come from the launching
 * intent and are read before the views are set up. On submit, onClick checks stars first, then
 * content, and only then calls acceptEvaluate or releaseEvaluate, which differ only in URL and log
 * text. A successful response returns RESULT_OK with the position so the caller can update its
 * row.
 */
package com.telvivo.brw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.util.BiuTypeUtil;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.LogUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 订单评价
 */
public class EvaluateActivity extends BaseActivity implements View.OnClickListener {

	private RatingBar	ratingBar1;
	private EditText	contentEditText;

	/**
	 * content and star_count are captured in onClick just before a request and read by both
	 * request methods.
	 */
	private String		content	= "";
	private int			star_count;
	private String		order_id;
	private String		evaluate_type;								//评价类型
	/**
	 * Row index in the caller's list, returned unchanged in the result.
	 */
	private int			position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		getIntentData();
		initView();
	}

	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		evaluate_type = bundle.getString("evaluate_type");
		// Read with getInt, matching the int extra that CompletedActivity puts.
		position = bundle.getInt("position");
		order_id = bundle.getString("order_id");

	}

	private void initView() {
		setTitleById(R.string.pingjia);
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);

		//星星
		ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);

		//评论咨询
		contentEditText = (EditText) findViewById(R.id.content);

		findViewById(R.id.btn).setOnClickListener(this);
	}

	/**
	 * 接单人评价
	 */
	private void acceptEvaluate() {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<>();
		params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
		params.put("order_id", order_id);
		params.put("star_count", star_count + "");
		params.put("comment", content);
		Communications.stringRequestData(params, "http://api.example:8080/ROOT1/appjs/app_acceptEvaluate.action", getClass().getSimpleName()
				.toString(), new RequestCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtil.LogD("【接单人提交完成:】" + response.toString());
				JSONObject result = JSONUtil.getJSONObject(response, "result");

				String key = JSONUtil.getString(result, "key");

				DialogFactory.closeLoadDialog();

				// The result carries position as a String; CompletedActivity parses it back with
				// Integer.parseInt.
				if (key.equals("1")) {
					showTost("已完成评价");
					Intent intent = new Intent();
					intent.putExtra("position", position + "");
					setResult(RESULT_OK, intent);
					finish();
				} else {
					String msg = JSONUtil.getString(result, "message");
					showTost(msg);
				}
			}

			@Override
			public void onErrorResponse(String errorInfo) {
				DialogFactory.closeLoadDialog();
				// An empty error string is dropped without a toast.
				if (!Utils.isEmpty(errorInfo)) {
					showTost(errorInfo);
				}
			}
		});
	}

	/**
	 * 发布人评价
	 */
	private void releaseEvaluate() {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<>();
		params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
		params.put("order_id", order_id);
		params.put("star_count", star_count + "");
		params.put("comment", content);
		Communications.stringRequestData(params, "http://api.example:8080/ROOT1/appjs/app_pubEvaluate.action", getClass().getSimpleName()
				.toString(), new RequestCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtil.LogD("【发单人评价:】" + response.toString());
				
				JSONObject result = JSONUtil.getJSONObject(response, "result");

				String key = JSONUtil.getString(result, "key");

				DialogFactory.closeLoadDialog();

				if (key.equals("1")) {
					showTost("已完成评价");
					Intent intent = new Intent();
					intent.putExtra("position", position + "");
					setResult(RESULT_OK, intent);
					finish();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebar_left:
				finish();
				break;
			case R.id.btn:
				// 1.星星数量
				star_count = (int) this.ratingBar1.getRating();
				// 2.评论资讯内容
				content = contentEditText.getText().toString();
				if (star_count == 0) {
					showTost("请选择评论星级");
				} else if (Utils.isEmpty(content)) {
					showTost("请输入评价内容");
				} else if (evaluate_type.equals(BiuTypeUtil.EVALUATE_TYPE.ACCEPT_EVALUATE
						.getValue())) {
					acceptEvaluate();// 接单人
				} else {
					releaseEvaluate();// 发布人
				}
				break;
		}
	}
}
