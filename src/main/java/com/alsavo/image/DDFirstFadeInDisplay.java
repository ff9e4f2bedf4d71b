/*
 * Sets a bitmap on an ImageView and fades it in over 300 ms only the first time this instance
 * shows a given url; later displays of that url appear at once.
 */
package com.alsavo.image;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 显示图片，每个地址第一次显示时淡入
 */
public class DDFirstFadeInDisplay {
	private static final DDFirstFadeInDisplay DEFAULT = new DDFirstFadeInDisplay();
	/**
	 * Synchronized so that add is atomic across threads; entries are never removed, so each url
	 * fades in once per instance.
	 */
	private final Set<String> shown = Collections.synchronizedSet(new HashSet<String>());

	public static DDFirstFadeInDisplay getDefaultListener() {
		return DEFAULT;
	}

	public void display(String url, ImageView view, Bitmap bitmap) {
		view.setImageBitmap(bitmap);
		if (shown.add(url)) {
			AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
			fadeIn.setDuration(300);
			view.startAnimation(fadeIn);
		}
	}
}
