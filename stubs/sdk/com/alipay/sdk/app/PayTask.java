/*
 * Stand-in for the Alipay SDK (not the real one): no payment is ever made, so every payment answers
 * unpaid, unless a test's own call to setPaid says otherwise.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paid;

	public PayTask(Activity activity) {
	}

	/** for tests only */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** pays the order, answering resultStatus={..};result={..};memo={..} */
	public String pay(String orderInfo) {
		// Answers from the paid flag alone and opens no payment page, unlike the Alipay SDK, which
		// does.
		if (paid) {
			return "resultStatus={9000};result={" + orderInfo + "};memo={支付成功}";
		}
		return "resultStatus={4000};result={};memo={支付未完成}";
	}
}
