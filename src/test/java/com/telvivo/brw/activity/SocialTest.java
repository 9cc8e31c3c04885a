/*
 * Exercises the chat, friend and other-user screens end to end. Seed accounts log in through
 * login, messages arrive through the chat SDK's sendMessage, and server state is read and changed
 * directly on backend's invites, accounts, ratings and orders. Refreshes are started by taking the
 * refresh listener out of the view by reflection. Start.settle() then lets the queued work finish
 * before anything is asserted. Several tests launch a fresh activity after changing backend data,
 * and check the data on that new screen.
 */
package com.telvivo.brw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.telvivo.brw.AppTest;
import com.telvivo.brw.R;
import com.telvivo.brw.fragment.ChatFragment;
import com.telvivo.brw.fragment.OtherPublishFragment;
import com.telvivo.brw.fragment.OtherRushFragment;
import com.telvivo.brw.model.FriendsVO;
import com.telvivo.brw.model.WorkVO;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.widget.xlistview.XlistView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import start.Start;

public class SocialTest extends AppTest {

	/** a text message from one seed account to another, as the peer's phone sends it */
	private static void message(String from, String to, String text) {
		// All three callbacks are empty, so a failed send shows up only in later assertions. The
		// headurl and username attributes are what the chat list row later shows as the sender's
		// name.
		EMMessage message = new EMMessage(EMMessage.Type.TXT, from, to, text);
		message.setAttribute("headurl", "http://api.example:8080/files/head2.png");
		message.setAttribute("username", "小红");
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/** the refresh a pull on a SwipeRefreshLayout starts */
	private static void pullToRefresh(View swipe) {
		// The private mListener field is read by reflection and onRefresh is called directly, with
		// no touch gesture. The field name must match the layout's own field, or getField fails.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener> getField(swipe, "mListener").onRefresh();
		Start.settle();
	}

	@Test
	public void aNewMessageShowsOnTheChatTabAndOpensTheChatWhereAReplyIsSent() throws Exception {
		login("1");
		PreferencesUtils.putString(app, "school_id", "101");
		MainActivity main = (MainActivity) open(MainActivity.class);
		// The message is sent to account 1's number while Main is open, so after settling the
		// msg_toast marker turns visible.
		message("13800000002", "13800000001", "在吗？");
		Start.settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.msg_toast).getVisibility());
		click(main, R.id.find_layout);
		pullToRefresh(tab(main, ChatFragment.class).findViewById(R.id.chat_swipe_layout));
		ListView chats = (ListView) tab(main, ChatFragment.class).findViewById(R.id.listView);
		// Scanning starts at 1 because row 0 holds the search box; the loop stops at the
		// conversation with 13800000002.
		int position = 1;
		while (!((EMConversation) chats.getItemAtPosition(position)).getUserName().equals("13800000002")) {
			position++;
		}
		// The search box lives in the view of row 0. A number that matches no conversation leaves
		// only that row in the list.
		TextView search = (TextView) chats.getAdapter().getView(0, null, chats).findViewById(R.id.query);
		search.setText("13800000009");
		assertEquals(1, chats.getCount()); // the search box alone
		search.setText("");
		main = (MainActivity) open(MainActivity.class); // Main made again, its chat list too
		click(main, R.id.find_layout);
		chats = (ListView) tab(main, ChatFragment.class).findViewById(R.id.listView);
		// The row at the position found earlier is bound fresh from the new adapter, and it must
		// show the name and text carried by the message.
		View row = chats.getAdapter().getView(position, null, chats);
		assertEquals("小红", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("在吗？", ((TextView) row.findViewById(R.id.content)).getText().toString());
		chats.performItemClick(row, position, 0);
		Activity chat = Start.next(main);
		// Opening the chat sets the static ChatActivity.account_id to "2", the seed account behind
		// 13800000002.
		assertEquals("2", ChatActivity.account_id);
		assertEquals(1, ((ListView) chat.findViewById(R.id.chat_listview)).getCount());
		type(chat, R.id.reply_content, "在的");
		click(chat, R.id.btn_send);
		// Sending adds one row to the open chat, and stores the reply as the conversation's last
		// message.
		assertEquals(2, ((ListView) chat.findViewById(R.id.chat_listview)).getCount());
		assertEquals("在的", EMChatManager.getInstance().getConversation("13800000002").getLastMessage().getText());
	}

	@Test
	public void chatHistoryLoadsOlderMessagesOnASwipe() throws Exception {
		login("1");
		// 25 messages is more than the 20 the chat shows at first, so the swipe has 5 older ones
		// to bring in.
		for (int i = 0; i < 25; i++) {
			message("13800000003", "13800000001", "m" + i);
		}
		// The conversations are reloaded before the launch, so the chat opens on the stored
		// messages: 20 of the 25.
		EMChatManager.getInstance().loadAllConversations();
		Activity chat = Start.launch(new Intent(app, ChatActivity.class).putExtra("userName", "13800000003")
				.putExtra("headurl", "").putExtra("nickname", "小红"));
		ListView history = (ListView) chat.findViewById(R.id.chat_listview);
		assertEquals(20, history.getCount());
		// The list is put at row 0 and settled before the pull; the pull then takes the count from
		// 20 to 25.
		history.setSelection(0);
		Start.settle();
		pullToRefresh(chat.findViewById(R.id.chat_swipe_layout));
		assertEquals(25, history.getCount());
	}

