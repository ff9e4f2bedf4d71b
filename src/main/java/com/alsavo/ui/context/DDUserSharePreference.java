/*
 * Reads the logged-in user and token from the private preferences file "dd_user"; the user is
 * stored as JSON and parsed again on every getUser call.
 */
package com.alsavo.ui.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alsavo.commons.bean.DDUserBean;
import com.alsavo.utils.DDJsonUtils;

/**
 * 登录用户：账号服务登录后把用户（JSON）与 token 存在 SharedPreferences "dd_user" 里
 */
public class DDUserSharePreference {
	public static final String NAME = "dd_user";
	public static final String KEY_USER = "user";
	public static final String KEY_TOKEN = "token";
	private static final DDUserSharePreference SP = new DDUserSharePreference();

	public static DDUserSharePreference getSp() {
		return SP;
	}

	/**
	 * Fetched each time from the application context, so DDUIApplication must have started first.
	 */
	private SharedPreferences prefs() {
		return DDUIApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public boolean isLogin() {
		// Counts as logged in only when the token is non-empty and getUser also returns a user.
		return !TextUtils.isEmpty(getToken()) && getUser() != null;
	}

	public DDUserBean getUser() {
		return DDJsonUtils.parseBean(prefs().getString(KEY_USER, null), DDUserBean.class);
	}

	public String getToken() {
		return prefs().getString(KEY_TOKEN, null);
	}
}
