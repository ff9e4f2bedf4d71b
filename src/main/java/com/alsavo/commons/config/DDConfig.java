/*
 * Shared settings are held in the single static appConfig instance. appInfo starts non-null, so
 * its fields can be read before anything is loaded.
 */
package com.alsavo.commons.config;

/**
 * 应用配置，由 DDUIApplication 启动时从 assets/config.json 读取
 */
public class DDConfig {
	public static DDConfig appConfig = new DDConfig();

	public String apiHost;
	public AppInfo appInfo = new AppInfo();

	public static class AppInfo {
		public int id;
		public String shareUrl;
	}
}