	@Test
	public void anInvitationAcceptedOnceMakesBothUsersFriends() throws Exception {
		login("2");
		Activity other = Start.launch(new Intent(app, OtherUserInfoActivity.class).putExtra("account_id", "1"));
		assertEquals("小明", ((TextView) other.findViewById(R.id.titlebar_name)).getText().toString());
		click(other, R.id.add_friend_btn);
		Activity verify = Start.next(other);
		type(verify, R.id.content, "我是小红");
		click(verify, R.id.titlebar_right);
		// The verification text typed before titlebar_right reaches the backend as the first
		// invite's apply_content.
		assertEquals("我是小红", backend.invites.get(0).getString("apply_content"));

		login("1");
		Activity friends = open(MyFriendsActivity.class);
		// The count label shows the one pending invitation sent to account 1 above.
		assertEquals("1", ((TextView) friends.findViewById(R.id.count)).getText().toString());
		click(friends, R.id.new_friends_layout);
		Activity requests = Start.next(friends);
		ListView list = (ListView) requests.findViewById(R.id.listview);
		// The btn on row 0 of the requests list accepts the invite. That removes it from
		// backend.invites and writes each account's id into the other's friends array.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn).performClick();
		Start.settle();
		assertEquals(0, backend.invites.size());
		assertEquals("[\"1\"]", backend.accounts.get("2").getJSONArray("friends").toString());
		assertEquals("[\"2\"]", backend.accounts.get("1").getJSONArray("friends").toString());

		// A freshly opened friends screen groups the single friend into one group, whose header
		// reads X.
		ExpandableListView grouped = (ExpandableListView) open(MyFriendsActivity.class).findViewById(R.id.winners_listview);
		assertEquals(1, grouped.getExpandableListAdapter().getGroupCount());
		assertEquals("X", ((TextView) grouped.getExpandableListAdapter().getGroupView(0, true, null, grouped)
				.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void anInvitationIsDeletedBySwipingItAway() throws Exception {
		// The invite, from 2 to 1, is placed straight into the backend, so the test needs no
		// request flow first.
		backend.invites.add(new JSONObject().put("id", "9").put("from", "2").put("to", "1").put("apply_content", "hi"));
		login("1");
		Activity requests = open(NewFriendsActivity.class);
		ListView list = (ListView) requests.findViewById(R.id.listview);
		// Measuring and laying out at 720 by 400 gives row 0 a real height and width. The touches
		// below can then land on it, and the drag has room to open the menu.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 400);
		float y = list.getChildAt(0).getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A leftward drag at mid-row height, from x 600 through 400 to 100, opens row 0's swipe
		// menu. All three events share one timestamp.
		for (int[] move : new int[][] { { MotionEvent.ACTION_DOWN, 600 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 100 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, move[0], move[1], y, 0));
		}
		// A second layout is needed before the opened menu's button exists as child 1 of the row.
		// Clicking it deletes the invite without making the two accounts friends.
		list.layout(0, 0, 720, 400);
		((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
		Start.settle();
		assertEquals(0, backend.invites.size());
		assertTrue(!backend.accounts.get("1").has("friends"));
	}

	@Test
	public void searchingByNicknameFindsOtherUsers() throws Exception {
		login("1");
		Activity add = open(AddFriendsActivity.class);
		TextView query = (TextView) add.findViewById(R.id.query);
		query.setText("小");
		// Editor action 3 is EditorInfo.IME_ACTION_SEARCH, the same action the keyboard's search
		// key sends.
		query.onEditorAction(3);
		Start.settle();
		ListView found = (ListView) add.findViewById(R.id.listView);
		assertEquals(4, found.getCount());
		assertEquals("小红", ((FriendsVO) found.getItemAtPosition(1)).getNick_name());
		query.onEditorAction(3); // the same search again shows the same users once
		Start.settle();
		assertEquals(4, found.getCount());
	}

	@Test
	public void anotherUsersErrandsShowToFriendsOnlyAndTheirRatingsOpen() throws Exception {
		login("2");
		Activity stranger = Start.launch(new Intent(app, OtherUserInfoActivity.class).putExtra("account_id", "1"));
		View published = tab(stranger, OtherPublishFragment.class);
		// Before the two are friends, the published tab shows not_friend_layout and its list gets
		// no adapter.
		assertEquals(View.VISIBLE, published.findViewById(R.id.not_friend_layout).getVisibility());
		assertEquals(0, ((ListView) published.findViewById(R.id.listView)).getAdapter() == null ? 0 : 1);

		// Both friends arrays and one rating for account 1 are set first. A fresh profile is then
		// launched, so the new state is what it shows.
		backend.accounts.get("1").put("friends", new JSONArray().put("2"));
		backend.accounts.get("2").put("friends", new JSONArray().put("1"));
		backend.ratings.put("1", Arrays.asList(new JSONObject().put("evaluate_time", "1700000000")
				.put("evaluate_score", "4").put("evaluate_content", "靠谱").put("nick_name", "小红")));
		Activity friend = Start.launch(new Intent(app, OtherUserInfoActivity.class).putExtra("account_id", "1"));
		published = tab(friend, OtherPublishFragment.class);
		assertEquals(View.GONE, published.findViewById(R.id.not_friend_layout).getVisibility());
		assertEquals(4, ((ListView) published.findViewById(R.id.listView)).getCount());
		friend.findViewById(R.id.good_rate_layout).performClick();
		Activity rates = Start.next(friend);
		// the list's own header, the rate header, the rating and the footer
		assertEquals(4, ((ListView) rates.findViewById(R.id.listView)).getCount());
	}

	/** the refresh a pull on an XlistView starts */
	private static void refresh(ListView list) {
		// Works like pullToRefresh, but reads XlistView's private listener field.
		ReflectionHelpers.<XlistView.IXListViewListener> getField(list, "listener").onRefresh();
		Start.settle();
	}

	/** taps like on the rows at these list positions, the second before the first reply */
	private static void likeTwo(ListView list, int first, int second) {
		list.getAdapter().getView(first, null, list).findViewById(R.id.good).performClick();
		list.getAdapter().getView(second, null, list).findViewById(R.id.good).performClick();
		Start.settle();
		// Each row shows one like after settling, so the two quick taps each updated their own
		// row.
		assertEquals("1", ((WorkVO) list.getItemAtPosition(first)).getGood_number());
		assertEquals("1", ((WorkVO) list.getItemAtPosition(second)).getGood_number());
	}

	@Test
	public void aFriendsErrandListsLikeTwoAtOnceReloadFromTheirFirstPageAndShowWhenEmpty() throws Exception {
		backend.accounts.get("1").put("friends", new JSONArray().put("2"));
		backend.accounts.get("2").put("friends", new JSONArray().put("1"));
		login("2");
		Activity friend = Start.launch(new Intent(app, OtherUserInfoActivity.class).putExtra("account_id", "1"));
		View published = tab(friend, OtherPublishFragment.class);
		ListView his = (ListView) published.findViewById(R.id.listView);
		// Rows 1 and 2 are used because row 0 is the list's own header.
		likeTwo(his, 1, 2);

		View rushed = tab(friend, OtherRushFragment.class);
		assertEquals(View.VISIBLE, rushed.findViewById(R.id.empty_view).getVisibility());
		// Status "2" with accepter_id "1" puts orders 1 and 3 on account 1's rushed tab, which was
		// empty before the refresh.
		backend.orders.get(1).put("bill_status", "2").put("accepter_id", "1");
		backend.orders.get(3).put("bill_status", "2").put("accepter_id", "1");
		ListView grabbed = (ListView) rushed.findViewById(R.id.listView);
		refresh(grabbed);
		assertEquals(View.GONE, rushed.findViewById(R.id.empty_view).getVisibility());
		likeTwo(grabbed, 1, 2);

		for (int i = 0; i < 20; i++) {
			// Twenty copies of order 0, with new bill ids, make the list longer than one page, so
			// the footer click then loads a second page.
			backend.orders.add(new JSONObject(backend.orders.get(0).toString()).put("bill_id", "old" + i).put("release_time", "1700000000"));
		}
		refresh(his);
		// firstPage records the count after a reload, which starts from page one.
		int firstPage = his.getCount();
		his.findViewById(R.id.xlistview_footer_content).performClick();
		Start.settle();
		backend.orders.get(0).put("bill_status", "2").put("accepter_id", "3"); // someone else was quicker
		his.getAdapter().getView(1, null, his).findViewById(R.id.btn).performClick();
		// Confirming the dialog sends the grab for row 1. It fails because order 0 now has another
		// accepter, and the failure toast appears.
		click(ShadowDialog.getLatestDialog(), R.id.ok_btn);
		assertEquals("该活已被抢或已结束", toast());
		// After the failed grab the list reloads from its first page, so the page added by the
		// footer is gone.
		assertEquals(firstPage, his.getCount());

		for (JSONObject order : backend.orders) {
			order.put("bill_status", "0"); // none of them shows any more
		}
		refresh(his);
		// With no order showing, the empty view turns visible.
		assertEquals(View.VISIBLE, published.findViewById(R.id.empty_view).getVisibility());
		assertEquals(2, his.getCount()); // the list's own header and footer
	}
}
