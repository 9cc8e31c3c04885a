/*
 * Runs an Alipay payment for a signed order string. pay first calls checkSDK, then runs PayTask on
 * a new thread and parses the result text with PayResult. One of three callbacks, chosen by
 * resultStatus, is then called on the UI thread.
 */
package com.telvivo.brw.other.alipay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.alipay.sdk.app.PayTask;

/**
 * 调起支付宝支付,在主线程回调结果
 */
public class AliPayUtil {
	private Activity activity;
	private AliPaySDKCallBack callBack;

	public AliPayUtil(Activity activity, AliPaySDKCallBack callBack) {
		this.activity = activity;
		this.callBack = callBack;
	}

	/**
	 * view为点击的控件,payInfo为服务端签好的订单信息
	 */
	public void pay(final View view, final String payInfo) {
		callBack.checkSDK(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks until the payment screen returns, which is why it runs off
				// the main thread.
				final PayResult payResult = new PayResult(new PayTask(activity).pay(payInfo));
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only "9000" counts as success. A missing status is null, matches neither
						// code and ends in payError.
						if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
							callBack.paySuccess(payResult);
						} else if (TextUtils.equals(payResult.getResultStatus(), "8000")) {
							// 结果确认中,以服务端的异步通知为准
							callBack.payResultConfirming(payResult);
						} else {
							callBack.payError(payResult);
						}
					}
				});
			}
		}).start();
	}

	public interface AliPaySDKCallBack {
		void paySuccess(PayResult payResult);

		void payResultConfirming(PayResult payResult);

		void payError(PayResult payResult);

		void checkSDK(boolean isExist);
	}
}
