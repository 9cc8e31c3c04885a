/*
 * Stand-in for the Umeng share SDK (not the real one): the handler of a platform sign-in's result.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public interface UMSsoHandler {
	void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
