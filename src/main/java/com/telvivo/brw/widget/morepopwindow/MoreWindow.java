/*
 * Full-screen popup that shows eight category icons over a blurred snapshot of the activity's
 * window. init() must run first, because it sizes the popup and sets mWidth, which the icon widths
 * depend on. showMoreWindow inflates the layout, loads icons from MyApplication.allTypeDatas,
 * staggers their slide-in, sets the blurred background and shows the popup. Tapping an icon opens
 * PublishWorkActivity for the allTypeDatas entry at that icon's position, and tapping the add
 * image plays a reversed slide-out and then dismisses. The blurred bitmap is cached in overlay and
 * reused until destroy() releases it.
 */
package com.telvivo.brw.widget.morepopwindow;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telvivo.brw.R;
import com.telvivo.brw.activity.MainActivity;
import com.telvivo.brw.activity.PublishWorkActivity;
import com.telvivo.brw.datastructs.MyApplication;
import com.telvivo.brw.util.ImageUtils;

import java.util.ArrayList;

public class MoreWindow extends PopupWindow implements View.OnClickListener {
	private String TAG = MoreWindow.class.getSimpleName();
	
	private MainActivity mContext;

	private int mWidth, mHeight;
	
	private int statusBarHeight;
	
	/**
	 * mBitmap is the decor view's drawing cache and is owned by that view. overlay is the scaled,
	 * blurred copy that later calls to blur() reuse.
	 */
	private Bitmap mBitmap = null;
	private Bitmap overlay = null;

	public MoreWindow(MainActivity context) {
		mContext = context;
	}

	public void init() {
		Rect frame = new Rect();
		mContext.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		statusBarHeight = frame.top;

		DisplayMetrics metrics = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mWidth = metrics.widthPixels;
		mHeight = metrics.heightPixels+48;

		setWidth(mWidth);
		setHeight(mHeight);
	}

