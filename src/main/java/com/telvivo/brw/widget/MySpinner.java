/*
 * Makes any view act as a drop-down: clicking it opens a PopupWindow holding a ListView built from
 * the adapter and item listener set earlier. Set the adapter and listener before opening, because
 * each list copies the values held at the moment it is built.
 */
package com.telvivo.brw.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telvivo.brw.R;

public class MySpinner implements View.OnClickListener {
	private BaseAdapter adapter;
	private Context context;
	private PopupWindow popWindow;
	private View editText;
	/**
	 * Starts at 400 but is set to 200 before each popup is built, so the popup is always 200
	 * pixels tall.
	 */
	private int popWindowheight = 400;
	private ListView list;
	private AdapterView.OnItemClickListener listener;

	public MySpinner(Context context, View vw) {
		this.context = context;
		editText = vw;
		vw.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each click builds a new list and popup rather than reusing popWindow.
		initPopupWindow();
	}

	// 初始化popwindow
	private void initPopupWindow() {
		initListView();
		popWindowheight = 200;
		popWindow = new PopupWindow(list, editText.getWidth(), popWindowheight);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup dismiss it.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The -12 y offset pulls the popup up 12 pixels so it overlaps the anchor's lower edge;
		// the width follows the anchor's width at build time.
		popWindow.showAsDropDown(editText, 0, -12);
	}

	public void setOnItemSelectedListener(AdapterView.OnItemClickListener listener) {
		this.listener = listener;
	}

	public void setSpinnerListAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	// listview初始化
	private void initListView() {
		list = new ListView(context);
		list.setDivider(null);
		list.setDividerHeight(0);
		list.setCacheColorHint(context.getResources().getColor(R.color.transparent));
		list.setSelector(R.color.biu_background_gray);
		list.setVerticalScrollBarEnabled(false);
		list.setBackgroundResource(R.drawable.spinner_listview_bg);
		list.setOnItemClickListener(listener);
		list.setAdapter(adapter);
	}

	public void showSpinner() {
		// Builds the popup only on first use; later calls reshow the existing popup with the list
		// it was built with.
		if (popWindow == null)
			initPopupWindow();
		popWindow.showAsDropDown(editText, 0, -12);
	}

	public void setSpinnerDismiss() {
		popWindow.dismiss();
	}

	public void notifyDataChanged() {
		adapter.notifyDataSetChanged();
	}
}
