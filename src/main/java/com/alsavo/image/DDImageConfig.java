/*
 * Holds two drawable resource ids: the one shown while an image loads and the one shown when it
 * fails.
 */
package com.alsavo.image;

/**
 * 图片加载中与加载失败时显示的图
 */
public class DDImageConfig {
	public final int loadingRes;
	public final int failRes;

	public DDImageConfig(int loadingRes, int failRes) {
		this.loadingRes = loadingRes;
		this.failRes = failRes;
	}
}
