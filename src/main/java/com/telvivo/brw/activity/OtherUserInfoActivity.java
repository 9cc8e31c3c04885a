/*
 * Shows another user's profile. onCreate reads account_id from the intent, wires the buttons and
 * tabs, then requests the account info. Only after that request succeeds are the avatar, the
 * nickname and the three-page pager set up. Swipes report back through onChange from
 * FragmentAdapter, while tab clicks move the pager and call onChange themselves, so both paths
 * keep exactly one tab selected. Until the info arrives accountVO is null, and chat and tab clicks
 * do nothing.
 */
package com.telvivo.brw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.brw.R;
import com.telvivo.brw.adapter.FragmentAdapter;
import com.telvivo.brw.fragment.OtherInforFragment;
import com.telvivo.brw.fragment.OtherPublishFragment;
import com.telvivo.brw.fragment.OtherRushFragment;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.model.AccountVO;
import com.telvivo.brw.util.ImageUtils;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;
import com.telvivo.brw.widget.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 他人的资料:先取资料(app_accountInfoById),再建资料,他发布的,他接的三页
 */
public class OtherUserInfoActivity extends FragmentActivity implements View.OnClickListener,
		FragmentAdapter.onViewPagerChangeListener {
	/**
	 * Read from the launching intent's "account_id" extra.
	 */
	public String account_id;
	/**
	 * Null until the info request succeeds.
	 */
	public AccountVO accountVO;
	private MyViewPager pager;
	/**
	 * Tab labels in page order (info 0, publish 1, rush 2); onChange and the click mapping rely on
	 * this order.
	 */
	private TextView[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baseinfor);
		account_id = getIntent().getStringExtra("account_id");
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		findViewById(R.id.chat_btn).setOnClickListener(this);
		findViewById(R.id.add_friend_btn).setOnClickListener(this);
		findViewById(R.id.info_layout).setOnClickListener(this);
		findViewById(R.id.publish_layout).setOnClickListener(this);
		findViewById(R.id.rush_layout).setOnClickListener(this);
		tabs = new TextView[] { (TextView) findViewById(R.id.info_txt), (TextView) findViewById(R.id.publish_txt),
				(TextView) findViewById(R.id.rush_txt) };
		pager = (MyViewPager) findViewById(R.id.pager);
		getOtherInfo();
	}

	private void getOtherInfo() {
		DialogFactory.getInstance(this).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("account_id", account_id);
		// The saved token is sent along with the request.
		params.put("token", PreferencesUtils.getString(this, "token"));
		Communications.stringRequestData(params, "http://api.example:8080/ROOT1/appjs/app_accountInfoById.action",
				getClass().getSimpleName(), new RequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						DialogFactory.closeLoadDialog();
						JSONObject result = JSONUtil.getJSONObject(response, "result");
						// Key "1" means success. Otherwise the server message is shown and the
						// pager is never built.
						if (JSONUtil.getString(result, "key").equals("1")) {
							accountVO = JSONUtil.fromJson(JSONUtil.getJSONObject(result, "info").toString(), AccountVO.class);
							setViewData();
							// setViewData and initPager both need accountVO, so they run only
							// here, after it is parsed.
							initPager();
						} else {
							showTost(JSONUtil.getString(result, "message"));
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
	 * Defined here because this screen extends FragmentActivity rather than BaseActivity.
	 */
	private void showTost(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/** 头像和昵称 **/
	public void setViewData() {
		ImageUtils.displayImageUseHeaderSmallOptions(accountVO.getUrl(), (ImageView) findViewById(R.id.header));
		TextView name = (TextView) findViewById(R.id.titlebar_name);
		name.setText(accountVO.getNick_name());
		name.setVisibility(View.VISIBLE);
	}

	private void initPager() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new OtherInforFragment());
		fragments.add(new OtherPublishFragment());
		fragments.add(new OtherRushFragment());
		FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), pager, fragments);
		adapter.setListener(this);
		// With three pages, a limit of 2 keeps every page alive from any position: from page 0,
		// pages 1 and 2 both stay loaded.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(adapter);
		// Marks the first tab selected at the start, before any page change has been reported.
		onChange(0);
	}

	@Override
	public void onChange(int position) {
		// Selects only the tab whose index equals position and clears the others.
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == position);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.chat_btn:
			// Ignored until the profile has loaded, because the chat screen needs the account
			// name, avatar and nickname.
			if (accountVO != null) {
				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("userName", accountVO.getAccount_name());
				intent.putExtra("headurl", accountVO.getUrl());
				intent.putExtra("nickname", accountVO.getNick_name());
				startActivity(intent);
			}
			break;
		case R.id.add_friend_btn:
			// Needs only account_id, so this works before the profile loads.
			Intent intent = new Intent(this, AddFriendVerifyActivity.class);
			intent.putExtra("account_id", account_id);
			startActivity(intent);
			break;
		case R.id.info_layout:
		case R.id.publish_layout:
		case R.id.rush_layout:
			if (accountVO != null) {
				// Maps the clicked layout to its page; for example, publish_layout gives 1.
				int index = v.getId() == R.id.info_layout ? 0 : v.getId() == R.id.publish_layout ? 1 : 2;
				pager.setCurrentItem(index);
				// The tab highlight is updated directly here as well as through the pager's page
				// change callback.
				onChange(index);
			}
			break;
		default:
			break;
		}
	}
}
