package com.telvivo.brw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.telvivo.brw.AppTest;
import com.telvivo.brw.R;
import com.telvivo.brw.util.PreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import start.Start;

public class ErrandTest extends AppTest {

	private MainActivity main(String accountId) throws Exception {
		login(accountId);
		PreferencesUtils.putString(app, "school_id", "101");
		PreferencesUtils.putBoolean(app, "has_guide", true);
		return (MainActivity) open(MainActivity.class);
	}

	private static void dialogClick(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		Start.settle();
	}

	private JSONObject order(int index) {
		return backend.orders.get(index);
	}

	@Test
	public void theHomeFeedLikesAndGrabsAnErrandThenOpensTheChatWithItsPublisher() throws Exception {
		MainActivity main = main("2");
		ListView feed = (ListView) home(main).findViewById(R.id.listView);
		View row = feed.getAdapter().getView(2, null, feed);
		assertEquals("帮取一个快递", ((TextView) row.findViewById(R.id.work_title)).getText().toString());
		row.findViewById(R.id.good).performClick();
		Start.settle();
		assertEquals("[\"2\"]", order(0).getJSONArray("goods").toString());
		row.findViewById(R.id.btn).performClick();
		dialogClick(R.id.ok_btn);
		dialogClick(R.id.btn);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals("13800000001", chat.getStringExtra("userName"));
		assertEquals("2", order(0).getString("bill_status"));
		assertEquals("2", order(0).getString("accepter_id"));
		row = feed.getAdapter().getView(2, null, feed);
		assertEquals("已被抢", ((TextView) row.findViewById(R.id.btn)).getText().toString());
	}

	@Test
	public void aPublisherCannotGrabTheirOwnErrand() throws Exception {
		MainActivity main = main("1");
		ListView feed = (ListView) home(main).findViewById(R.id.listView);
		feed.getAdapter().getView(2, null, feed).findViewById(R.id.btn).performClick();
		dialogClick(R.id.ok_btn);
		assertEquals("不能抢自己发布的活", toast());
		assertEquals("1", order(0).getString("bill_status"));
	}

	@Test
	public void aCategoryListsItsErrandsAndNoticesAndSetsAReminderForASubCategory() throws Exception {
		MainActivity main = main("2");
		ListView grid = (ListView) null;
		android.widget.GridView categories = (android.widget.GridView) home(main).findViewById(R.id.gridview);
		categories.performItemClick(null, 0, 0);
		Activity list = Start.next(main);
		assertEquals("跑腿须知", ((TextView) list.findViewById(R.id.notice_title1)).getText().toString().replace("：", "").replace(":", ""));
		assertEquals(1, ((ListView) list.findViewById(R.id.listView)).getCount());
		((ViewGroup) list.findViewById(R.id.title_layout)).getChildAt(1).performClick();
		Start.settle();
		click(list, R.id.set_notice_layout);
		assertEquals("设置提醒成功", toast());
		assertEquals("[\"101\"]", backend.accounts.get("2").getJSONArray("reminds").toString());
	}
}
