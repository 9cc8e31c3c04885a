/*
 * Drives the custom list widgets directly with synthetic touch events under Robolectric, with no
 * activity. It covers XlistView's pull-to-refresh and footer load-more, MyViewPager with scrolling
 * turned off, and SwipeMenuListView's menu click. The layout helper gives a list three rows and a
 * real 480 by 800 size, so touches at given coordinates land on rows. Each test calls it only
 * after the widget's listeners and menu creator are set.
 */
package com.telvivo.brw.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telvivo.brw.R;
import com.telvivo.brw.widget.swipemenulistview.SwipeMenu;
import com.telvivo.brw.widget.swipemenulistview.SwipeMenuCreator;
import com.telvivo.brw.widget.swipemenulistview.SwipeMenuItem;
import com.telvivo.brw.widget.swipemenulistview.SwipeMenuListView;
import com.telvivo.brw.widget.xlistview.XlistView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Every event uses the current uptime as both its down time and its event time, with meta
		// state 0.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static void layout(ListView list) {
		list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b", "c")));
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		// Without this layout the list would have no child views to hit, and getChildAt would
		// return null.
		list.layout(0, 0, 480, 800);
	}

	@Test
	public void xlistViewRefreshesWhenPulledAndLoadsMoreFromItsFooter() {
		XlistView list = new XlistView(context, null);
		final StringBuilder calls = new StringBuilder();
		list.setXListViewListener(new XlistView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls.append("refresh ");
			}

			@Override
			public void onLoadMore() {
				calls.append("more ");
			}
		});
		list.setPullLoadEnable(true);
		layout(list);
		View header = list.findViewById(R.id.xlistview_header_content);
		// Dragging from y 50 through 150 to 450 pulls the header far down, so releasing starts
		// exactly one refresh.
		touch(list, MotionEvent.ACTION_DOWN, 100, 50);
		touch(list, MotionEvent.ACTION_MOVE, 100, 150);
		touch(list, MotionEvent.ACTION_MOVE, 100, 450);
		touch(list, MotionEvent.ACTION_UP, 100, 450);
		assertEquals("refresh ", calls.toString());
		list.stopRefresh();
		// stopRefresh collapses the header's height back to 0.
		assertEquals(0, header.getLayoutParams().height);

		list.findViewById(R.id.xlistview_footer_content).performClick();
		// A second footer click while a load is running adds nothing; only after stopLoadMore does
		// the next click load again.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals("refresh more ", calls.toString());
		list.stopLoadMore();
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals("refresh more more ", calls.toString());
	}

	@Test
	public void myViewPagerIgnoresSwipesWhenNotScrollable() {
		MyViewPager pager = new MyViewPager(context, null);
		pager.setScrollable(false);
		long now = SystemClock.uptimeMillis();
		// With scrolling off, both onTouchEvent and onInterceptTouchEvent return false, so the
		// pager never takes the gesture.
		assertFalse(pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 300, 10, 0)));
	}

	@Test
	public void swipeMenuListViewHandsTheSwipedRowAndMenuIndexToItsListener() {
		SwipeMenuListView list = new SwipeMenuListView(context, null);
		list.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem item = new SwipeMenuItem(context);
				item.setBackground(new ColorDrawable(0xFFF93F25));
				// The single menu item is 90 wide. The 300-pixel drag from x 400 to 100 is more
				// than that, so row 1's menu opens.
				item.setWidth(90);
				menu.addMenuItem(item);
			}
		});
		final int[] clicked = { -1, -1 };
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				clicked[0] = position;
				clicked[1] = index;
				return false;
			}
		});
		layout(list);
		View row = list.getChildAt(1);
		float y = (row.getTop() + row.getBottom()) / 2f;
		touch(list, MotionEvent.ACTION_DOWN, 400, y);
		touch(list, MotionEvent.ACTION_MOVE, 250, y);
		touch(list, MotionEvent.ACTION_UP, 100, y);
		// Laying out again makes the opened menu appear as child 1 of the row, where the
		// assertions look for it.
		layout(list);
		View menuItem = ((ViewGroup) list.getChildAt(1)).getChildAt(1);
		assertEquals(View.VISIBLE, menuItem.getVisibility());
		menuItem.performClick();
		assertEquals(1, clicked[0]);
		// The listener gets list position 1 and menu index 0, the only item the creator adds.
		assertEquals(0, clicked[1]);
	}
}
