/*
 * Blurs a bitmap by averaging each pixel with its neighbours along every row and then every
 * column, three times over, which comes close to a Gaussian blur. doBlur reads all pixels into one
 * array, blurLine rewrites that array in place for one direction at a time, and the array is
 * written back to the bitmap at the end.
 */
package com.telvivo.brw.widget.morepopwindow;

import android.graphics.Bitmap;

/**
 * 图片模糊:横竖两遍均值模糊,重复三遍近似高斯模糊
 */
public class FastBlur {

	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		// The input is used only when the caller allows it and it is mutable; otherwise an
		// ARGB_8888 copy is made, so the bitmap returned may or may not be the one passed in.
		Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
				: sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 3; pass++) {
			// Rows: each line is w pixels long, neighbours sit 1 apart, and row l starts at index
			// l*w.
			blurLine(pix, w, h, 1, w, radius);
			// Columns: each line is h pixels long, neighbours sit w apart, and column l starts at
			// index l.
			blurLine(pix, h, w, w, 1, radius);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** 对lines条线各做一遍均值模糊,线上相邻像素相距step,线与线相距stride **/
	private static void blurLine(int[] pix, int length, int lines, int step, int stride, int radius) {
		// Each line is copied out first, so every average reads the values from before this pass
		// and not ones already rewritten.
		int[] line = new int[length];
		for (int l = 0; l < lines; l++) {
			int base = l * stride;
			for (int i = 0; i < length; i++) {
				line[i] = pix[base + i * step];
			}
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at both ends, so n is smaller there: with radius 2 at i=0
				// only indices 0 to 2 count and n is 3.
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
					int c = line[k];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				pix[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}
}
