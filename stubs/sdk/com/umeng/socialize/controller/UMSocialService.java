/*
 * Stand-in for the Umeng share SDK (not the real one): it reaches no platform, so a share sends
 * nothing and tells the listener so.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMSocialService {
	/** the code a listener gets: nothing was sent */
	public static final int NOT_SENT = -1;

	public interface SnsPostListener {
		void onStart();

		void onComplete(String platform, int code, String title, String content, String url);
	}

	public static class Config {
		/** no platform sign-in is ever started, so there is no handler for any request code */
		public UMSsoHandler getSsoHandler(int requestCode) {
			return null;
		}
	}

	private final Config config = new Config();

	public Config getConfig() {
		return config;
	}

	public void postShare(Activity activity, String platform, String title, String content, String url,
			SnsPostListener listener) {
		// Both callbacks run at once on the caller's thread; the real SDK completes later, after
		// posting.
		listener.onStart();
		Log.i("UMSocialService", platform + " not sent: " + title + " | " + content + " | " + url);
		listener.onComplete(platform, NOT_SENT, title, content, url);
	}
}
