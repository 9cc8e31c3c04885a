/*
 * Robolectric tests take an errand from the home feed, a category list and the publish screen
 * through paying, grabbing, finishing, confirming, rating and ranking. They drive the real screens
 * and check what reached the backend inherited from AppTest. Most tests first change backend
 * orders or accounts, then log in, click views and call Start.settle so queued replies land before
 * the asserts run. A new errand lands at order index 4 and its bill id is 5, so the four orders
 * before it are the seeded ones. Dialog and popup helpers always act on the one shown last, so
 * clicks must follow the order in which the screens open them.
 */
package com.telvivo.brw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.telvivo.brw.AppTest;
import com.telvivo.brw.R;
import com.telvivo.brw.adapter.SelectImgAdapter;
import com.telvivo.brw.fragment.HomeFragment;
import com.telvivo.brw.datastructs.MyApplication;
import com.telvivo.brw.fragment.MyPublishFragment;
import com.telvivo.brw.fragment.MyRushFragment;
import com.telvivo.brw.fragment.WorkFragment;
import com.telvivo.brw.model.InforVO;
import com.telvivo.brw.model.WorkVO;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.PreferencesUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import start.Start;

public class ErrandTest extends AppTest {

	/**
	 * The school id 101 and the guide flag are written to preferences before open, so they are in
	 * place when Main starts; 101 later shows up as a free errand's sclass_id.
	 */
	private MainActivity main(String accountId) throws Exception {
		login(accountId);
		PreferencesUtils.putString(app, "school_id", "101");
		PreferencesUtils.putBoolean(app, "has_guide", true);
		return (MainActivity) open(MainActivity.class);
	}

	/**
	 * Acts on whichever dialog was shown last, so a click meant for a dialog that has since been
	 * replaced reaches the newer one.
	 */
	private static void dialogClick(int id) {
		click(ShadowDialog.getLatestDialog(), id);
	}

	/**
	 * The index is a position in the backend's order list, not a bill_id: index 0 is the errand
	 * that detail opens as bill 1.
	 */
	private JSONObject order(int index) {
		return backend.orders.get(index);
	}

	@Test
	public void theHomeFeedLikesAndGrabsAnErrandThenOpensTheChatWithItsPublisher() throws Exception {
		MainActivity main = main("2");
		ListView feed = (ListView) tab(main, HomeFragment.class).findViewById(R.id.listView);
		// Row 2 holds order 0's errand, the one with this title; row 3 is a second errand whose
		// like is sent right after it.
		View row = feed.getAdapter().getView(2, null, feed);
		assertEquals("帮取一个快递", ((TextView) row.findViewById(R.id.work_title)).getText().toString());
		View next = feed.getAdapter().getView(3, null, feed);
		row.findViewById(R.id.good).performClick();
		next.findViewById(R.id.good).performClick(); // before the first reply
		// Settling delivers both replies: each row's count rises to 1 on its own, and only account
		// 2 appears in order 0's goods.
		Start.settle();
		assertEquals("[\"2\"]", order(0).getJSONArray("goods").toString());
		assertEquals("1", ((WorkVO) feed.getItemAtPosition(2)).getGood_number());
		assertEquals("1", ((WorkVO) feed.getItemAtPosition(3)).getGood_number());
		// The grab is confirmed first, and then a second dialog's btn starts the chat screen,
		// whose userName extra names the publisher.
		row.findViewById(R.id.btn).performClick();
		dialogClick(R.id.ok_btn);
		dialogClick(R.id.btn);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals("13800000001", chat.getStringExtra("userName"));
		assertEquals("2", order(0).getString("bill_status"));
		assertEquals("2", order(0).getString("accepter_id"));
		// The row is built again from the adapter so that its button text shows the grabbed state,
		// which is status 2 with accepter 2.
		row = feed.getAdapter().getView(2, null, feed);
		assertEquals("已被抢", ((TextView) row.findViewById(R.id.btn)).getText().toString());
	}

