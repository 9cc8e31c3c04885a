/*
 * Serves a fixed list of fragments to a ViewPager and, as that pager's page change listener,
 * forwards each selected page index to an optional onViewPagerChangeListener. The constructor
 * registers it on the pager, so setListener can be called any time before the first swipe.
 */
package com.telvivo.brw.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * 首页四个标签页的适配器,翻页时通知监听者
 */
public class FragmentAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

	public interface onViewPagerChangeListener {
		void onChange(int position);
	}

	private List<Fragment> fragments;
	private onViewPagerChangeListener listener;

	public FragmentAdapter(FragmentManager fm, ViewPager viewPager, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
		// Registering here replaces any page change listener the pager had before.
		viewPager.setOnPageChangeListener(this);
	}

	public void setListener(onViewPagerChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public void onPageSelected(int position) {
		// Without a listener, page changes are ignored.
		if (listener != null) {
			listener.onChange(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
