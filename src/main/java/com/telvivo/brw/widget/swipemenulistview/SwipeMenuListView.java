/*
 * A ListView that wraps each row from the caller's adapter in a horizontal layout, with the menu
 * buttons made from the SwipeMenuCreator on the right. Touch handling records where a gesture
 * began; a mostly horizontal move longer than 30 dp is claimed, and on release a leftward swipe
 * opens the row under the starting point while a rightward one closes any menu. Changing
 * openPosition redraws every row and wrap shows buttons only for the open row, so at most one menu
 * is open at a time.
 */
package com.telvivo.brw.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 向左滑动一行时在右侧显示其菜单的ListView,点击菜单项回调行号与菜单项序号
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		/** 返回false时关闭菜单 **/
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private static final int SWIPE_DISTANCE = 30;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	/**
	 * Row whose menu is shown, or INVALID_POSITION when none is.
	 */
	private int openPosition = INVALID_POSITION;
	private float downX, downY;
	/**
	 * Row under the finger at ACTION_DOWN, used when the swipe ends; INVALID_POSITION if the touch
	 * began outside any row.
	 */
	private int downPosition;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		// The wrapper hands counts, items, ids and observers to the caller's adapter, so a data
		// change there still refreshes this list.
		super.setAdapter(new android.widget.BaseAdapter() {
			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
				adapter.registerDataSetObserver(observer);
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapter.unregisterDataSetObserver(observer);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new content view and menu are built on every call, with null in place of
				// convertView, so button visibility always follows the current openPosition.
				View content = adapter.getView(position, null, parent);
				return menuCreator == null ? content : wrap(position, content);
			}
		});
	}

	/** 行内容在左,菜单在右,打开时才显示 **/
	private View wrap(final int position, View content) {
		LinearLayout row = new LinearLayout(getContext());
		// Width 0 with weight 1 lets the content take whatever width the buttons leave.
		row.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		final SwipeMenu menu = new SwipeMenu();
		menuCreator.create(menu);
		for (int i = 0; i < menu.getMenuItems().size(); i++) {
			SwipeMenuItem item = menu.getMenuItems().get(i);
			ImageView view = new ImageView(getContext());
			view.setBackgroundDrawable(item.getBackground());
			view.setImageResource(item.getIcon());
			view.setScaleType(ImageView.ScaleType.CENTER);
			// Buttons of every row but the open one are GONE and take no width.
			view.setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
			final int index = i;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The menu closes when no listener is set or the listener returns false;
					// returning true keeps it open.
					if (menuItemClickListener == null || !menuItemClickListener.onMenuItemClick(position, menu, index)) {
						openMenu(INVALID_POSITION);
					}
				}
			});
			row.addView(view, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return row;
	}

	private void openMenu(int position) {
		openPosition = position;
		// invalidateViews makes the list rebuild its visible rows through getView, which is how
		// the new openPosition appears.
		invalidateViews();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
		} else if (ev.getAction() == MotionEvent.ACTION_UP && isSwipe(ev)) {
			// 左滑打开这一行的菜单,右滑关闭
			openMenu(ev.getX() < downX ? downPosition : INVALID_POSITION);
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		// Both tests must hold: at density 2 the move must exceed 60 px sideways and also be
		// longer sideways than vertically, so diagonal drags still scroll the list; with no
		// creator nothing counts as a swipe.
		return menuCreator != null && dx > SWIPE_DISTANCE * getResources().getDisplayMetrics().density
				&& dx > Math.abs(ev.getY() - downY);
	}
}
