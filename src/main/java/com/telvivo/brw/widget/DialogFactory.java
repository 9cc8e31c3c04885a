package com.telvivo.brw.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 对话框:加载框,自定义布局的对话框
 */
public class DialogFactory {
	private static DialogFactory instance = new DialogFactory();
	private static Dialog loadDialog;
	private static Dialog dialog;
	private Context context;

	public static DialogFactory getInstance(Context context) {
		instance.context = context;
		return instance;
	}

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
		dialog = null;
	}

	/**
	 * 显示layout布局的对话框,宽高为屏幕的比例(高为0时自适应)
	 */
	public Dialog showDialog(int layout, int style, int anim, int gravity, float width, float height,
			DialogListener listener) {
		View view = LayoutInflater.from(context).inflate(layout, null);
		dialog = new Dialog(context, style);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		if (anim != 0) {
			window.setWindowAnimations(anim);
		}
		window.setGravity(gravity);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * width);
		if (height > 0) {
			lp.height = (int) (context.getResources().getDisplayMetrics().heightPixels * height);
		}
		window.setAttributes(lp);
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

	public interface DialogListener {
		void OnViewClickListener(View view, Dialog dialog);

		void OnInitViewListener(View view);
	}
}
