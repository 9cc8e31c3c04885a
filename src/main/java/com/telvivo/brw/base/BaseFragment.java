/*
 * Base for fragments: subclasses redraw their views through setViewData, and showTost shows a
 * short toast only while the fragment is attached.
 */
package com.telvivo.brw.base;

import android.support.v4.app.Fragment;
import android.widget.Toast;

public abstract class BaseFragment extends Fragment {

	public void showTost(String msg) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 用数据刷新界面
	 */
	public abstract void setViewData(Object obj);
}
