/*
 * Keeps the screen size and density set by init and converts sizes to pixels.
 */
package com.alsavo.ui.utils;

import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（像素）与换算
 */
public class DDScreenUtils {
	public static int WIDTH;
	public static int HEIGHT;
	private static float density = 1;

	public static void init(DisplayMetrics metrics) {
		WIDTH = metrics.widthPixels;
		HEIGHT = metrics.heightPixels;
		density = metrics.density;
	}

	public static int toDip(int dip) {
		// Rounds to the nearest pixel, e.g. 15 dp at density 1.5 gives 23.
		return (int) (dip * density + 0.5f);
	}

	/** 按 320 宽屏幕给出的尺寸换算到本屏幕 */
	public static int to320(int size) {
		// For example, 16 on a 1080 px wide screen gives 54; WIDTH is 0 until init runs, so the
		// result is 0 before then.
		return size * WIDTH / 320;
	}
}
