/*
 * Value holder for one menu button: SwipeMenuListView takes the background drawable, the width in
 * pixels and the icon resource id from it when creating the button.
 */
package com.telvivo.brw.widget.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单的一项:背景,宽度,图标
 */
public class SwipeMenuItem {
	private Context context;
	private Drawable background;
	private int width;
	/**
	 * Stays 0 until setIcon is called.
	 */
	private int icon;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getIcon() {
		return icon;
	}
}
