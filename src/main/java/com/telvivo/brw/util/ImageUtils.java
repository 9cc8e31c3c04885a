/*
 * Shows images through the shared Universal Image Loader, which MyApplication initialises, and
 * prepares local photos for upload. The display methods differ only in the placeholder drawable
 * and corner radius they pass to options. getSmallBitmap downsamples a file, and the result can be
 * turned into Base64 text or written as a JPEG under the cache path.
 */
package com.telvivo.brw.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.telvivo.brw.R;
import com.telvivo.brw.datastructs.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的显示(Universal Image Loader),压缩与编码
 */
public class ImageUtils {

	private static DisplayImageOptions options(int defImg, int round) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showImageOnLoading(defImg).showImageForEmptyUri(defImg)
				.showImageOnFail(defImg).cacheInMemory(true).cacheOnDisk(true);
		// A radius of 0 keeps the default square display; the small header variant passes 90 for
		// rounded corners.
		if (round > 0) {
			builder.displayer(new RoundedBitmapDisplayer(round));
		}
		return builder.build();
	}

	public static void displayImage(String url, ImageView view) {
		// Uses the loader's default options, so no placeholder or caching is set by this call.
		ImageLoader.getInstance().displayImage(url, view);
	}

	public static void displayImageUseDefOptions(String url, ImageView view) {
		ImageLoader.getInstance().displayImage(url, view, options(R.drawable.img_def, 0));
	}

	public static void displayImageUseHeaderOptions(String url, ImageView view) {
		ImageLoader.getInstance().displayImage(url, view, options(R.drawable.header_def, 0));
	}

	public static void displayImageUseHeaderSmallOptions(String url, ImageView view) {
		ImageLoader.getInstance().displayImage(url, view, options(R.drawable.header_def, 90));
	}

	public static void displayDefImageUseHeaderSmallOptions(String url, ImageView view) {
		displayImageUseHeaderSmallOptions(url, view);
	}

	/**
	 * 按目标宽高缩小采样读取图片
	 */
	public static Bitmap getSmallBitmap(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions, so the full image is not loaded into memory
		// yet.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Keeps doubling sample until one more halving would bring both sides below the target.
		// Fitting 4000x3000 into 800x600 stops at sample 4, giving about 1000x750.
		while (opts.outWidth / (sample * 2) >= width || opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inSampleSize = sample;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static String bitmapToBase64String(String path, int width, int height) {
		return bitmapToBase64String2(getSmallBitmap(path, width, height));
	}

	public static String bitmapToBase64String2(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encodes as JPEG at quality 80; NO_WRAP keeps the Base64 text on one line.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 保存到缓存目录,返回文件路径
	 */
	public static String bitmapToFile(Bitmap bitmap) throws IOException {
		File dir = new File(Constant.QHR_CACHE_PATH);
		// mkdirs creates the whole cache path if it is missing and does nothing when it already
		// exists.
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		return file.getPath();
	}
}
