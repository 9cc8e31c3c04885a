/*
 * A vertical LinearLayout holding a header whose height follows a downward drag, above a
 * scrollable child that the subclass builds. onInterceptTouchEvent takes the gesture only when the
 * child is at its top and the finger moves down; onTouchEvent then resizes the header, and on
 * release either starts a refresh through the listener or collapses the header. The refreshing
 * flag is shared by all of these and is cleared only by onRefreshComplete, which the caller must
 * invoke when its work is done.
 */
package com.telvivo.brw.widget.pulltorefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivo.brw.R;

/**
 * 可下拉刷新的容器:头部(pull_to_refresh_header_vertical)在上,可滚动的View在下。
 * 布局里写在它里面的子View放进可滚动的View
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 头部的文字 **/
	public class LoadingLayout {
		/**
		 * Writes into the outer class's sub text view and makes it visible; nothing here hides it
		 * again.
		 */
		public void setLastUpdatedLabel(CharSequence label) {
			subText.setText(label);
			subText.setVisibility(View.VISIBLE);
		}
	}

	private static final int REFRESH_HEIGHT = 60;
	private final View header, headerImage, headerProgress;
	private final TextView headerText, subText;
	private final LoadingLayout loadingLayout = new LoadingLayout();
	protected final T refreshableView;
	private OnRefreshListener<T> listener;
	private boolean refreshing;
	private float lastY;
	private int refreshHeight;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The 60 dp threshold in pixels; the header must be pulled taller than this for a release
		// to start a refresh.
		refreshHeight = (int) (REFRESH_HEIGHT * getResources().getDisplayMetrics().density);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this, false);
		headerImage = header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = header.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		subText = (TextView) header.findViewById(R.id.pull_to_refresh_sub_text);
		// Added through super because this class's own addView forwards to the refreshable view;
		// height 0 keeps the header hidden until a pull.
		super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Runs inside the base constructor, so a subclass's own field initialisers have not run
		// yet when createRefreshableView is called.
		refreshableView = createRefreshableView(context, attrs);
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可滚动的View已在顶部,可以下拉 **/
	protected abstract boolean isReadyForPull();

	/**
	 * Children written inside this layout in XML end up in the refreshable view; the cast needs T
	 * to be a ViewGroup, as the ScrollView subclass is.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) refreshableView).addView(child, index, params);
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * Collapses the header and allows pulling again; until this is called, moves leave the header
	 * at refreshHeight.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public LoadingLayout getLoadingLayoutProxy() {
		return loadingLayout;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		// Clamped at 0 because upward drags add negative deltas.
		lp.height = Math.max(height, 0);
		header.setLayoutParams(lp);
		headerImage.setVisibility(refreshing ? View.GONE : View.VISIBLE);
		headerProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		// Loading while refreshing, ready once the header is taller than refreshHeight, normal
		// otherwise.
		headerText.setText(refreshing ? R.string.xlistview_header_hint_loading
				: height > refreshHeight ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Steals the gesture only for a downward move at the top while idle; lastY still holds
			// the DOWN position, so any move below it counts.
			return !refreshing && isReadyForPull() && ev.getRawY() > lastY;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing) {
				// The drag is damped by 1.8: a 90 px finger move grows the header by 50 px.
				setHeaderHeight(header.getLayoutParams().height + (int) ((ev.getRawY() - lastY) / 1.8f));
			}
			// lastY advances on every move so each delta is measured from the previous event.
			lastY = ev.getRawY();
			return true;
		default:
			// Any other action, UP or CANCEL included, ends the drag; a refresh starts only when
			// the header passed refreshHeight and a listener is set, and the header then stays at
			// refreshHeight.
			if (!refreshing && header.getLayoutParams().height > refreshHeight && listener != null) {
				refreshing = true;
				setHeaderHeight(refreshHeight);
				listener.onRefresh(this);
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			return true;
		}
	}
}
