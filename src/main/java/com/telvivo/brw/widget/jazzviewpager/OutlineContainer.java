/*
 * A FrameLayout that adds nothing beyond the plain context constructor.
 */
package com.telvivo.brw.widget.jazzviewpager;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 包住JazzyViewPager一页的容器,页面是它的第一个子View
 */
public class OutlineContainer extends FrameLayout {

	public OutlineContainer(Context context) {
		super(context);
	}
}
