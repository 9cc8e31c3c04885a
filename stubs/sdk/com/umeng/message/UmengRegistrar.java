/*
 * Stand-in for the Umeng push SDK (not the real one): the device's registration id, handed out
 * when push is first enabled ("" before that).
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
	static String registrationId;

	public static String getRegistrationId(Context context) {
		return registrationId == null ? "" : registrationId;
	}
}
