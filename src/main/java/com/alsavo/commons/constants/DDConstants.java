package com.alsavo.commons.constants;

public class DDConstants {
	/** 接口地址，由 DDUIApplication 启动时从配置读取 */
	public static String API_HOST = "";
}