	@Test
	public void aPublisherCannotGrabTheirOwnErrandAndTheFeedReloadsFromItsFirstPage() throws Exception {
		// Twenty copies of order 1 with distinct bill ids and an older release time give the feed
		// a second page to load.
		for (int i = 0; i < 20; i++) {
			backend.orders.add(new JSONObject(order(1).toString()).put("bill_id", "old" + i).put("release_time", "1700000000"));
		}
		MainActivity main = main("1");
		ListView feed = (ListView) tab(main, HomeFragment.class).findViewById(R.id.listView);
		int firstPage = feed.getCount();
		feed.findViewById(R.id.xlistview_footer_content).performClick(); // 查看更多
		Start.settle();
		// The footer load adds exactly three rows to what the first page showed.
		assertEquals(firstPage + 3, feed.getCount());
		// Account 1 tries to grab its own errand in row 2; after the confirm, a refusal toast
		// shows and the backend status stays 1.
		feed.getAdapter().getView(2, null, feed).findViewById(R.id.btn).performClick();
		dialogClick(R.id.ok_btn);
		assertEquals("不能抢自己发布的活", toast());
		assertEquals("1", order(0).getString("bill_status"));
		// Settling after the refusal reloads the feed, so the rows that came from the footer load
		// are gone again.
		Start.settle();
		assertEquals(firstPage, feed.getCount());
	}

	@Test
	public void aCategoryListsItsErrandsAndNoticesAndSetsAReminderForASubCategory() throws Exception {
		// A copy of order 0 under bill_id 9 puts a second errand into the first category, which is
		// why the list holds two rows.
		backend.orders.add(new JSONObject(order(0).toString()).put("bill_id", "9"));
		MainActivity main = main("2");
		GridView categories = (GridView) tab(main, HomeFragment.class).findViewById(R.id.gridview);
		categories.performItemClick(null, 0, 0);
		// Start.next gives back the category list screen that the grid click on position 0 started
		// from Main.
		Activity list = Start.next(main);
		// Both full-width and plain colons are stripped, so the title matches whichever separator
		// the layout uses.
		assertEquals("跑腿须知", ((TextView) list.findViewById(R.id.notice_title1)).getText().toString().replace("：", "").replace(":", ""));
		ListView errands = (ListView) list.findViewById(R.id.listView);
		assertEquals(2, errands.getCount());
		errands.getAdapter().getView(0, null, errands).findViewById(R.id.good).performClick();
		errands.getAdapter().getView(1, null, errands).findViewById(R.id.good).performClick(); // before the first reply
		// Both like replies are counted separately, so each row ends at 1.
		Start.settle();
		assertEquals("1", ((WorkVO) errands.getItemAtPosition(0)).getGood_number());
		assertEquals("1", ((WorkVO) errands.getItemAtPosition(1)).getGood_number());
		((ViewGroup) list.findViewById(R.id.title_layout)).getChildAt(1).performClick();
		// The click on the title bar's second child is settled before the reminder row is tapped;
		// the saved reminder puts sub-category 101 into account 2's reminds.
		Start.settle();
		click(list, R.id.set_notice_layout);
		assertEquals("设置提醒成功", toast());
		assertEquals("[\"101\"]", backend.accounts.get("2").getJSONArray("reminds").toString());
	}

