/*
 * Decodes an image file scaled down so its longer side is at most 1280 pixels, and writes bitmaps
 * to a file as PNG.
 */
package com.alsavo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class DDBitmapUtils {
	private static final int MAX_SIZE = 1280;

	/** 按边长不超过 MAX_SIZE 缩小读入 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Reads only the image size at first; no pixels are allocated.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// The sample size doubles until the longer side fits, e.g. 4000 px needs 4 and gives 1000;
		// a file that cannot be read leaves the size at -1, so the loop stops at 1.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static boolean saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				// PNG ignores the quality value, and the result is false if compression fails.
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				// The stream is closed even when compress throws.
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
