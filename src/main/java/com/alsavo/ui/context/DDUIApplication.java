/*
 * At startup, saves the application instance for static access, initialises screen metrics, parses
 * assets/config.json with Gson into DDConfig.appConfig, and copies its apiHost into
 * DDConstants.API_HOST. A config that is missing or cannot be read stops startup with
 * IllegalStateException.
 */
package com.alsavo.ui.context;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.http.DDHttp;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.utils.DDJsonUtils;

import java.io.IOException;

/**
 * 应用入口：读取 assets/config.json 中的接口地址与应用信息
 */
public class DDUIApplication extends Application {
	private static DDUIApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DDScreenUtils.init(getResources().getDisplayMetrics());
		try {
			DDConfig.appConfig = DDJsonUtils.getGson().fromJson(new String(DDHttp.read(getAssets().open("config.json")), "UTF-8"), DDConfig.class);
		} catch (IOException e) {
			throw new IllegalStateException("assets/config.json", e);
		}
		// Relies on the config having parsed above; getContext and getView also need onCreate to
		// have run first.
		DDConstants.API_HOST = DDConfig.appConfig.apiHost;
	}

	public static Context getContext() {
		return instance;
	}

	public static View getView(int layoutId) {
		return LayoutInflater.from(instance).inflate(layoutId, null);
	}
}
