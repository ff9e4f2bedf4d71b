/*
 * Abstract hooks that a download reports through: progress, the finished data, a NetCode error, or
 * cancellation.
 */
package com.android.volley;

import com.alsavo.http.NetCode;

/**
 * 下载回调，在主线程调用
 */
public abstract class DownloadCallBack<T> {
	public abstract void progress(int progress);

	public abstract void getData(T t);

	public abstract void onError(NetCode netCode);

	public abstract void onCancel();
}