	/** opens Publish from Main's add button and the first category, and fills in an errand */
	private Activity publish(MainActivity main, String money) {
		// The add button shows a popup whose paotui entry starts Publish for a result;
		// Start.launch turns that intent into a live activity.
		click(main, R.id.add_image);
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.paotui).performClick();
		Activity publish = Start.launch(shadowOf(main).getNextStartedActivityForResult().intent);
		((RadioButton) publish.findViewById(0)).setChecked(true);
		type(publish, R.id.order_title, "帮我买杯咖啡");
		publish.findViewById(R.id.time_choice).performClick();
		// The time dialog is confirmed without any change, so its default value is used.
		dialogClick(R.id.select_time_sure);
		type(publish, R.id.money, money);
		// Submits the form; callers then check whether Publish finished at once or left a pay
		// dialog, which depends on money.
		click(publish, R.id.right_layout);
		return publish;
	}

	@Test
	public void aPhotoTakenForAnErrandIsAddedToItsImages() throws Exception {
		// Registering the gallery provider from SelectImgTest lets the photo result resolve to a
		// media path.
		Robolectric.setupContentProvider(SelectImgTest.Gallery.class, MediaStore.AUTHORITY);
		MainActivity main = main("2");
		click(main, R.id.add_image);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.paotui).performClick();
		Activity publish = Start.launch(shadowOf(main).getNextStartedActivityForResult().intent);
		click(publish, R.id.imgBtn);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.take_photo).performClick();
		// The publish screen's pending request is answered with no data; the asserted path comes
		// from the registered gallery provider.
		answer(publish, null);
		assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg"), SelectImgAdapter.mSelectedImage);
		// mSelectedImage is static, so it is cleared here or the photo would still be selected in
		// later tests.
		SelectImgAdapter.mSelectedImage.clear();
	}

	@Test
	public void aFreeErrandOpensAtOnce() throws Exception {
		// With money "0", Publish finishes at once with RESULT_OK, and the new errand at index 4
		// is already open with status 1.
		Activity publish = publish(main("2"), "0");
		assertTrue(publish.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
		JSONObject errand = order(4);
		assertEquals("帮我买杯咖啡", errand.getString("bill_title"));
		assertEquals("101", errand.getString("sclass_id"));
		assertEquals("1", errand.getString("bill_status"));
	}

	@Test
	public void aPaidErrandIsPaidFromTheBalanceWithThePassword() throws Exception {
		Activity publish = publish(main("1"), "30");
		// A paid errand is stored with status 0 and stays there until payment succeeds.
		assertEquals("0", order(4).getString("bill_status"));
		dialogClick(R.id.yue_pay);
		// The balance choice opens a password dialog; a wrong password only shows a toast and the
		// dialog stays, so the same dialog then takes the right one.
		Dialog password = ShadowDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.pwd)).setText("000000");
		click(password, R.id.ok_img);
		assertEquals("支付密码错误", toast());
		((EditText) password.findViewById(R.id.pwd)).setText("123456");
		click(password, R.id.ok_img);
		assertEquals("1", order(4).getString("bill_status"));
		// After the 30 is paid, account 1's balance must read exactly 70.0, since the delta is 0.
		assertEquals(70.0, Double.parseDouble(backend.accounts.get("1").getString("money")), 0);
		assertTrue(publish.isFinishing());
	}

	@Test
	public void balancePayNeedsEnoughMoney() throws Exception {
		// Account 2 has too little balance for 5, so even the right password ends in a refusal
		// toast, and the status stays 0.
		publish(main("2"), "5");
		dialogClick(R.id.yue_pay);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pwd)).setText("123456");
		dialogClick(R.id.ok_img);
		assertEquals("余额不足", toast());
		assertEquals("0", order(4).getString("bill_status"));
	}

	@Test
	public void alipayAnswersUnpaidAndWebPayWaitsForThePage() throws Exception {
		Activity publish = publish(main("1"), "8");
		// The pay dialog stays up after the unpaid Alipay reply, so the same dialog offers web pay
		// next.
		Dialog pay = ShadowDialog.getLatestDialog();
		click(pay, R.id.ali_pay);
		Start.settle();
		assertEquals("支付未完成", toast());
		click(pay, R.id.ali_pay_net);
		// Web pay starts the web screen for a result with a URL ending in bill id 5; the status
		// waits at 0 until the backend marks that bill paid.
		Intent web = shadowOf(publish).getNextStartedActivityForResult().intent;
		assertEquals("http://app.example:8080/pay/5", web.getStringExtra("url"));
		assertEquals("0", order(4).getString("bill_status"));
		backend.markPaid("5");
		assertEquals("1", order(4).getString("bill_status"));
		// PayTask's paid flag is shared by all later tests, so finally resets it after the second
		// publish.
		PayTask.setPaid(true);
		try {
			publish = publish(main("1"), "8");
			pay = ShadowDialog.getLatestDialog();
			click(pay, R.id.ali_pay);
			Start.settle();
			// A paid Alipay reply both dismisses the dialog and finishes Publish.
			assertTrue(!pay.isShowing() && publish.isFinishing());
		} finally {
			PayTask.setPaid(false);
		}
	}

	private Activity detail(String accountId, String billId) throws Exception {
		login(accountId);
		return Start.launch(new Intent(app, WorkDetailActivity.class).putExtra("order_id", billId));
	}

	@Test
	public void theDetailLikesCommentsAndGrabs() throws Exception {
		// The static user info is set to account 2 so that it matches the login that detail makes.
		MyApplication.inforBean = JSONUtil.fromJson(backend.accounts.get("2").toString(), InforVO.class);
		Activity detail = detail("2", "1");
		assertEquals("帮取一个快递", ((TextView) detail.findViewById(R.id.work_title)).getText().toString());
		click(detail, R.id.good);
		assertEquals("[\"2\"]", order(0).getJSONArray("goods").toString());
		click(detail, R.id.discuss);
		// The comment popup's send is settled before the asserts; the text is stored in order 0's
		// evalutes, and the reply list shows one row.
		View reply = shadowOf(app).getLatestPopupWindow().getContentView();
		((EditText) reply.findViewById(R.id.reply_content)).setText("我顺路");
		reply.findViewById(R.id.send).performClick();
		Start.settle();
		assertEquals("我顺路", order(0).getJSONArray("evalutes").getJSONObject(0).getString("reply_content"));
		assertEquals(1, ((ListView) detail.findViewById(R.id.reply_listView)).getCount());
		// Grabbing from the detail sets order 0 to status 2 with no confirm dialog in between.
		click(detail, R.id.btn);
		assertEquals("2", order(0).getString("bill_status"));
	}

	@Test
	public void thePublisherCancelsAnUnpaidErrandAndAsksARefundForAPaidOne() throws Exception {
		// Status 0 gives the publisher the cancel label, and confirming the cancel sets status 8.
		order(0).put("bill_status", "0");
		Activity detail = detail("1", "1");
		assertEquals("取消单子", ((TextView) detail.findViewById(R.id.cancle)).getText().toString());
		click(detail, R.id.cancle);
		dialogClick(R.id.ok_btn);
		assertEquals("8", order(0).getString("bill_status"));
		// Account 2 on bill 2, which is order 1, gets the refund label instead, and confirming
		// sets status 10.
		detail = detail("2", "2");
		assertEquals("申请退款", ((TextView) detail.findViewById(R.id.cancle)).getText().toString());
		click(detail, R.id.cancle);
		dialogClick(R.id.ok_btn);
		assertEquals("10", order(1).getString("bill_status"));
	}

	/** the list of Main's tab fragment of this type */
	private static ListView list(MainActivity main, Class<?> type) {
		return (ListView) tab(main, type).findViewById(R.id.listView);
	}

	/** row position of my errands' list: its own header comes first */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position + 1, null, list);
	}

	@Test
	public void theGrabberFinishesAndThePublisherConfirmsSoTheMoneyMoves() throws Exception {
		// Order 0 is set as grabbed by account 2 at a fixed accept time, so it heads account 2's
		// grabbed list with a finish button.
		order(0).put("bill_status", "2").put("accepter_id", "2").put("order_accepttime", "1700000000");
		MainActivity main = main("2");
		click(main, R.id.fuli_layout);
		ListView rush = list(main, MyRushFragment.class);
		View row = row(rush, 0);
		assertEquals("完成", ((TextView) row.findViewById(R.id.btn)).getText().toString());
		row.findViewById(R.id.btn).performClick();
		Start.settle();
		// Finishing moves the status from 2 to 3; account 1 then confirms on a new Main.
		assertEquals("3", order(0).getString("bill_status"));

		main = main("1");
		click(main, R.id.fuli_layout);
		click(main, R.id.home_layout);
		click(main, R.id.fuli_layout); // the orders tab's view is made again
		// The publish list row shows the confirm label once the orders tab has been built again.
		assertNotNull(tab(main, WorkFragment.class).findViewById(R.id.listView));
		row = row(list(main, MyPublishFragment.class), 0);
		assertEquals("确认完成", ((TextView) row.findViewById(R.id.btn)).getText().toString());
		row.findViewById(R.id.btn).performClick();
		Start.settle();
		// Confirming moves the status from 3 to 4 and credits account 2: its balance becomes 5.0,
		// and an income record names the errand's title.
		assertEquals("4", order(0).getString("bill_status"));
		assertEquals(5.0, Double.parseDouble(backend.accounts.get("2").getString("money")), 0);
		assertEquals("收入:帮取一个快递", backend.records.get("2").get(0).getString("decrip"));
	}

	@Test
	public void theGrabberGivesAnErrandUp() throws Exception {
		// Order 2 is given to account 2 so it can be given up; confirming sets status 9 and
		// account 2's quit_number to 1.
		order(2).put("bill_status", "2").put("accepter_id", "2").put("order_accepttime", "1700000000");
		MainActivity main = main("2");
		click(main, R.id.fuli_layout);
		row(list(main, MyRushFragment.class), 0).findViewById(R.id.cancle).performClick();
		dialogClick(R.id.ok_btn);
		assertEquals("9", order(2).getString("bill_status"));
		assertEquals("1", backend.accounts.get("2").getString("quit_number"));
	}

	/** a load of more that the server refuses, as the session has ended there, then the same load again */
	private void loadMoreRefusedThenAgain(ListView list, String accountId) {
		backend.tokens.clear();
		list.findViewById(R.id.xlistview_footer_content).performClick();
		Start.settle();
		// The token is put back under the same token-<id> key, for example token-2 for account 2,
		// so the second load succeeds.
		backend.tokens.put("token-" + accountId, accountId);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		Start.settle();
	}

	/** the user leaves Main for another screen and comes back to it */
	private static void leaveAndReturn(MainActivity main) {
		// Pausing and then resuming through the instrumentation runs Main's pause and resume
		// callbacks; settling lets any reload they start finish.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		Start.settle();
	}

	@Test
	public void aRefusedLoadOfMoreGrabbedErrandsIsAskedForAgainAndAReturnShowsTheFirstPage() throws Exception {
		// Twenty-one grabbed copies of order 2 leave rows beyond the first page, and the retried
		// load adds exactly one of them.
		for (int i = 0; i < 21; i++) {
			backend.orders.add(new JSONObject(order(2).toString()).put("bill_id", "old" + i).put("bill_status", "2").put("accepter_id", "2"));
		}
		MainActivity main = main("2");
		click(main, R.id.fuli_layout);
		ListView rush = list(main, MyRushFragment.class);
		int firstPage = rush.getCount();
		loadMoreRefusedThenAgain(rush, "2");
		assertEquals(firstPage + 1, rush.getCount());
		// After the return, the list shows only its first page again.
		leaveAndReturn(main);
		assertEquals(firstPage, rush.getCount());
	}

	@Test
	public void theOwnErrandsListPaysOnThePayPageAndShowsItsFirstPageOnReturn() throws Exception {
		// Status 0 gives order 0's row a pay button; twenty copies of order 2 make a second page,
		// and its load adds two rows.
		order(0).put("bill_status", "0");
		for (int i = 0; i < 20; i++) {
			backend.orders.add(new JSONObject(order(2).toString()).put("bill_id", "old" + i));
		}
		MainActivity main = main("1");
		click(main, R.id.fuli_layout);
		ListView mine = list(main, MyPublishFragment.class);
		int firstPage = mine.getCount();
		mine.findViewById(R.id.xlistview_footer_content).performClick();
		Start.settle();
		assertEquals(firstPage + 2, mine.getCount());

		row(mine, 0).findViewById(R.id.btn).performClick();
		dialogClick(R.id.ali_pay_net);
		// Web pay from the row starts WebViewActivity, and the pay dialog has already been hidden.
		assertEquals(".activity.WebViewActivity", started(main));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the wait for the pay page
		leaveAndReturn(main);
		assertEquals(firstPage, mine.getCount());
	}

	@Test
	public void aRefusedLoadOfMoreCompletedErrandsIsAskedForAgain() throws Exception {
		for (int i = 0; i < 21; i++) {
			// Twenty-one completed copies, with status 6 and accepter 2, fill CompletedActivity
			// beyond one page; it is opened directly after login.
			backend.orders.add(new JSONObject(order(0).toString()).put("bill_id", "old" + i).put("bill_status", "6").put("accepter_id", "2"));
		}
		login("2");
		ListView completed = (ListView) open(CompletedActivity.class).findViewById(R.id.listView);
		int firstPage = completed.getCount();
		loadMoreRefusedThenAgain(completed, "2");
		assertEquals(firstPage + 1, completed.getCount());
	}

	private void rate(String accountId, String type, float stars) throws Exception {
		login(accountId);
		// Opens the evaluation of order 1 with the given type and position 0, then sets the stars
		// and text and submits.
		Activity evaluate = Start.launch(new Intent(app, EvaluateActivity.class).putExtra("order_id", "1")
				.putExtra("evaluate_type", type).putExtra("position", 0));
		((RatingBar) evaluate.findViewById(R.id.ratingBar1)).setRating(stars);
		type(evaluate, R.id.content, "很好");
		click(evaluate, R.id.btn);
	}

	@Test
	public void bothSidesRatingMovesTheErrandToSevenAndItShowsAsCompleted() throws Exception {
		order(0).put("bill_status", "4").put("accepter_id", "2");
		// The publisher's type 0 rating moves the status from 4 to 5; the asserted 80 equals 4 of
		// 5 stars as a percentage.
		rate("1", "0", 4);
		assertEquals("5", order(0).getString("bill_status"));
		assertEquals("80", backend.accounts.get("2").getString("good_rate"));
		// Account 2's type 1 rating moves the status to 7; CompletedActivity, still opened as
		// account 2, then lists 3 errands.
		rate("2", "1", 5);
		assertEquals("7", order(0).getString("bill_status"));
		ListView completed = (ListView) open(CompletedActivity.class).findViewById(R.id.listView);
		assertEquals(3, completed.getCount());
	}

	@Test
	public void theRankingPutsTheTopEarnerFirstAndShowsTheUsersOwnRank() throws Exception {
		// Order 0, earned by account 2, decides the top entry, while the bottom bar shows the name
		// of account 1, who is logged in.
		order(0).put("bill_status", "4").put("accepter_id", "2");
		login("1");
		Activity top = open(TopActivity.class);
		View first = ((ListView) top.findViewById(R.id.listView)).getAdapter().getView(1, null, null);
		assertEquals("小红", ((TextView) first.findViewById(R.id.top_rank_name)).getText().toString());
		assertEquals("小明", ((TextView) top.findViewById(R.id.bottom).findViewById(R.id.top_rank_name)).getText().toString());
	}

	@Test
	public void reminderSettingsSaveTheSubCategoriesAndHours() throws Exception {
		login("2");
		// The school id is stored before RemindActivity opens; its first time field starts at
		// 08:00.
		PreferencesUtils.putString(app, "school_id", "101");
		Activity remind = open(RemindActivity.class);
		assertEquals("08:00", ((TextView) remind.findViewById(R.id.time1)).getText().toString());
		// The change sits between two right_layout clicks; picking the second choice in row 0
		// saves sub-category 102 and the end time 22:00.
		click(remind, R.id.right_layout);
		ListView list = (ListView) remind.findViewById(R.id.listView);
		View row = list.getAdapter().getView(0, null, list);
		((ViewGroup) row.findViewById(R.id.multiLineRadioGroup)).getChildAt(1).performClick();
		click(remind, R.id.right_layout);
		assertEquals("设置成功", toast());
		assertEquals("[\"102\"]", backend.accounts.get("2").getJSONArray("reminds").toString());
		assertEquals("22:00", backend.accounts.get("2").getString("send_end_time"));

		remind = open(RemindActivity.class); // only the switch changes
		// The switch is flipped between the same two clicks and is saved as is_close 1.
		click(remind, R.id.right_layout);
		click(remind, R.id.checkbox);
		click(remind, R.id.right_layout);
		assertEquals("1", backend.accounts.get("2").getString("is_close"));
	}
}
