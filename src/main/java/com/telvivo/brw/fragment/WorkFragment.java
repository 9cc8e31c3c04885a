/*
 * Hosts two child pages, MyPublishFragment and MyRushFragment, in a pager with swiping turned off,
 * so only the two title tabs switch pages. Tapping a tab sets mcurrentPageIndex and moves the
 * pager. The page-change callback then restyles the tabs through setCurrTitleName, so the
 * highlighted tab follows the page shown.
 */
package com.telvivo.brw.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.base.BaseFragment;
import com.telvivo.brw.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class WorkFragment extends BaseFragment implements OnClickListener {
	private MyViewPager pager;
	private TextView titlebar_name1, titlebar_name2;
	private FragmentManager manager;
	private FragmentTransaction transaction;
	/**
	 * Page fragments in tab order: index 0 is the publish page and index 1 is the rush page.
	 */
	List<Fragment> mDatas;
	private FragmentPagerAdapter mAdapter;
	int mcurrentPageIndex = 0;// 当前页面索引

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_work_layout,
			container, false);
		initData();
		initView(layout);
		setListener(layout);
		return layout;
	}

	private void initData() {
		manager = getFragmentManager();

		// The transaction is begun and committed with nothing added; the pager adapter attaches
		// the pages instead.
		transaction = manager.beginTransaction();

		mDatas = new ArrayList<Fragment>();
		mDatas.add(new MyPublishFragment());
		mDatas.add(new MyRushFragment());
		transaction.commitAllowingStateLoss();

	}

	private void initView(View layout) {
		titlebar_name1 = (TextView) layout.findViewById(R.id.titlebar_name1);
		titlebar_name2 = (TextView) layout.findViewById(R.id.titlebar_name2);

		// Styles the tabs for page 0 before the pager is set up.
		setCurrTitleName(mcurrentPageIndex);
		pager = (MyViewPager) layout.findViewById(R.id.pager);
		pager.setScrollable(false);
		// Uses the child fragment manager, so the pages are nested inside this fragment.
		mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

			@Override
			public int getCount() {
				return mDatas.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mDatas.get(position);
			}
		};
		pager.setAdapter(mAdapter);
	}

	/**
	 * Index 0 gives the first tab actionbar-coloured text and a selected background and turns the
	 * second tab white. Index 1 does the reverse, and other values change nothing.
	 */
	protected void setCurrTitleName(int index) {
		switch (index) {
			case 0:
				titlebar_name1.setTextColor(getResources().getColor(R.color.actionbar_bg));
				titlebar_name1.setBackgroundResource(R.drawable.title_bg1_1);
				titlebar_name2.setTextColor(getResources().getColor(R.color.white));
				titlebar_name2.setBackgroundResource(R.drawable.title_bg2_0);
				break;
			case 1:
				titlebar_name1.setTextColor(getResources().getColor(R.color.white));
				titlebar_name1.setBackgroundResource(R.drawable.title_bg1_0);
				titlebar_name2.setTextColor(getResources().getColor(R.color.actionbar_bg));
				titlebar_name2.setBackgroundResource(R.drawable.title_bg2_1);
				break;

		}
	}

	private void setListener(View layout) {
		titlebar_name1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mcurrentPageIndex = 0;
				pager.setCurrentItem(mcurrentPageIndex);
			}
		});

		titlebar_name2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mcurrentPageIndex = 1;
				pager.setCurrentItem(mcurrentPageIndex);
			}
		});

		pager.setOnPageChangeListener(new OnPageChangeListener() {

			// Keeps the tab styling in step with the selected page, whichever way the page
			// changed.
			@Override
			public void onPageSelected(int arg0) {
				mcurrentPageIndex = arg0;
				setCurrTitleName(mcurrentPageIndex);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void setViewData(Object obj) {
		
	}
}
