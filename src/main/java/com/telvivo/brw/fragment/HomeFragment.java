/*
 * Builds the home screen: a banner carousel and a category grid sit in a header above a paged,
 * pull-to-refresh list of open jobs, all loaded over HTTP. On creation it fetches banners and
 * categories; a successful category reply triggers the first job-list load, which builds the list
 * adapter and attaches the header once. Shared fields track paging (page, pageCount, refreshDate)
 * and the rows in datas, which are changed by the like, grab-order and load-more replies. A
 * Handler advances the carousel on a timer that onResume starts and onPause stops, and a
 * three-step guide overlay shows until it has been finished once.
 */
package com.telvivo.brw.fragment;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.brw.R;
import com.telvivo.brw.activity.ChatActivity;
import com.telvivo.brw.activity.ChoiceCityActivity;
import com.telvivo.brw.activity.MainActivity;
import com.telvivo.brw.activity.OtherUserInfoActivity;
import com.telvivo.brw.activity.WebViewActivity;
import com.telvivo.brw.activity.WorkDetailActivity;
import com.telvivo.brw.activity.WorkListActivity;
import com.telvivo.brw.adapter.CommonAdapter;
import com.telvivo.brw.adapter.ViewHolder;
import com.telvivo.brw.base.BaseFragment;
import com.telvivo.brw.datastructs.MyApplication;
import com.telvivo.brw.http.Communications;
import com.telvivo.brw.http.RequestCallBack;
import com.telvivo.brw.model.BannerVO;
import com.telvivo.brw.model.MainTypeVO;
import com.telvivo.brw.model.WorkVO;
import com.telvivo.brw.util.BiuTypeUtil;
import com.telvivo.brw.util.BiuTypeUtil.IS_GOOD;
import com.telvivo.brw.util.BiuTypeUtil.ORDER_TYPE;
import com.telvivo.brw.util.ImageUtils;
import com.telvivo.brw.util.JSONUtil;
import com.telvivo.brw.util.LogUtil;
import com.telvivo.brw.util.PreferencesUtils;
import com.telvivo.brw.util.Utils;
import com.telvivo.brw.widget.DialogFactory;
import com.telvivo.brw.widget.DialogFactory.DialogListener;
import com.telvivo.brw.widget.NoScrollGridView;
import com.telvivo.brw.widget.jazzviewpager.CirclePageIndicator;
import com.telvivo.brw.widget.jazzviewpager.JazzyViewPager;
import com.telvivo.brw.widget.jazzviewpager.JazzyViewPager.TransitionEffect;
import com.telvivo.brw.widget.jazzviewpager.OutlineContainer;
import com.telvivo.brw.widget.xlistview.XlistView;
import com.telvivo.brw.widget.xlistview.XlistView.IXListViewListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the title-bar and back-to-top buttons, and as the XlistView
 * listener for pull-to-refresh and load-more.
 */
public class HomeFragment extends BaseFragment implements OnClickListener, IXListViewListener {

	private JazzyViewPager	mViewPager						= null;
	/**
	 * Carousel pages, one ImageView per banner, rebuilt by setViewPagerAdapter and read by the
	 * pager adapter and the auto-advance Handler.
	 */
	private List<View>		mPageViews						= new ArrayList<View>();			// 图片组;
	private CirclePageIndicator	mIndicator					= null;
	/**
	 * Message code the Handler uses to move the carousel one page.
	 */
	private static final int	AUTO_CHANGE_VIEWPAGER		= 100;
	/**
	 * Banner records from the last successful reply; their index matches the page index, so a page
	 * click reads its link from here.
	 */
	private List<BannerVO>		banners						= new ArrayList<BannerVO>();

	/**
	 * Rows shown by the job list; refresh replaces them and load-more appends, so an index into
	 * this list is a row position minus the header rows.
	 */
	private List<WorkVO>		datas						= new ArrayList<WorkVO>();
	/**
	 * Backing list of the category grid adapter, refilled in place so the same adapter can be
	 * notified.
	 */
	private List<MainTypeVO>	typeDatas					= new ArrayList<MainTypeVO>();

	private String				city_name					= "";										// 所在城市
	private String				school_name					= "";										// 所在学校
	/**
	 * Set from preferences in onResume; when true the banners and categories are reloaded and the
	 * flag is cleared.
	 */
	private boolean				change_school				= false;

	/**
	 * Carousel page saved in onPause and restored in onResume.
	 */
	private int					currentPage					= 0;

