/*
 * An image reference that builds sized request URLs by appending w and h query parameters to its
 * url.
 */
package com.alsavo.commons.bean;

import java.io.Serializable;

/**
 * 图片：url 是图片地址，width、height 是原图尺寸（未知时为 0）
 */
public class DDImage implements Serializable {
	public String url = "";
	public int width;
	public int height;

	public String getImageUrl(int size) {
		return getImageUrl(size, size);
	}

	/** 按显示尺寸请求图片，地址为空时返回空串 */
	public String getImageUrl(int width, int height) {
		if (url == null || url.isEmpty()) {
			return "";
		}
		// The separator depends on whether a query already exists: a url ending in pic.jpg gets
		// ?w=60&h=60, while one that already contains ?v=1 gets &w=60&h=60.
		return url + (url.contains("?") ? "&" : "?") + "w=" + width + "&h=" + height;
	}

	@Override
	public String toString() {
		return url == null ? "" : url;
	}
}
