/*
 * Builds and tracks the app's dialogs: a progress box, layout-based dialogs sized as fractions of
 * the screen, bottom wheel pickers and a payment chooser. getInstance points the one shared
 * instance at the caller's context, so fetch it again on each screen before showing anything. The
 * last progress box and the last showDialog result are kept in static fields, which lets
 * dissmissDialog close them from anywhere. Wheel dialogs are not kept there and close only through
 * their own buttons.
 */
package com.telvivo.brw.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.telvivo.brw.R;
import com.telvivo.brw.widget.wheeltime.CityMain;
import com.telvivo.brw.widget.wheeltime.EmotionMain;
import com.telvivo.brw.widget.wheeltime.OnOkSelectorListener;
import com.telvivo.brw.widget.wheeltime.WheelMain;

/**
 * 对话框:加载框,自定义布局的对话框
 */
public class DialogFactory {
	/**
	 * This is the single instance, and every getInstance call overwrites its context field.
	 */
	private static DialogFactory instance = new DialogFactory();
	private static Dialog loadDialog;
	private static Dialog dialog;
	private Context context;

	public static DialogFactory getInstance(Context context) {
		instance.context = context;
		return instance;
	}

	/**
	 * Any progress box still open is closed first, so only one is ever tracked. A touch outside it
	 * does not cancel it.
	 */
	public void showLoadDialog(String msg) {
		closeLoadDialog();
		ProgressDialog progress = new ProgressDialog(context);
		progress.setMessage(msg);
		progress.setCanceledOnTouchOutside(false);
		loadDialog = progress;
		loadDialog.show();
	}

	public static void closeLoadDialog() {
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
		// The field is cleared even when the box was already dismissed, so a second call does
		// nothing.
		loadDialog = null;
	}

	/**
	 * 关闭加载框和最近打开的对话框
	 */
	public static void dissmissDialog() {
		closeLoadDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The reference is dropped here as well, so a later call cannot dismiss a stale dialog.
		dialog = null;
	}

	/**
	 * 显示layout布局的对话框,宽高为屏幕的比例(高为0时自适应)
	 */
	public Dialog showDialog(int layout, int style, int anim, int gravity, float width, float height,
			DialogListener listener) {
		View view = LayoutInflater.from(context).inflate(layout, null);
		dialog = new Dialog(context, style);
		// The no-title feature has to be requested before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// An anim of zero keeps the window animation that comes from the style.
		if (anim != 0) {
			window.setWindowAnimations(anim);
		}
		window.setGravity(gravity);
		WindowManager.LayoutParams lp = window.getAttributes();
		// The width is a fraction of the screen width: 0.75 on a 1080 px wide screen gives 810 px.
		lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * width);
		// A height of 0 or less leaves the window's own height, so the dialog wraps its content.
		if (height > 0) {
			lp.height = (int) (context.getResources().getDisplayMetrics().heightPixels * height);
		}
		window.setAttributes(lp);
		// Both callbacks run before show. The init callback runs first, then the click wiring,
		// which receives the dialog so its handlers can dismiss it.
		listener.OnInitViewListener(view);
		listener.OnViewClickListener(view, dialog);
		dialog.show();
		return dialog;
	}

	/**
	 * 全屏预览图片的对话框
	 */
	public Dialog showPreImgDialog(int layout, int style, int anim, int gravity, float width, float height,
			DialogListener listener) {
		return showDialog(layout, style, anim, gravity, width, height, listener);
	}

	/**
	 * 底部滚轮框:select_time_cancle关闭,select_time_sure回调后关闭
	 */
	private void showWheelDialog(View view, final View.OnClickListener onSure) {
		// The window always spans the full screen width and sits at the bottom. The inflated view
		// must contain select_time_cancle and select_time_sure.
		final Dialog dlg = new Dialog(context, R.style.WheelDialog);
		dlg.setContentView(view);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.popwin_anim_style);
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = context.getResources().getDisplayMetrics().widthPixels;
		window.setAttributes(lp);
		view.findViewById(R.id.select_time_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		view.findViewById(R.id.select_time_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller reads the selection before the dialog closes.
				onSure.onClick(v);
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	/**
	 * 时间选择,时间格式为yyyy-MM-dd HH:mm:ss
	 */
	public void showWheelTimeDialog(int type, String startTime, String endTime, String currentTime,
			final OnOkSelectorListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.wheel_time_layout, null);
		// On confirm, the picker object itself is handed to the listener so it can read the chosen
		// values.
		final WheelMain wheelMain = new WheelMain(view, type, startTime, endTime, currentTime);
		showWheelDialog(view, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onOkSelector(wheelMain);
			}
		});
	}

	/**
	 * 城市和学校选择,json为城市及其学校的列表
	 */
	public void showCityDialog(String json, CityMain.CITY_TYPE type, final OnOkSelectorListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.wheel_city_layout, null);
		final CityMain cityMain = new CityMain(context, view, json, type);
		showWheelDialog(view, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onOkSelector(cityMain);
			}
		});
	}

	/**
	 * 从一组文字中选一项
	 */
	public void showEmotionAlert(String[] array, final OnOkSelectorListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.wheel_emotion_layout, null);
		final EmotionMain emotionMain = new EmotionMain(context, view);
		emotionMain.initCityPicker(array);
		showWheelDialog(view, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onOkSelector(emotionMain);
			}
		});
	}

	/**
	 * 选择支付方式:余额,支付宝,网页支付。点选后对话框不关,由支付流程用dissmissDialog关闭
	 */
	public void showPayDialog(final PayDialogListener listener) {
		// The dialog is centered at 75% of the screen width, with a height of 0 so it wraps the
		// layout.
		showDialog(R.layout.dialog_pay, R.style.dialog, 0, Gravity.CENTER_VERTICAL, 0.75f, 0, new DialogListener() {
			@Override
			public void OnViewClickListener(View view, Dialog dialog) {
				view.findViewById(R.id.yue_pay).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.OnExtraPayClick();
					}
				});
				view.findViewById(R.id.ali_pay).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.OnAliPayClick();
					}
				});
				view.findViewById(R.id.ali_pay_net).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.OnAliNetPayClick();
					}
				});
				// This fires however the dialog ends, including through dissmissDialog, so the
				// payment flow is told in every case.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						listener.onDialogDissmiss();
					}
				});
			}

			@Override
			public void OnInitViewListener(View view) {
			}
		});
	}

	public interface PayDialogListener {
		void OnExtraPayClick();

		void OnAliPayClick();

		void OnAliNetPayClick();

		void onDialogDissmiss();
	}

	public interface DialogListener {
		void OnViewClickListener(View view, Dialog dialog);

		void OnInitViewListener(View view);
	}
}
