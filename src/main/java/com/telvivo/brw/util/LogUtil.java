/*
 * Thin wrappers around android.util.Log that write each message at the chosen level under the
 * single tag Constant.TAG, so callers pass only the text.
 */
package com.telvivo.brw.util;

import android.util.Log;

import com.telvivo.brw.datastructs.Constant;

/**
 * 输出日志工具类
 */

public class LogUtil {
	private static final String TAG = Constant.TAG;

	public static void LogD(String info) {
		Log.d(TAG, info);
	}

	public static void LogE(String info) {
		Log.e(TAG, info);
	}

	public static void LogI(String info) {
		Log.i(TAG, info);
	}

	public static void LogW(String info) {
		Log.w(TAG, info);
	}

	public static void LogV(String info) {
		Log.v(TAG, info);
	}

	public static void LogWTF(String info ){
		Log.wtf(TAG,info);
	}
}
