/*
 * Supplies a plain ScrollView as the refreshable child and allows a pull only when it is scrolled
 * to its very top.
 */
package com.telvivo.brw.widget.pulltorefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可下拉刷新的ScrollView
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		// Any offset above 0 means content lies above the visible part, so the drag scrolls
		// instead of pulling.
		return refreshableView.getScrollY() == 0;
	}
}
