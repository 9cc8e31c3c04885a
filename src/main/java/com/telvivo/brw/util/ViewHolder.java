/*
 * Finds a child view by id once, then keeps it in a SparseArray stored as the row view's tag, so
 * later calls skip findViewById.
 */
package com.telvivo.brw.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 在一行的tag里缓存查找过的子View
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// The row's tag must be unset or already this cache, because any other tag object fails
		// this cast.
		SparseArray<View> holder = (SparseArray<View>) view.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			view.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = view.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
