/*
 * Fills another user's profile panel from the AccountVO held by the host OtherUserInfoActivity.
 * Nickname, gender, certification state, good rate, school and area are written into text views.
 * Tapping the good-rate row opens GoodRateActivity with that same account. getOtherInfo can fetch
 * the account by the activity's account_id, store it back on the activity, and redraw both the
 * activity and this panel.
 */
package com.telvivo.brw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.activity.GoodRateActivity;
import com.telvivo.brw.activity.OtherUserInfoActivity;
import com.telvivo.brw.base.BaseFragment;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.model.AccountVO;
import com.telvivo.brw.util.BiuTypeUtil;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.widget.DialogFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherInforFragment extends BaseFragment implements OnClickListener{
	/**
	 * Host activity that owns account_id and accountVO, which this fragment reads and writes
	 * directly.
	 */
	private OtherUserInfoActivity context;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_other_infor_layout, container, false);
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if(isAdded()){
			context = (OtherUserInfoActivity) getActivity();
		}
		initView();
		setListener();
		setViewData("");
		super.onActivityCreated(savedInstanceState);
	}
	

	private void initView() {
		// The good-rate row is the only view that onClick handles.
		getView().findViewById(R.id.good_rate_layout).setOnClickListener(this);
	}
	
	private void setListener() {
	}

	/**获取他人的个人信息*/
	private void getOtherInfo() {
		// The request sends the viewed user's account_id together with the stored login token.
		DialogFactory.getInstance(context).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("account_id", context.account_id);
		params.put("token",  PreferencesUtils.getString(context,
				"token"));
		Communications.stringRequestData(params,"http://api.example:8080/ROOT1/appjs/app_accountInfoById.action",
				getClass().getSimpleName().toString(), new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							DialogFactory.closeLoadDialog();
							JSONObject result = JSONUtil
									.getJSONObject(response, "result");
							if (result.getString("key").equals("1")) {
								// The fetched account is stored on the activity first, so both
								// setViewData calls read the new data.
								context.accountVO = JSONUtil.fromJson(JSONUtil.getJSONObject(result, "info").toString(), AccountVO.class);
								context.setViewData();
								setViewData("");
							} else {
								result.getString("message");
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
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
		case R.id.good_rate_layout:
			Intent intent = new Intent(context,GoodRateActivity.class);
			Bundle bundle = new Bundle();
			// The whole AccountVO is passed as a Serializable extra, so GoodRateActivity needs no
			// second request.
			bundle.putSerializable("accountVO",context.accountVO);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void setViewData(Object obj) {
		// The argument is ignored and every value comes from context.accountVO, which must already
		// be set when this runs.
		TextView name = (TextView) getView().findViewById(R.id.name);
		TextView sex = (TextView) getView().findViewById(R.id.sex);
		TextView good_rate = (TextView) getView().findViewById(R.id.good_rate);
		TextView certifi = (TextView) getView().findViewById(R.id.certifi);
		TextView school = (TextView) getView().findViewById(R.id.school);
		TextView xueyuan = (TextView) getView().findViewById(R.id.xueyuan);
		name.setText(context.accountVO.getNick_name());
		// Gender "1" shows male and any other value shows female.
		if(context.accountVO.getGender().equals("1")){
			sex.setText("男");
		}else{
			sex.setText("女");
		}
		// Certification type is matched against the known states, and any value outside them is
		// shown as failed. Only the verified state turns the text green.
		if(context.accountVO.getType().equals(BiuTypeUtil.REAL_NAME_VERIFIE_TYPE.UN_VERIFIED.getValue())){
			certifi.setText("未认证");
		}else if(context.accountVO.getType().equals(BiuTypeUtil.REAL_NAME_VERIFIE_TYPE.ERIFIED.getValue())){
			certifi.setText("已认证");
			certifi.setTextColor(getResources().getColor(R.color.biu_text_green));
		}else if(context.accountVO.getType().equals(BiuTypeUtil.REAL_NAME_VERIFIE_TYPE.VRIFING.getValue())){
			certifi.setText("认证中");
		}else{
			certifi.setText("认证失败");
		}
		// The good rate is shown as a percentage, so a rate of 95 reads "95%".
		good_rate.setText(context.accountVO.getGood_rate() + "%");
		school.setText(context.accountVO.getSchool_name());
		xueyuan.setText(context.accountVO.getArea_name());
	}
	
}
