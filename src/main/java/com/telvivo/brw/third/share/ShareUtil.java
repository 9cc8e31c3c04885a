/*
 * Each public method posts the same title, content and url to one platform through the Umeng
 * social service. The methods differ only in the platform key they pass to share, and the listener
 * is handed to the SDK as given.
 */
package com.telvivo.brw.third.share;

import android.app.Activity;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService.SnsPostListener;

/**
 * 分享到QQ,QQ空间,微信,微信朋友圈,新浪微博
 */
public class ShareUtil {

	private static void share(Activity activity, String platform, String title, String content, String url,
			SnsPostListener listener) {
		// Every platform shares through the one descriptor "com.umeng.share"; the listener is
		// called with the outcome of the post.
		UMServiceFactory.getUMSocialService("com.umeng.share").postShare(activity, platform, title, content,
				url, listener);
	}

	public static void shareToQQ(Activity activity, String title, String content, String url, int imageRes,
			SnsPostListener listener) {
		// Platform keys are plain strings, and nothing here checks them, so a misspelled key is
		// passed on to the SDK as is.
		share(activity, "qq", title, content, url, listener);
	}

	public static void shareToQzone(Activity activity, String title, String content, String url, int imageRes,
			SnsPostListener listener) {
		share(activity, "qzone", title, content, url, listener);
	}

	public static void shareToWeixin(Activity activity, String title, String content, String url, int imageRes,
			SnsPostListener listener) {
		share(activity, "weixin", title, content, url, listener);
	}

	public static void shareToWeixinCircle(Activity activity, String title, String content, String url,
			int imageRes, SnsPostListener listener) {
		share(activity, "weixin_circle", title, content, url, listener);
	}

	public static void shareToSina(Activity activity, String title, String content, String url, int imageRes,
			SnsPostListener listener) {
		share(activity, "sina", title, content, url, listener);
	}
}
