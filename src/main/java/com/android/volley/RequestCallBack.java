/*
 * Turns a raw response string into a ResultBean and passes it to onSuccess, onFail or onError, and
 * subclasses override only the hooks they need.
 */
package com.android.volley;

import com.alsavo.http.NetCode;
import com.alsavo.http.data.ResultBean;

/**
 * 请求回调，在主线程调用
 */
public abstract class RequestCallBack<T> {
	public String resultData;

	public void onResponse(String response) {
		// The try also wraps onSuccess and onFail, so an exception thrown inside either hook also
		// ends in onError(DATA_ERROR).
		try {
			ResultBean bean = new ResultBean(response);
			if (bean.code == NetCode.RESULT_OK.code) {
				resultData = bean.data;
				onSuccess(bean.code, bean.msg, resultData);
			} else {
				onFail(bean.code, bean.msg);
			}
		} catch (Exception e) {
			onError(NetCode.DATA_ERROR);
		}
	}

	protected void onSuccess(int code, String msg, String data) {
	}

	protected void onFail(int code, String msg) {
	}

	public void onError(NetCode netCode) {
	}
}
