/*
 * A ListView with a pull-down header as row 0 and a load-more footer added once, at the first
 * setAdapter. Moves at the top resize the header with damping; a release past refreshHeight sets
 * refreshing and calls IXListViewListener.onRefresh, and the header stays open until stopRefresh.
 * Loading more starts from a footer click or from scrolling to the bottom, guarded by the loading
 * flag until stopLoadMore. The listener and both flags are shared by these paths.
 */
package com.telvivo.brw.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivo.brw.R;

/**
 * 下拉刷新,上拉(或点击底部)加载更多的ListView。头部占第0行
 */
public class XlistView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 下拉超过这个高度松开即刷新(dp) **/
	private static final int REFRESH_HEIGHT = 60;
	/**
	 * Both onRefresh and onLoadMore are skipped while this is null.
	 */
	private IXListViewListener listener;
	private View headerContent, footerView, footerContent;
	private TextView headerHint, headerTime, footerHint;
	private View headerArrow, headerProgress, footerProgress;
	/**
	 * enablePullLoad starts false, so the footer stays hidden and loading more does nothing until
	 * setPullLoadEnable(true).
	 */
	private boolean enablePullRefresh = true, enablePullLoad, refreshing, loading, footerAdded;
	/**
	 * -1 marks no gesture in progress; every UP or CANCEL sets it back.
	 */
	private float lastY = -1;
	private int refreshHeight;

	public XlistView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) (REFRESH_HEIGHT * getResources().getDisplayMetrics().density);
		View header = LayoutInflater.from(context).inflate(R.layout.view_xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		// Starts collapsed, with the arrow shown and the normal hint.
		setHeaderHeight(0);
		addHeaderView(header);
		View footer = LayoutInflater.from(context).inflate(R.layout.view_xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footerContent.setVisibility(View.GONE);
		// The list listens to its own scrolling to find the bottom; a later setOnScrollListener
		// call would replace this.
		super.setOnScrollListener(this);
		footerView = footer;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部放在所有数据之后
		if (!footerAdded) {
			// The flag stops a second setAdapter from adding the footer again.
			footerAdded = true;
			addFooterView(footerView);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		if (!enable) {
			// Disabling collapses the header; a refresh already running keeps its flag until
			// stopRefresh.
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		// The hint goes back to normal whether the footer is being shown or hidden.
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerProgress.setVisibility(View.GONE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String time) {
		// The given text is shown after the label string as passed, with no formatting.
		headerTime.setText(getResources().getString(R.string.xlistview_header_last_time) + time);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		lp.height = Math.max(height, 0);
		headerContent.setLayoutParams(lp);
		headerArrow.setVisibility(refreshing ? View.GONE : View.VISIBLE);
		headerProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		headerHint.setText(refreshing ? R.string.xlistview_header_hint_loading
				: height > refreshHeight ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	private void startLoadMore() {
		// Runs only when loading is enabled, not already under way and a listener is set, so
		// repeated scroll callbacks at the bottom give one call until stopLoadMore.
		if (enablePullLoad && !loading && listener != null) {
			loading = true;
			footerProgress.setVisibility(View.VISIBLE);
			footerHint.setText(R.string.xlistview_footer_loaddata);
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int height = headerContent.getLayoutParams().height;
			// The header follows the finger only when pulling is on, nothing is refreshing, row 0
			// is first visible, and the header is already open or the finger moves down; an upward
			// move on an open header shrinks it.
			if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				// Damped by 1.8: a 36 px drag adds 20 px.
				setHeaderHeight(height + (int) (deltaY / 1.8f));
				// Returning true without calling super keeps the list from scrolling during the
				// pull.
				return true;
			}
			break;
		default:
			// Any other action ends the gesture.
			lastY = -1;
			if (!refreshing && headerContent.getLayoutParams().height > refreshHeight && listener != null) {
				refreshing = true;
				setHeaderHeight(refreshHeight);
				listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		// DOWN, UP and moves not used for the header still reach ListView for scrolling and
		// clicks.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 滑到底部时加载更多
		if (visibleItemCount < totalItemCount && firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Needs more items than are visible: with 3 visible of 3 in total nothing happens,
			// while 5 from position 5 of 10 in total triggers; header and footer are counted in
			// these numbers.
			startLoadMore();
		}
	}
}
