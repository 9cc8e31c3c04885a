/*
 * Holds one inflated row for CommonAdapter. A new holder inflates the layout and stores itself as
 * the row's tag, and get returns that tag when the list hands back a recycled row, so each row
 * view keeps a single holder. getView finds each child view once and caches it by id, and the
 * setters build on that.
 */
package com.telvivo.brw.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.brw.util.ImageUtils;

/**
 * CommonAdapter的一行:缓存查找过的子View
 */
public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;
	private int mPosition;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// This tag is what get reads back when the row is reused.
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId,
			int position) {
		// A recycled convertView must have been created by this class, or the tag cast fails.
		ViewHolder holder = convertView == null ? new ViewHolder(context, parent, layoutId)
				: (ViewHolder) convertView.getTag();
		// Set on every bind, because a recycled row moves between positions.
		holder.mPosition = position;
		return holder;
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// An id that is not found caches null, so it is looked up again next time.
			mViews.put(viewId, view);
		}
		// Unchecked cast: the caller's target type must match the real view class.
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int resId) {
		ImageView view = getView(viewId);
		view.setImageResource(resId);
		return this;
	}

	public ViewHolder setImageUrl(int viewId, String url) {
		ImageView view = getView(viewId);
		ImageUtils.displayImage(url, view);
		return this;
	}

	public int getPosition() {
		return mPosition;
	}
}
