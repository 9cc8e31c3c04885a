/*
 * Thin wrappers over the app's default SharedPreferences. Each write uses commit, which saves at
 * once on the calling thread, so a value can be read back as soon as put returns.
 */
package com.telvivo.brw.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 本地偏好设置,与GuideActivity共用默认的SharedPreferences
 */
public class PreferencesUtils {

	/**
	 * 没有保存过时返回""
	 */
	public static String getString(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * An unset key reads as false here, as true in getBoolean2, and as the caller's default in the
	 * three-argument form.
	 */
	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	/**
	 * 没有保存过时返回true(首次运行)
	 */
	public static boolean getBoolean2(Context context, String key) {
		return getBoolean(context, key, true);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}
}
