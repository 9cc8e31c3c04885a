/*
 * Stand-in for the Umeng share SDK (not the real one): the screen WeChat returns a share's result
 * to. No share reaches WeChat, so there is never a result: it closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
