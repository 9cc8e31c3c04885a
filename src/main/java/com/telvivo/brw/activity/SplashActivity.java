/*
 * Shows the splash layout, then, on a background thread, waits about two seconds and opens either
 * the guide screen or the main screen. The choice depends on the "isFirstRun" preference read
 * through PreferencesUtils.getBoolean2. On the other branch, if the chat helper reports a login,
 * all groups and conversations are loaded before the wait. The splash finishes itself after either
 * branch.
 */
package com.telvivo.brw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.telvivo.brw.R;
import com.telvivo.brw.base.BaseActivity;
import com.telvivo.brw.other.huanxin.HXSDKHelper;
import com.telvivo.brw.util.PreferencesUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

public class SplashActivity extends BaseActivity {

	/**
	 * 表示睡眠时长
	 */
	private static final int sleepTime = 2000;
	private boolean hasType=false;


	@Override
	protected void onCreate(Bundle arg0) {
		// Status and navigation bars are made translucent before the content is set, so the splash
		// layout can draw behind them.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		setContentView(R.layout.activity_splash);

		super.onCreate(arg0);
	}

	@Override
	protected void onStart() {
		// The wait and the chat loading run off the UI thread so the splash stays on screen while
		// they happen.
		new Thread(new Runnable() {
			public void run() {

				if (PreferencesUtils.getBoolean2(getApplicationContext(),
						"isFirstRun")) {
					long start = System.currentTimeMillis();
					long costTime = System.currentTimeMillis() - start;
					// 等待sleepTime时长
					if (sleepTime - costTime > 0) {
						try {
							Thread.sleep(sleepTime - costTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					startActivity(new Intent(SplashActivity.this,
							GuideActivity.class));

				} else {
					// Loading happens only for a logged-in session; in both cases the wait is the
					// same fixed 2000 ms.
					if(HXSDKHelper.getInstance().isLogined()){
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
					}
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {}
					startActivity(new Intent(SplashActivity.this,
							MainActivity.class));

				}
				// Finishing after the startActivity call removes the splash from the back stack,
				// so Back from the next screen does not return here.
				SplashActivity.this.finish();
			}
		}).start();
		super.onStart();
	}
	

}
