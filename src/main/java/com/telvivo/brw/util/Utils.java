/*
 * Static helpers with forgiving conversions: the number parsers return 0 and str2Date returns null
 * instead of throwing. All the date helpers go through DateToStr in Locale.CHINA. The class also
 * checks phone and ID numbers, network state and the app version, and converts dp and seconds for
 * display.
 */
package com.telvivo.brw.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.WindowManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具:校验,数字与时间的转换,屏幕
 */
public class Utils {

	public static boolean isEmpty(String str) {
		// Blank text and the exact text "null" count as empty, but "NULL" does not, because the
		// last check is case-sensitive.
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}

	/**
	 * null返回""
	 */
	public static String isString(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 转换失败返回0
	 */
	public static Integer isInteger(Object value) {
		try {
			// A null value becomes the text "null" through String.valueOf, so it also yields 0.
			return Integer.valueOf(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static long isLong(String value) {
		try {
			// Catching Exception also covers null input, which fails at trim before any parsing.
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static float isFloat(String value) {
		try {
			return Float.parseFloat(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static double isDouble(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 手机号:1开头的11位数字
	 */
	public static boolean isMobileNO(String mobile) {
		// Needs exactly 11 digits with 3 to 9 as the second digit, so a number starting with 12
		// fails.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 身份证号:15位数字,或17位数字加校验位
	 */
	public static boolean doAuthentication(String idCard) {
		if (idCard == null) {
			return false;
		}
		// A 15-digit number passes on its format alone, with no check digit tested.
		if (idCard.matches("^\\d{15}$")) {
			return true;
		}
		if (!idCard.matches("^\\d{17}[\\dXx]$")) {
			return false;
		}
		// Each of the first 17 digits is multiplied by its weight, and the sum modulo 11 indexes
		// the check-character string. A remainder of 2, for example, expects 'X', and a lower-case
		// x is accepted too.
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idCard.charAt(i) - '0') * weights[i];
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the info is null, which counts as offline.
		return info != null && info.isConnected();
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * dp转为像素
	 */
	public static float getCommonDission(Context context, int dp) {
		// For example, 10 dp on a screen of density 2.0 returns 20.0 pixels.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	public static void setBackackgroundAlpha(Activity activity, float alpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// An alpha of 1.0 is fully opaque, and lower values make the whole window translucent.
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}

	public static String DateToStr(Date date, String pattern) {
		// A new formatter is made on each call, because SimpleDateFormat keeps mutable state and
		// is not safe to share between threads.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 解析失败返回null
	 */
	public static Date str2Date(String str, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 秒转为日期字符串
	 */
	public static String Sec2Date(String seconds, String pattern) {
		// Text that is not a number becomes 0 seconds, which formats as the start of the epoch in
		// the device time zone.
		return DateToStr(new Date(isLong(seconds) * 1000), pattern);
	}

	public static String getFullDate(long seconds) {
		return DateToStr(new Date(seconds * 1000), "yyyy-MM-dd HH:mm:ss");
	}

	public static String getReleaseDate(Date date) {
		return DateToStr(date, "yyyy-MM-dd HH:mm");
	}

	public static String getCurrentDate2() {
		return DateToStr(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 秒数转为"时:分:秒",已过期为"00:00:00"
	 */
	public static String secToTime(int seconds) {
		if (seconds <= 0) {
			return "00:00:00";
		}
		// Hours are not wrapped: 3725 gives "01:02:05" and 360000 gives "100:00:00".
		return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