	/**
	 * One-based page of the job list to request; load-more raises it first and rolls it back if
	 * that request fails.
	 */
	private int					page						= 1;
	/**
	 * Total page count reported by the server; once page reaches it, pull-to-load is turned off.
	 */
	private int					pageCount					= 0;
	/**
	 * Rows asked for per page.
	 */
	private int					list_count					= 20;
	/**
	 * Seconds since the epoch, sent as the list request's time and replaced by the server's time
	 * on each successful reply, so later pages are fetched against the same snapshot.
	 */
	private long				refreshDate					= (new Date().getTime()) / 1000;			// 刷新时间
	private int					nowBrightnessValue   		= 0;

	private RelativeLayout		main;
	private XlistView			listView;
	private NoScrollGridView	typeGridView;
	private CommonAdapter<WorkVO>	adapter;
	private CommonAdapter<MainTypeVO>	typeGridViewAdapter;

	private View				head;

	/**
	 * zhiding is the back-to-top button, shown by the scroll listener after the user has scrolled
	 * far enough down.
	 */
	private ImageView			zhiding, titlebar_left;																// 置顶

	/**
	 * Host activity, cast to MainActivity and also published to MyApplication for use elsewhere.
	 */
	private MainActivity		context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_home_layout, container, false);
		return layout;
	}

	@Override
	public void setViewData(Object obj) {
	}

	/**
	 * 只有Activity的onCreate方法执行完之后才能进行初始化操作,否则报null错
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views and the host activity are ready only from here, so all setup and loading starts
		// now rather than in onCreateView.
		super.onActivityCreated(savedInstanceState);
		// The context is only assigned while the fragment is attached; the steps below use it
		// without another check.
		if (isAdded()) {
			context = (MainActivity) getActivity();
			MyApplication.mainActivity = context;
		}
		
		ContentResolver contentResolver = context.getContentResolver();
	    try {
			// Reads the current system screen brightness into nowBrightnessValue; a missing
			// setting leaves it at 0.
			nowBrightnessValue = Settings.System.getInt(contentResolver,  
			        Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		initView();
		setListener();
		// Offline, the category list last saved by getAllType is loaded so the grid has data; the
		// requests below are still made.
		if (!Utils.isNetworkConnected(context)) {
			initCacheType();
		}
		getBanner();
		getAllType();
		// The guide chain starts from the title-bar button and runs until showGuide3Pop stores
		// has_guide as true.
		if(!PreferencesUtils.getBoolean(context, "has_guide")){
			showGuide1Pop(titlebar_left);
		}
	}
	
	/**
	 * Starts a fresh listing: a new time snapshot and page 1, so the next getOrderList(1) requests
	 * the first page again.
	 */
	private void restData(){
		refreshDate=(new Date().getTime()) / 1000;
		page=1;
	}
	

	/**
	 * Parses the JSON array that getAllType saved under type_list and appends it to typeDatas and
	 * to the shared MyApplication.allTypeDatas; a missing or malformed value is caught as a
	 * JSONException and leaves both lists unchanged.
	 */
	private void initCacheType(){
		try {
			JSONArray list=new JSONArray(PreferencesUtils.getString(context.getApplicationContext(), "type_list"));
			for (int i = 0; i < list.length(); i++) {
				MainTypeVO bean=JSONUtil.fromJson(JSONUtil.getJSONObject(list, i)
						.toString(), MainTypeVO.class);
				typeDatas.add(bean);
			}
			MyApplication.allTypeDatas.addAll(typeDatas);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取banner图
	 */
	private void getBanner() {
		// Banners are asked for per school, using the school_id stored in preferences.
		String school_id = PreferencesUtils.getString(context.getApplicationContext(), "school_id");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("school_id", school_id);
		Communications.stringRequestData(params, "http://api.service.example:8080/ROOT1/appjs/get_banner.action",
				this.getClass().getSimpleName().toString(), new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.LogD("【Banner:】" + response.toString());
						try {
							JSONObject result = JSONUtil.getJSONObject(response, "result");
							String key = result.getString("key");
							DialogFactory.closeLoadDialog();
							// A key of "1" marks success; any other key shows the server's message
							// as a toast.
							if (key.equals("1")) {
								JSONArray list = JSONUtil.getJSONArray(result, "list");
								// Cleared before refilling, so a second reply replaces the banners
								// instead of adding duplicates.
								banners.clear();
								for (int i = 0; i < list.length(); i++) {
									BannerVO bean = JSONUtil.fromJson(JSONUtil.getJSONObject(list, i).toString(),
											BannerVO.class);
									banners.add(bean);
								}
								// Pages are rebuilt from the new banner list and a new pager
								// adapter is set.
								setViewPagerAdapter();
							} else {
								String msg = result.getString("message");
								Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						DialogFactory.closeLoadDialog();
						// An empty error string shows no toast.
						if (!Utils.isEmpty(errorInfo)) {
							Toast.makeText(context, errorInfo, Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/**
	 * 获取所有一二级分类
	 */
	private void getAllType() {
		String school_id = PreferencesUtils.getString(context.getApplicationContext(), "school_id");
		// Without a school id no request is sent, so neither the category grid nor the job list is
		// loaded.
		if (!Utils.isEmpty(school_id)) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("school_id", school_id);
			params.put("token", PreferencesUtils.getString(context.getApplicationContext(), "token"));
			Communications.stringRequestData(params, "http://api.service.example:8080/ROOT1/appjs/app_aclass.action",
					this.getClass().getSimpleName().toString(), new RequestCallBack() {

						@Override
						public void onResponse(JSONObject response) {
							LogUtil.LogD("【一二级分类:】" + response.toString());
							try {
								JSONObject result = JSONUtil.getJSONObject(response, "result");
								String key = result.getString("key");
								DialogFactory.closeLoadDialog();
								if (key.equals("1")) {
									JSONArray list = JSONUtil.getJSONArray(result, "list");
									typeDatas.clear();
									// The raw array is saved before parsing, so initCacheType can
									// rebuild the grid offline from the last successful reply.
									PreferencesUtils.putString(context.getApplicationContext(), "type_list",
											list.toString());
									List<MainTypeVO> datas=new ArrayList<MainTypeVO>();
									for (int i = 0; i < list.length(); i++) {
										MainTypeVO bean = JSONUtil.fromJson(JSONUtil.getJSONObject(list, i)
												.toString(), MainTypeVO.class);
										datas.add(bean);

									}
									// The shared category list is replaced as a whole; addHeadView
									// later copies it into typeDatas for the grid.
									MyApplication.allTypeDatas.clear();
									MyApplication.allTypeDatas.addAll(datas);
									// Categories load first and the job list loads after them, so
									// the header always has the current categories when
									// showListView builds the list.
									getOrderList(1);
								} else {
									String msg = result.getString("message");
									// The not-logged-in message ("账号未登录") is not shown as a toast;
									// every other failure message is.
									if (!msg.equals("账号未登录")) {
										Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onErrorResponse(String errorInfo) {
							DialogFactory.closeLoadDialog();
							if (!Utils.isEmpty(errorInfo)) {
								Toast.makeText(context, errorInfo, Toast.LENGTH_LONG).show();
							}
						}
					});
		}
	}

	private WorkVO						currItem;
	/**
	 * Like state of the tapped row, copied from the item just before upGood is called.
	 */
	private String						CurrGoodTpye	= "0";

	/**
	 * 点赞
	 */
	private void upGood(final ViewHolder holder) {
		// this tap's item and type, as another tap may change the fields before the reply
		final WorkVO currItem = this.currItem;
		final String CurrGoodTpye = this.CurrGoodTpye;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", PreferencesUtils.getString(context.getApplicationContext(), "token"));
		// The bill id comes from the row at the holder's position.
		params.put("bill_id", datas.get(holder.getPosition()).getBill_id());
		// The request type is chosen from the state before the tap: an unliked row sends a like,
		// any other state sends a cancel.
		if (CurrGoodTpye.equals(BiuTypeUtil.IS_GOOD.UNGOOD.getValue())) {
			params.put("type", BiuTypeUtil.GOOD.GOOD.getValue());
		} else {
			params.put("type", BiuTypeUtil.GOOD.CANCLE_GOOD.getValue());
		}
		Communications.stringRequestData(params, "http://api.service.example:8080/ROOT1/appjs/app_praiseBill.action",
				this.getClass().getSimpleName().toString(), new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.LogD("【点赞:】" + response.toString());
						try {
							JSONObject result = response.getJSONObject("result");
							if (JSONUtil.getString(result, "key").equals("1")) {
								TextView dianzan = holder.getView(R.id.good);
								int good_size;
								// On success the icon and count are flipped from the saved state:
								// "0" adds one to the row's good_number and marks it liked,
								// otherwise one is taken off; for example a count of 7 becomes 8
								// or 6.
								if (CurrGoodTpye.equals("0")) {
									dianzan.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
											R.drawable.like1), null, null, null);
									good_size = Integer.parseInt(datas.get(holder.getPosition()).getGood_number()) + 1;
									dianzan.setText(good_size + "");
									currItem.setIs_good(BiuTypeUtil.IS_GOOD.GOODED.getValue());
								} else {
									dianzan.setCompoundDrawablesWithIntrinsicBounds(
											getResources().getDrawable(R.drawable.like), null, null, null);
									good_size = Integer.parseInt(datas.get(holder.getPosition()).getGood_number()) - 1;
									dianzan.setText(good_size + "");
									currItem.setIs_good(BiuTypeUtil.IS_GOOD.UNGOOD.getValue());
								}
								// The new count and state are written back into the item and the
								// list, so the row keeps them when the adapter draws it again.
								currItem.setGood_number(good_size + "");
								datas.set(holder.getPosition(), currItem);
								// Clears the field so the next tap sets a new item.
								HomeFragment.this.currItem = null;
							} else {
								String msg = JSONUtil.getString(result, "message");
								showTost(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						if (!errorInfo.equals("")) {
							showTost(errorInfo);
						}
					}
				});
	}

	/**
	 * 获取缓存数据,在onResume()中调用
	 */
	private void getCacheData() {
		// Reads the stored city, school and change_school flag; onResume calls this on every
		// resume before it decides whether to reload.
		city_name = PreferencesUtils.getString(getActivity().getApplicationContext(), "city_name");
		school_name = PreferencesUtils.getString(getActivity().getApplicationContext(), "school_name");
		change_school = PreferencesUtils.getBoolean(getActivity().getApplicationContext(), "change_school");
	}

	private void initView() {
		titlebar_left = (ImageView) getView().findViewById(R.id.titlebar_left);
		titlebar_left.setVisibility(View.VISIBLE);
		titlebar_left.setOnClickListener(this);
		
		main = (RelativeLayout) getView().findViewById(R.id.main);
		
		zhiding = (ImageView) getView().findViewById(R.id.zhiding);
		zhiding.setOnClickListener(this);
		listView = (XlistView) getView().findViewById(R.id.listView);
		listView.setXListViewListener(this);
		// Load-more stays off until the first reply tells showListView how many pages exist.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);

		// The header (carousel, indicator and category grid) is inflated here but only added to
		// the list in addHeadView, after the first job list arrives.
		head = LayoutInflater.from(context).inflate(R.layout.list_header_main, null);

		mViewPager = (JazzyViewPager) head.findViewById(R.id.mViewPager);
		mViewPager.setTransitionEffect(TransitionEffect.FlipHorizontal); // 翻转   -- TransitionEffect.FlipHorizontal 
		mViewPager.setTransitionEffect(TransitionEffect.Standard); // 标准特效
		mIndicator = (CirclePageIndicator) head.findViewById(R.id.main_indicator);

		// 设置小点颜色
		mIndicator.setPageColor(getResources().getColor(R.color.white));
		mIndicator.setFillColor(getResources().getColor(R.color.actionbar_bg));
		mIndicator.setStrokeWidth(0f);
		mIndicator.setCentered(true);
		// Indicator dots: white for other pages, the action-bar color for the current one,
		// centered, radius 8, no outline.
		mIndicator.setRadius(8f);

	}

	/**
	 * 填充广告图
	 */
	private void setViewPagerAdapter() {
		// Views are rebuilt from banners in order, so page i shows banners.get(i) and its listener
		// opens the same banner's link.
		mPageViews.clear();
		for (int i = 0; i < banners.size(); i++) {
			// While detached no view is made for that banner.
			if (isAdded()) {
				ImageView view = new ImageView(getActivity());
				view.setScaleType(ScaleType.FIT_XY);
				ImageUtils.displayImageUseDefOptions(banners.get(i).getUrl(), view);
				view.setOnClickListener(new MyOnClickListener(i));
				mPageViews.add(view);
			}
		}
		mViewPager.setAdapter(new ViewPagerAdapter());
		mIndicator.setViewPager(mViewPager);
	}

	/**
	 * Serves the prebuilt views in mPageViews and records each one on the JazzyViewPager, which
	 * needs the view for each position for its transitions.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// The pager may wrap a page in an OutlineContainer, so the page's own view is its
			// first child.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;

			} else {
				return view == obj;
			}
		}

		@Override
		public int getCount() {
			return mPageViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mPageViews.get(position), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Registers the view for its position; destroyItem later looks it up by the same
			// position.
			mViewPager.setObjectForPosition(mPageViews.get(position), position);
			return mPageViews.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			// Removes the view the pager recorded for this position, not the object passed in.
			container.removeView(mViewPager.findViewFromObject(position));
		}
	}

	/**
	 * Opens the link of the banner at the index given when the page was built, in WebViewActivity
	 * with type "data".
	 */
	class MyOnClickListener implements OnClickListener {
		private int	index	= 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("type", "data");
			intent.putExtra("url", banners.get(index).getHref());
			startActivity(intent);
		}

	}

	/**
	 * Type 1 builds a new adapter over datas and attaches it; type 2 only notifies the existing
	 * adapter of the rows just appended. Both then turn load-more on or off against pageCount.
	 */
	private void showListView(int type) {
		switch (type) {
		case 1:
			listView.stopRefresh();
			adapter = null;
			adapter = new CommonAdapter<WorkVO>(context, datas, R.layout.list_item_main) {

				@Override
				public void convert(final ViewHolder helper, final WorkVO item) {
					final int position = helper.getPosition();
					ImageView order_type = helper.getView(R.id.order_type);
					ImageUtils.displayImage(item.getSclass_url(), order_type);
					ImageView header = helper.getView(R.id.head_img);
					// is_invisible "1" shows a blank avatar, no profile click and the name "匿名"
					// (anonymous); "0" shows the real avatar and name and opens the publisher's
					// profile; any other value leaves the recycled views as they were.
					if (item.getIs_invisible().equals("1")) {// 隐身
						ImageUtils.displayImageUseHeaderSmallOptions("", header);
						header.setOnClickListener(null);
						helper.setText(R.id.name, "匿名");
					} else if (item.getIs_invisible().equals("0")) {// 不隐身
						header.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, OtherUserInfoActivity.class);
								intent.putExtra("account_id", item.getAccount_id());
								startActivity(intent);
							}
						});
						ImageUtils.displayImageUseHeaderSmallOptions(item.getHead_url(), header);
						helper.setText(R.id.name, item.getAccount_name());
					}
					RatingBar ratingBar = helper.getView(R.id.ratingBar);
					// The rate is scaled down by 20 for the stars, so a good_rate of 80 shows 4.0.
					float rating = Utils.isFloat(item.getGood_rate()) / 20;
					ratingBar.setRating(rating);
					helper.setText(R.id.work_title, item.getBill_title());
					helper.setText(R.id.money, "¥" + item.getMoney());
					long currentMill = (new Date().getTime()) / 1000;
					// Times are seconds since the epoch: the bar's maximum is the whole window
					// from release to deadline and its progress is the time left. For release
					// 1000, deadline 4600 and now 2800, the maximum is 3600 and the progress 1800,
					// shown as 1800 seconds remaining ("剩余").
					long totalMill = Utils.isLong(item.getRequire_time()) - Utils.isLong(item.getRelease_time());
					long releaseMill = Utils.isLong(item.getRequire_time()) - currentMill;
					ProgressBar progressBar = helper.getView(R.id.time_progress);
					progressBar.setMax(Integer.parseInt(totalMill + ""));
					progressBar.setProgress(Utils.isInteger(releaseMill + ""));
					String release_time = Utils.DateToStr(
							new Date(Long.parseLong(item.getRelease_time()) * 1000), "yyyy-MM-dd HH:mm:ss");
					String require_time = Utils.DateToStr(
							new Date(Long.parseLong(item.getRequire_time()) * 1000), "yyyy-MM-dd HH:mm:ss");
					// The remaining seconds are cast to int for the label.
					helper.setText(R.id.release_time, "剩余" + Utils.secToTime((int) releaseMill));
					final TextView btn = helper.getView(R.id.btn);
					final TextView good = helper.getView(R.id.good);
					if (item.getIs_good().equals(IS_GOOD.GOODED.getValue())) {
						good.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(R.drawable.like1), null, null, null);
					} else {
						good.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.like),
								null, null, null);
					}
					good.setText(item.getGood_number());
					good.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The tap records the item and its current like state in fields before
							// upGood runs, and upGood copies both at once.
							CurrGoodTpye = item.getIs_good();
							currItem = item;
							upGood(helper);
						}
					});
					TextView discuss = helper.getView(R.id.discuss);
					discuss.setText(item.getEvalute_number());

					if (releaseMill > 0) {
						if (Utils.isInteger(item.getBill_status()) == ORDER_TYPE.STATE1.getValue()) {
							btn.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									DialogFactory.getInstance(context).showDialog(
											R.layout.dialog_rob_order_confirm, R.style.dialog, 0,
											Gravity.CENTER_VERTICAL, 0.8f, 0.4f, new DialogListener() {

												@Override
												public void OnViewClickListener(View v, final Dialog dialog) {

													v.findViewById(R.id.cancel_btn).setOnClickListener(
															new OnClickListener() {

																@Override
																public void onClick(View v) {
																	dialog.dismiss();
																}
															});
													v.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(View v) {
															DialogFactory.dissmissDialog();
															// Passes the row position captured when the row was
															// drawn, so the reply updates the matching entry in
															// datas.
															robOrder(position, item.getBill_id());
														}
													});
												}

												@Override
												public void OnInitViewListener(View v) {
												}
											});
								}
							});
							btn.setText("我来帮忙");
							btn.setBackgroundResource(R.drawable.rr_red_5_bg_rest);
						} else {
							btn.setClickable(false);
							btn.setText("已被抢");
							btn.setBackgroundResource(R.drawable.rr_gray_5);
						}
					} else {
						btn.setClickable(false);
						btn.setText("已结束");
						btn.setBackgroundResource(R.drawable.rr_gray_5);
					}
				}
			};
			// Attached before setAdapter, because older ListView versions accept header views only
			// before the adapter is set.
			addHeadView(MyApplication.allTypeDatas);
			listView.setAdapter(adapter);
			break;
		case 2:
			listView.stopLoadMore();
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

		// For example, with pageCount 3, page 3 turns pull-to-load off and page 2 leaves it on.
		if (page >= pageCount) {
			listView.setPullLoadEnable(false);// 禁用拉动加载更多
		} else {
			listView.setPullLoadEnable(true);
		}
	}

	/**
	 * 抢单
	 * 
	 * @param positon
	 * @param order_id
	 */
	private void robOrder(final int positon, String order_id) {
		// The loading dialog opens first and is closed by either reply.
		DialogFactory.getInstance(context).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (order_id != null) {
			params.put("order_id", order_id);
			params.put("token", PreferencesUtils.getString(context.getApplicationContext(), "token"));
			Communications.stringRequestData(params, "http://api.service.example:8080/ROOT1/appjs/app_order_accept.action",
					this.getClass().getSimpleName().toString(), new RequestCallBack() {

						@Override
						public void onResponse(JSONObject response) {
							LogUtil.LogD("【抢单:】" + response.toString());
							try {
								JSONObject result = JSONUtil.getJSONObject(response, "result");
								String key = result.getString("key");
								DialogFactory.closeLoadDialog();
								if (key.equals("1")) {
									// On success the row becomes STATE2 in datas, so when it is
									// drawn again it shows as taken.
									datas.get(positon).setBill_status(BiuTypeUtil.ORDER_TYPE.STATE2.getValue() + "");
									DialogFactory.getInstance(context).showDialog(
											R.layout.dialog_rush_order_success, R.style.dialog, 0,
											Gravity.CENTER_VERTICAL, 0.7f, 0.5f, new DialogListener() {

												@Override
												public void OnViewClickListener(View v, final Dialog dialog) {
													v.findViewById(R.id.btn).setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															dialog.dismiss();
															// Copies the rows out and back into the same list
															// before notifying, so the adapter redraws the
															// updated row.
															List<WorkVO> list = new ArrayList<WorkVO>();
															list.addAll(datas);
															datas.clear();
															datas.addAll(list);
															adapter.notifyDataSetChanged();
															Intent intent = new Intent(context,
																	ChatActivity.class);
															// The chat screen gets the publisher's phone, avatar
															// and name from the row; a null value is sent as an
															// empty string.
															intent.putExtra(
																	"userName",
																	datas.get(positon)
																			.getPublisher_phone() == null ? ""
																			: datas.get(positon).getPublisher_phone());
															intent.putExtra(
																	"headurl",
																	datas.get(positon)
																			.getHead_url() == null ? ""
																			: datas.get(positon).getHead_url());
															intent.putExtra(
																	"nickname",
																	datas.get(positon)
																			.getAccount_name() == null ? ""
																			: datas.get(positon).getAccount_name());
															startActivity(intent);
														}
													});
												}

												@Override
												public void OnInitViewListener(View v) {
												}
											});
								} else {
									// When the grab is refused, the list is reloaded from page 1
									// with a new time snapshot so it shows current statuses, then
									// the server message is shown.
									restData();
									getOrderList(1);
									String msg = result.getString("message");
									showTost(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onErrorResponse(String errorInfo) {
							DialogFactory.closeLoadDialog();
							if (!Utils.isEmpty(errorInfo)) {
								showTost(errorInfo);
							}
						}
					});
		}
	}

	/**
	 * 获取活列表,tag为1时刷新,为2时加载更多
	 */
	private void getOrderList(final int tag) {
		DialogFactory.getInstance(context).showLoadDialog("");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", PreferencesUtils.getString(context.getApplicationContext(), "token"));
		params.put("school_id", PreferencesUtils.getString(context.getApplicationContext(), "school_id"));
		// Page, page size and the time snapshot together select the slice; the server's own time
		// comes back and is kept for the next request.
		params.put("page", page + "");
		params.put("list_count", list_count + "");
		params.put("time", refreshDate + "");

		Communications.stringRequestData(params, "http://api.service.example:8080/ROOT1/appjs/app_order_getall.action",
				this.getClass().getSimpleName().toString(), new RequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.LogD("【活列表:】" + response.toString());
						JSONObject result = JSONUtil.getJSONObject(response, "result");
						String key = JSONUtil.getString(result, "key");
						DialogFactory.closeLoadDialog();
						if (key.equals("1")) {
							// pageCount and refreshDate are updated only on success.
							pageCount = JSONUtil.getInt(result, "pagecount");
							refreshDate = JSONUtil.getLong(result, "time");
							JSONArray list = JSONUtil.getJSONArray(result, "list");
							// A refresh replaces the rows and a load-more appends them, in reply
							// order.
							if (tag == 1) {
								datas.clear();
							}
							for (int i = 0; i < list.length(); i++) {
								WorkVO bean = JSONUtil.fromJson(JSONUtil.getJSONObject(list, i).toString(),
										WorkVO.class);
								datas.add(bean);

							}
							showListView(tag);
						} else {
							listView.stopRefresh();
							listView.stopLoadMore();
							// Undoes the page++ from onLoadMore, so a failed load-more requests
							// the same page next time.
							if (tag == 2)
								page--;
							String msg = JSONUtil.getString(result, "message");
							showTost(msg);
						}
					}

					@Override
					public void onErrorResponse(String errorInfo) {
						listView.stopRefresh();
						listView.stopLoadMore();
						if (tag == 2)
							page--;
						DialogFactory.closeLoadDialog();
						if (!Utils.isEmpty(errorInfo)) {
							showTost(errorInfo);
						}
					}
				});
	}
	
	/**
	 * 显示引导页面1
	 */
	private void showGuide1Pop(View view) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View popLayout = inflater.inflate(R.layout.main_guide1, null);
		// Each guide is a full-screen, focusable popup; closing one opens the next, from guide 1
		// to 3.
		final PopupWindow typePop = new PopupWindow(popLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		typePop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		typePop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		typePop.setFocusable(true);
		typePop.showAtLocation(titlebar_left, Gravity.BOTTOM, (int) Utils.getCommonDission(context, 0), (int) Utils.getCommonDission(context, 0));
		
		
		
		popLayout.findViewById(R.id.imgBtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				typePop.dismiss();
				showGuide2Pop(main);
			}
		});
	}
	
	/**
	 * 显示引导页面2
	 */
	private void showGuide2Pop(View view) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View popLayout = inflater.inflate(R.layout.main_guide2, null);
		final PopupWindow typePop = new PopupWindow(popLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		popLayout.findViewById(R.id.imgBtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				typePop.dismiss();
				showGuide3Pop(main);
			}
		});
		
		typePop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		typePop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		typePop.setFocusable(true);
		typePop.showAtLocation(view, Gravity.BOTTOM, (int) Utils.getCommonDission(context, 0), (int) Utils.getCommonDission(context, 0));
	}
	
	
	/**
	 * 显示引导页面3
	 */
	private void showGuide3Pop(View view) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View popLayout = inflater.inflate(R.layout.main_guide3, null);
		final PopupWindow typePop = new PopupWindow(popLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		View imgBtn = popLayout.findViewById(R.id.imgBtn);
		
		imgBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				typePop.dismiss();
				// Restores full window opacity when the last guide closes, then stores has_guide
				// so the guides are not shown again.
				Utils.setBackackgroundAlpha(context, 1.0f);
				PreferencesUtils.putBoolean(context, "has_guide", true);
			}
		});
		
		typePop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		typePop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		typePop.setFocusable(true);
		// This step is offset horizontally by the value Utils.getCommonDission returns for 60; the
		// others use 0.
		typePop.showAtLocation(view, Gravity.BOTTOM, (int)Utils.getCommonDission(context, 60), (int) Utils.getCommonDission(context, 0));
	}
	
	/**
	 * 设置添加屏幕的背景透明度
	 * @param bgAlpha
	 */
	 public void backgroundAlpha(float bgAlpha){         
	        // Sets the whole window's alpha, between 0.0 for clear and 1.0 for opaque.
	        WindowManager.LayoutParams lp = context.getWindow().getAttributes(); 
	        lp.alpha = bgAlpha; //0.0-1.0
	        context.getWindow().setAttributes(lp);
	    }
	
	
	/**
	 * Runs on the thread that created the fragment; every auto-advance message moves the carousel
	 * one page and posts the next one 5000 ms later, so it keeps going until onPause removes it.
	 */
	private Handler	mHandler	= new Handler() {
									@Override
									public void handleMessage(Message msg) {
										switch (msg.what) {
										case AUTO_CHANGE_VIEWPAGER:
											int totalcount = mPageViews.size();
											int currentItem = mViewPager.getCurrentItem();
											// Wraps from the last page to the first: with 3 pages,
											// page 2 is followed by page 0.
											int next = currentItem + 1 == totalcount ? 0 : currentItem + 1;
											mViewPager.setCurrentItem(next, true);
											sendEmptyMessageDelayed(AUTO_CHANGE_VIEWPAGER, 5000);
											break;
										default:
											break;
										}
									}
								};

	/**
	 * 添加类型Head数据
	 * 
	 * @param datas
	 */
	private void addHeadView(List<MainTypeVO> datas) {
		// The datas parameter holds categories and hides the list field of the same name;
		// typeDatas is refilled in place because it is the grid adapter's backing list.
		typeDatas.clear();
		typeDatas.addAll(datas);
		typeGridView = (NoScrollGridView) head.findViewById(R.id.gridview);
		// The adapter and header are set up only on the first call; later calls only notify, so
		// the header is added to the list once.
		if (typeGridViewAdapter == null) {
			typeGridViewAdapter = new CommonAdapter<MainTypeVO>(context, typeDatas, R.layout.main_type_grid_item) {

				@Override
				public void convert(ViewHolder helper, MainTypeVO item) {
					helper.setText(R.id.type_text, item.getClass_name());
					helper.setImageUrl(R.id.type_img, item.getClass_home_url());
				}
			};
			typeGridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Intent intent = new Intent(context, WorkListActivity.class);
					intent.putExtra("index", arg2 + "");
					// The name is read from the shared category list, which addHeadView copied
					// into typeDatas, so the tapped index matches.
					intent.putExtra("class_name", MyApplication.allTypeDatas.get(arg2).getClass_name());
					startActivity(intent);
				}
			});
			typeGridView.setAdapter(typeGridViewAdapter);
			listView.addHeaderView(head);
		} else {
			typeGridViewAdapter.notifyDataSetChanged();
		}
	}

	private void setListener() {
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(context, WorkDetailActivity.class);
				Bundle bundle = new Bundle();
				// The position counts the rows ahead of the data, so 2 is subtracted; position 2
				// opens the first job in datas.
				bundle.putString("order_id", datas.get(arg2 - 2).getBill_id());
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
		
		listView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				System.out.println(firstVisibleItem+"--"+ visibleItemCount+"--"+totalItemCount);
				// Shows the back-to-top button once the first visible row passes two fifths of the
				// scrollable rows, using integer steps: with 45 rows and 5 visible, (40)/5*2 = 16,
				// so it shows from row 17.
				if(firstVisibleItem > (totalItemCount - visibleItemCount)/5*2){
					zhiding.setVisibility(View.VISIBLE);
				}else{
					zhiding.setVisibility(View.GONE);
				}
				
			}
		});
	}

	

	@Override
	public void onResume() {
		getCacheData();
		// The flag is cleared before reloading, so a school change triggers one reload of banners
		// and categories, and through them the job list.
		if (change_school) {
			PreferencesUtils.putBoolean(getActivity().getApplicationContext(), "change_school", false);
			getBanner();
			getAllType();
		}
		if (mViewPager != null) {
			mViewPager.setCurrentItem(currentPage);
		}
		// Pending messages are removed first so the carousel never has two timers; the first step
		// comes after 3000 ms.
		mHandler.removeMessages(AUTO_CHANGE_VIEWPAGER);
		mHandler.sendEmptyMessageDelayed(AUTO_CHANGE_VIEWPAGER, 3000);
		super.onResume();
	}

	@Override
	public void onPause() {
		if (mViewPager != null) {
			// Saves the page and stops the timer so the carousel does not advance while the
			// fragment is paused.
			currentPage = mViewPager.getCurrentItem();
			mHandler.removeMessages(AUTO_CHANGE_VIEWPAGER);
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			startActivity(new Intent(context, ChoiceCityActivity.class));
			break;
		case R.id.zhiding:
			zhiding.setVisibility(View.GONE);
			// Jumps to the first row and hides the button until the scroll listener shows it
			// again.
			listView.setSelection(0);
			break;
		default:
			break;
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Offline, the pull indicator is stopped right away and nothing is reloaded.
		if (!Utils.isNetworkConnected(context)) {
			showTost("无网络连接，请检查网络");
			listView.stopRefresh();
		} else {
			String currentDate = Utils.getCurrentDate2();
			listView.setRefreshTime(currentDate);
			// Resets paging and reloads categories; their success reply reloads the job list from
			// page 1.
			restData();
			getAllType();
		}
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		if (!Utils.isNetworkConnected(context)) {
			showTost("无网络连接，请检查网络");
			listView.stopLoadMore();
		} else {
			// Raised before the request; getOrderList takes it back if the load fails.
			page++;
			getOrderList(2);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 11 reloads the job list from page 1, first getting the host activity again
		// if it was not yet set.
		case 11:
			if (isAdded() && context == null) {
				context = (MainActivity) getActivity();
				MyApplication.mainActivity = context;
			}
			restData();
			getOrderList(1);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
