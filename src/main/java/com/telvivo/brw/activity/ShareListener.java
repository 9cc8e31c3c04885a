/*
 * Shows a short toast naming the platform given at construction when a share finishes; onStart
 * does nothing.
 */
package com.telvivo.brw.activity;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.controller.UMSocialService;

/**
 * 分享的结果告诉用户
 */
class ShareListener implements UMSocialService.SnsPostListener {
	private Activity activity;
	private String platformName;

	ShareListener(Activity activity, String platformName) {
		this.activity = activity;
		this.platformName = platformName;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onComplete(String platform, int code, String title, String content, String url) {
		// Only NOT_SENT gives the not-sent message; every other code is reported as a success.
		Toast.makeText(activity, platformName + (code == UMSocialService.NOT_SENT ? "分享未发送" : "分享成功"), Toast.LENGTH_SHORT).show();
	}
}