	/**
	 * Returns the cached overlay when there is one, so every show after the first reuses the first
	 * snapshot. Otherwise it draws the window's drawing cache at one eighth size and blurs the
	 * result with radius 10. For example, a 1080x1920 snapshot becomes a 135x240 bitmap, which
	 * leaves 64 times fewer pixels to blur.
	 */
	private Bitmap blur() {
		if (overlay != null) {
			return overlay;
		}
		long startMs = System.currentTimeMillis();

		View view = mContext.getWindow().getDecorView();

		// 允许当前窗口保存缓存信息
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache(true);

		mBitmap = view.getDrawingCache();

		float scaleRatio = 8;
		float radius = 10;

		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();

		overlay = Bitmap.createBitmap(
				(int) (width / scaleRatio),
				(int) (height / scaleRatio),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		// With the canvas scaled, the full-size snapshot drawn at the origin fits the smaller
		// bitmap, and bitmap filtering smooths the downsampling.
		canvas.scale(1 / scaleRatio, 1 / scaleRatio);
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(mBitmap, 0, 0, paint);

		overlay = FastBlur.doBlur(overlay, (int) radius, true);
		Log.i(TAG, "blur time is:" + (System.currentTimeMillis() - startMs));
		
		return overlay;
	}
	
	private Animation showAnimation1(final View v, int start, int end) {
		AnimationSet set = new AnimationSet(true);
		TranslateAnimation move = new TranslateAnimation(0, 0, start, end);
		move.setDuration(300);
		
		TranslateAnimation move1 = new TranslateAnimation(0, 0, -10, 2);
		move1.setDuration(100);
		move1.setStartOffset(250);
		
		set.addAnimation(move1);
		set.addAnimation(move);
		
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		return set;
	}
	
	/**
	 * initView and initViewWidth need the inflated layout. initViewWidth also needs mWidth from
	 * init(), and with mWidth still zero every icon gets zero width.
	 */
	public void showMoreWindow(View parent, int margin) {
		final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.pop_send_work, null);
		
		initView(layout);
		setContentView(layout);
		initViewWidth(layout);
		final ImageView add = (ImageView) layout.findViewById(R.id.add_img);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Places the add image below the paotui icon and centred, with the caller's bottom margin
		// and a fixed top margin of 300.
		lp.bottomMargin = margin;
		lp.addRule(RelativeLayout.BELOW, R.id.paotui);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp.topMargin = 300;
		add.setLayoutParams(lp);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowing()) {
					closeAnimation(layout);
				}
			}
		});
		
		// Hides every icon and makes this window their click listener, so icon taps reach onClick.
		showAnimation(layout);
		
		setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), blur()));
		setOutsideTouchable(true);
		setFocusable(true);
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Entry i of allTypeDatas feeds icon i, from paotui at 0 to qita at 7. The loop runs over
	 * allTypeDatas, so it must hold at most eight entries, and with fewer entries the remaining
	 * icons load nothing.
	 */
	private void initView(RelativeLayout layout) {
		ArrayList<ImageView> imgList = new ArrayList<ImageView>();
		 ImageView	paotui = (ImageView) layout.findViewById(R.id.paotui);
		 ImageView	xuexi = (ImageView) layout.findViewById(R.id.xuexi);
		 ImageView	jie = (ImageView) layout.findViewById(R.id.jie);
		 ImageView	ziyuan = (ImageView) layout.findViewById(R.id.ziyuan);
		 ImageView	yueban = (ImageView) layout.findViewById(R.id.yueban);
		 ImageView	wenda = (ImageView) layout.findViewById(R.id.wenda);
		 ImageView	kuosan = (ImageView) layout.findViewById(R.id.kuosan);
		 ImageView	qita = (ImageView) layout.findViewById(R.id.qita);
		 imgList.add(paotui);
		 imgList.add(xuexi);
		 imgList.add(jie);
		 imgList.add(ziyuan);
		 imgList.add(yueban);
		 imgList.add(wenda);
		 imgList.add(kuosan);
		 imgList.add(qita);
		
		for (int i = 0; i < MyApplication.allTypeDatas.size(); i++) {
			ImageUtils.displayImage(MyApplication.allTypeDatas.get(i).getClass_release_url(), imgList.get(i));
		}
	}

	/**
	 * Each icon is a quarter of the screen width, for example 270 px on a 1080 px display.
	 */
	private void initViewWidth(View v) {
		v.findViewById(R.id.paotui).getLayoutParams().width = mWidth / 4;
        v.findViewById(R.id.xuexi).getLayoutParams().width = mWidth / 4;
        v.findViewById(R.id.jie).getLayoutParams().width = mWidth / 4;
        v.findViewById(R.id.ziyuan).getLayoutParams().width = mWidth / 4;
        v.findViewById(R.id.yueban).getLayoutParams().width = mWidth / 4;
        v.findViewById(R.id.wenda).getLayoutParams().width = mWidth / 4;
        v.findViewById(R.id.kuosan).getLayoutParams().width = mWidth / 4;
        v.findViewById(R.id.qita).getLayoutParams().width = mWidth / 4;
	}

	/**
	 * Created on the thread that constructs the window, and the staggered show, hide and dismiss
	 * runnables are posted to it.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Each child other than add_img becomes visible after i*50 ms and slides up from translationY
	 * 600 to 0 over 300 ms. i counts every child, add_img included, so the child at index 2 starts
	 * at 100 ms. add_img is skipped so it stays on screen.
	 */
	private void showAnimation(ViewGroup layout) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			final View child = layout.getChildAt(i);
			if (child.getId() ==  R.id.add_img) {
				continue;
			}
			child.setOnClickListener(this);
			child.setVisibility(View.INVISIBLE);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					child.setVisibility(View.VISIBLE);
					ValueAnimator fadeAnim = ObjectAnimator.ofFloat(child,
							"translationY", 600, 0);
					fadeAnim.setDuration(300);
					KickBackAnimator kickAnimator = new KickBackAnimator();
					kickAnimator.setDuration(150);
					fadeAnim.setEvaluator(kickAnimator);
					fadeAnim.start();
				}
			}, i * 50);
		}
	}

	/**
	 * Runs the slide-in in reverse: child i waits (count - i - 1)*30 ms and then slides down 600
	 * px over 200 ms. With 9 children, the last starts at once and the first at 240 ms.
	 */
	private void closeAnimation(ViewGroup layout) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			final View child = layout.getChildAt(i);
			
			if (child.getId() ==  R.id.add_img) {
				continue;
			}
			child.setOnClickListener(this);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					child.setVisibility(View.VISIBLE);
					ValueAnimator fadeAnim = ObjectAnimator.ofFloat(child,
							"translationY", 0, 600);
					fadeAnim.setDuration(200);
					KickBackAnimator kickAnimator = new KickBackAnimator();
					kickAnimator.setDuration(100);
					fadeAnim.setEvaluator(kickAnimator);
					fadeAnim.start();
					// Although it is added after start(), this listener still gets onAnimationEnd,
					// because the animation finishes on later frames. Hiding the child there keeps
					// it from showing at its shifted position.
					fadeAnim.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {}
						@Override
						public void onAnimationRepeat(Animator animation) {}
						@Override
						public void onAnimationEnd(Animator animation) {
							child.setVisibility(View.INVISIBLE);
						}
						@Override
						public void onAnimationCancel(Animator animation) {}
					});
				}
			}, (layout.getChildCount() - i - 1) * 30);
			// paotui  动画结束后，把窗口结束
			if (child.getId() ==  R.id.paotui) {
				// Fires 110 ms after paotui's slide begins. If paotui is index 0 of 9 children,
				// its slide starts at 240 ms and dismiss runs at 350 ms. With no paotui child,
				// this path never dismisses.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dismiss();
					}
				}, (layout.getChildCount() - i) * 30 + 80);
			}
		}
	}

	/**
	 * Each icon passes its position as the string "index", plus class_id and class_name from the
	 * allTypeDatas entry at that position, then dismisses. allTypeDatas must have an entry at the
	 * tapped icon's position.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(mContext,PublishWorkActivity.class);
		
		switch (v.getId()) {
		case R.id.paotui:
			intent.putExtra("index", "0");
			intent.putExtra("class_id", MyApplication.allTypeDatas.get(0).getClass_id());
			intent.putExtra("class_name", MyApplication.allTypeDatas.get(0).getClass_name());
			// Request code 11 sends the result back to MainActivity.
			mContext.startActivityForResult(intent,11);
			dismiss();
			break;
		case R.id.xuexi:
			intent.putExtra("index", "1");
			intent.putExtra("class_id", MyApplication.allTypeDatas.get(1).getClass_id());
			intent.putExtra("class_name", MyApplication.allTypeDatas.get(1).getClass_name());
			mContext.startActivityForResult(intent,11);
			dismiss();
			break;
		case R.id.jie:
			intent.putExtra("index", "2");
			intent.putExtra("class_id", MyApplication.allTypeDatas.get(2).getClass_id());
			intent.putExtra("class_name", MyApplication.allTypeDatas.get(2).getClass_name());
			mContext.startActivityForResult(intent,11);
			dismiss();
			break;
		case R.id.ziyuan:
			intent.putExtra("index", "3");
			intent.putExtra("class_id", MyApplication.allTypeDatas.get(3).getClass_id());
			intent.putExtra("class_name", MyApplication.allTypeDatas.get(3).getClass_name());
			mContext.startActivityForResult(intent,11);
			dismiss();
			break;
		case R.id.yueban:
			intent.putExtra("index", "4");
			intent.putExtra("class_id", MyApplication.allTypeDatas.get(4).getClass_id());
			intent.putExtra("class_name", MyApplication.allTypeDatas.get(4).getClass_name());
			mContext.startActivityForResult(intent,11);
			dismiss();
			break;
		case R.id.wenda:
			intent.putExtra("index", "5");
			intent.putExtra("class_id", MyApplication.allTypeDatas.get(5).getClass_id());
			intent.putExtra("class_name", MyApplication.allTypeDatas.get(5).getClass_name());
			mContext.startActivityForResult(intent,11);
			dismiss();
			break;
		case R.id.kuosan:
			intent.putExtra("index", "6");
			intent.putExtra("class_id", MyApplication.allTypeDatas.get(6).getClass_id());
			intent.putExtra("class_name", MyApplication.allTypeDatas.get(6).getClass_name());
			mContext.startActivityForResult(intent,11);
			dismiss();
			break;
		case R.id.qita:
			// qita alone is refused when its entry has no small info. It shows a toast and breaks
			// out before the intent is started, so the window stays open.
			if (MyApplication.allTypeDatas.get(7).getSmallInfo() == null || MyApplication.allTypeDatas.get(7).getSmallInfo().size() == 0) {
				Toast.makeText(mContext,"当前类无法发活，请选择其他类型",Toast.LENGTH_LONG).show();
				break;
			}
			intent.putExtra("index", "7");
			intent.putExtra("class_id", MyApplication.allTypeDatas.get(7).getClass_id());
			intent.putExtra("class_name", MyApplication.allTypeDatas.get(7).getClass_name());
			mContext.startActivityForResult(intent,11);
			dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Recycling the overlay, dropping the window's drawing cache (the view recycles it) and nulling
	 * overlay means the next blur() builds a fresh snapshot.
	 */
	public void destroy() {
		if (overlay != null) {
			overlay.recycle();
			overlay = null;
			System.gc();
		}
		if (mBitmap != null) {
			mContext.getWindow().getDecorView().destroyDrawingCache();
			mBitmap = null;
			System.gc();
		}
	}
}
