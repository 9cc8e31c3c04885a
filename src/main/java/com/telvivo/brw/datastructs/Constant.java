/*
 * Shared constants; QHR_CACHE_PATH is built once, at class load, from the external storage
 * directory.
 */
package com.telvivo.brw.datastructs;

import android.os.Environment;

public class Constant {
	/** 日志标签 **/
	public static final String TAG = "brw";
	/** 图片缓存目录 **/
	public static final String QHR_CACHE_PATH = Environment.getExternalStorageDirectory() + "/brw/cache";
	/** 时间选择的最晚时间 **/
	public static final String END_TIME = "2099-12-31 23:59:59";
}
