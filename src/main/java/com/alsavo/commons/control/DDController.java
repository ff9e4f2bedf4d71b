/*
 * Starts other screens through implicit intents: account screens by custom action strings, sharing
 * through a chooser, and image viewing through ACTION_VIEW. Every launch goes through start, which
 * catches ActivityNotFoundException. If no app handles the intent, the user stays on the current
 * screen.
 */
package com.alsavo.commons.control;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 页面跳转：登录与用户中心属于账号服务，分享与看图交给系统
 */
public class DDController {
	public static final String ACTION_LOGIN = "com.alsavo.account.LOGIN";
	public static final String ACTION_USER_CENTER = "com.alsavo.account.USER_CENTER";

	public static void goToLogin(Activity activity) {
		start(activity, new Intent(ACTION_LOGIN));
	}

	public static void goToUserCenter(Activity activity) {
		start(activity, new Intent(ACTION_USER_CENTER));
	}

	public static void share(Activity activity, String title, String content, String url, String imageUrl, String from) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		// The shared text is the content, a newline, then the url.
		send.putExtra(Intent.EXTRA_TEXT, content + "\n" + url);
		if (!TextUtils.isEmpty(imageUrl)) {
			send.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl));
		}
		start(activity, Intent.createChooser(send, title));
	}

	/**
	 * position must be a valid index into pics. Only that one image is opened; the rest of the
	 * array is not passed on.
	 */
	public static void goToImagePager(Activity activity, int position, String[] pics) {
		Intent view = new Intent(Intent.ACTION_VIEW);
		view.setDataAndType(Uri.parse(pics[position]), "image/*");
		start(activity, view);
	}

	private static void start(Activity activity, Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
