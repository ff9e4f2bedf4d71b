/*
 * Immutable record. The two-argument constructor stamps it with System.currentTimeMillis()
 * rendered as text.
 */
package com.alsavo.commons.dbbean;

/**
 * 接口缓存：地址、数据与保存时间（毫秒）
 */
public class DDCacheBean {
	private String url;
	private String data;
	private String savetime;

	public DDCacheBean(String url, String data) {
		this(url, data, String.valueOf(System.currentTimeMillis()));
	}

	public DDCacheBean(String url, String data, String savetime) {
		this.url = url;
		this.data = data;
		this.savetime = savetime;
	}

	public String getUrl() {
		return url;
	}

	public String getData() {
		return data;
	}

	public String getSavetime() {
		return savetime;
	}
}
