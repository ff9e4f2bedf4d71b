/*
 * Reports whether the device is online, asking the system ConnectivityManager reached through the
 * application context.
 */
package com.alsavo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alsavo.ui.context.DDUIApplication;

public class DDUtil {
	/** 是否有网络连接 */
	public static boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) DDUIApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
