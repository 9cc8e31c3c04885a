/*
 * Shows the signed-in account's balance and totals. onCreate builds the views and then fetches the
 * account money using the stored token. The success callback stores a PropertyVO and fills the
 * three labels. The advance button reads that stored PropertyVO, so it does nothing until a fetch
 * has succeeded, and it opens RechargeActivity only when the balance is above 20. The title bar's
 * right area opens ConsumeRecoderActivity, and the left one closes the screen.
 */
package com.telvivo.brw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.model.PropertyVO;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomeActivity extends BaseActivity implements View.OnClickListener {

	private TextView extra;
	private TextView income;
	private TextView outcome;
	private Button advance;

	/**
	 * Set only by a successful fetch. It stays null until then, which is why onClick checks it
	 * before reading the balance.
	 */
	private PropertyVO propertyVO;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income);
		initView();
		getAccountMoney();
	}

	private void initView() {
		setTitleById(R.string.income);
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		TextView right = (TextView) findViewById(R.id.titlebar_right);
		right.setText("消费记录");
		findViewById(R.id.right_layout).setOnClickListener(this);
		
		advance=(Button) findViewById(R.id.advance);
		advance.setOnClickListener(this);
		extra = (TextView) findViewById(R.id.extra);
		income = (TextView) findViewById(R.id.income);
		outcome = (TextView) findViewById(R.id.outcome);
	}
	/**
	 * 获取收益信息
	 */
	private void getAccountMoney() {
		// The loading dialog opened here is closed in both callbacks, whether the server answers
		// or the request fails.
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", PreferencesUtils.getString(getApplicationContext(),
				"token"));
		Communications.stringRequestData(map,
				"http://api.example:8080/ROOT1/appjs/app_findAccountMoney.action",
				getClass().getSimpleName().toString(), new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							DialogFactory.closeLoadDialog();
							JSONObject result = JSONUtil.getJSONObject(
									response, "result");
							// A key of "1" means success. Any other value shows the server's
							// message and leaves propertyVO unchanged.
							if (result.getString("key").equals("1")) {
								propertyVO = JSONUtil.fromJson(JSONUtil
										.getJSONObject(result, "info")
										.toString(), PropertyVO.class);
								setViewData();
							} else {
								String message = result.getString("message");
								showTost(message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(String errorMsg) {
						DialogFactory.closeLoadDialog();
						if (!Utils.isEmpty(errorMsg)) {
							showTost(errorMsg);
						}
					}
				});
	}

	protected void setViewData() {
		// The balance is shown as received, while the two totals get a ¥ prefix.
		extra.setText(propertyVO.getMoney());
		income.setText("¥" + propertyVO.getAll_get_money());
		outcome.setText("¥" + propertyVO.getAll_cost_money());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.advance:
			if(propertyVO==null)
				break;
			// The test is strictly greater than 20, so a balance of exactly 20 shows the
			// insufficient-balance message. When it passes, the raw balance string goes to
			// RechargeActivity under the extra "extra".
			if(Utils.isDouble(propertyVO.getMoney())>20){
				Intent inIntent=new Intent(this,RechargeActivity.class);
				inIntent.putExtra("extra", propertyVO.getMoney());
				startActivity(inIntent);
			}else{
				showTost("账户余额不足20,无法提现");
			}
			
			break;
		case R.id.right_layout:
			Intent intent = new Intent(this, ConsumeRecoderActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
