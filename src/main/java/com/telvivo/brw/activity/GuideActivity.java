/*
 * Shows four swipeable guide pages with a circle indicator. The pages are inflated into
 * mPageViews. The inner adapter adds them to and removes them from the pager, registering each
 * with guidePager so it can be looked up by position. The button on the last page closes this
 * screen and opens ChoiceCityActivity. The first-run flag is read from the default shared
 * preferences in onCreate and defaults to true when unset.
 */
package com.telvivo.brw.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvivo.brw.R;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.widget.jazzviewpager.CirclePageIndicator;
import com.telvivo.brw.widget.jazzviewpager.JazzyViewPager;
import com.telvivo.brw.widget.jazzviewpager.OutlineContainer;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

	private static final String Tag = "GuideActivity";
	private List<View> mPageViews;
	private CirclePageIndicator mIndicator = null;
	private SharedPreferences sharedPreferences;
	private boolean isFirstRun = true;
	private JazzyViewPager guidePager;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		loadLoginInfo();
		initViewPager();
	}

	private void initViewPager() {
		guidePager = (JazzyViewPager) findViewById(R.id.mViewPager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.main_indicator);
		mIndicator
				.setPageColor(getResources().getColor(R.color.text_gray_200));
		mIndicator.setFillColor(getResources().getColor(R.color.actionbar_bg));
		mIndicator.setStrokeWidth(0);

		mPageViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		mPageViews.add(mInflater.inflate(R.layout.biu_guide_page_1, null));
		mPageViews.add(mInflater.inflate(R.layout.biu_guide_page_2, null));
		mPageViews.add(mInflater.inflate(R.layout.biu_guide_page_3, null));
		mPageViews.add(mInflater.inflate(R.layout.biu_guide_page_4, null));
		// Index 3 is the fourth and last page, the only one given the experience button here.
		mPageViews.get(3).findViewById(R.id.guide_experience_btn)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GuideActivity.this.finish();
						startActivity(new Intent(GuideActivity.this,
								ChoiceCityActivity.class));
					}
				});
		guidePager.setTransitionEffect(JazzyViewPager.TransitionEffect.FlipHorizontal);
		guidePager.setAdapter(new ViewPagerAdapter());
		guidePager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);

		mIndicator.setCentered(true);
		mIndicator.setRadius(8);
		// The indicator is bound last, after the adapter exists, so it attaches to a pager that
		// already has its four pages.
		mIndicator.setViewPager(guidePager);
	}

	/**
	 * 第一次启动
	 */
	private void saveFirstRunInfo() {

		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(GuideActivity.this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Writes isFirstRun under the same key that loadLoginInfo reads; commit writes
		// synchronously.
		editor.putBoolean("isFirstRun", isFirstRun);
		editor.commit();
	}

	// 读取是否首次运行
	private void loadLoginInfo() {
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(GuideActivity.this);
		// A missing key counts as a first run.
		isFirstRun = sharedPreferences.getBoolean("isFirstRun", true);
	}

	private class ViewPagerAdapter extends PagerAdapter {// 带动画的viewPage适配器

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mPageViews.get(position), ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// Registering the view under its position lets destroyItem find it again through
			// findViewFromObject.
			guidePager.setObjectForPosition(mPageViews.get(position), position);
			return mPageViews.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			// The view to remove is looked up by position rather than taken from the passed
			// object.
			container.removeView(guidePager.findViewFromObject(position));
		}

		@Override
		public int getCount() {
			// Always four: the pages added in initViewPager.
			return mPageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// When the view is an OutlineContainer, the page is its first child, so that child is
			// compared with the object returned by instantiateItem.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

	}

}
