/*
 * Measures and empties cache folders with two recursive walks. getFolderSize adds up file lengths
 * under a path, and getFormatSize turns that byte count into text. cleanApplicationData deletes
 * the contents of the app cache directory and of any extra paths.
 */
package com.telvivo.brw.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小的计算与清除
 */
public class DataCleanManager {

	public static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		for (File child : file.listFiles()) {
			size += getFolderSize(child);
		}
		return size;
	}

	public static String getFormatSize(double size) {
		String[] units = { "B", "KB", "MB", "GB" };
		int unit = 0;
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		// For example, 1536 becomes 1.5 after one division and prints as "1.50KB"; sizes beyond
		// 1024 GB stay in GB.
		return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
	}

	/**
	 * 清除应用缓存目录和给定的目录
	 */
	public static void cleanApplicationData(Context context, String... filepaths) {
		deleteFiles(context.getCacheDir());
		for (String path : filepaths) {
			deleteFiles(new File(path));
		}
	}

	private static void deleteFiles(File dir) {
		// A plain file given as a path is left alone. Each child is emptied before its own delete
		// so that subfolders can be removed, while the top directory itself is kept.
		if (dir != null && dir.isDirectory()) {
			for (File child : dir.listFiles()) {
				deleteFiles(child);
				child.delete();
			}
		}
	}
}
