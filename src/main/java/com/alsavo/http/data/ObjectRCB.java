/*
 * Turns a response's data text into T with Gson and passes it to onSuccess(T), while keeping the
 * whole response text for getData(); if parsing throws, onError gets DATA_ERROR instead.
 */
package com.alsavo.http.data;

import com.alsavo.http.NetCode;
import com.alsavo.utils.DDJsonUtils;
import com.android.volley.RequestCallBack;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 把 data 解析成 T 的回调；getData() 是整个返回文本
 */
public abstract class ObjectRCB<T> extends RequestCallBack<T> {
	private String response;

	@Override
	public void onResponse(String response) {
		this.response = response;
		super.onResponse(response);
	}

	@Override
	protected void onSuccess(int code, String msg, String data) {
		T t;
		try {
			t = DDJsonUtils.getGson().fromJson(data, dataType());
		} catch (Exception e) {
			onError(NetCode.DATA_ERROR);
			return;
		}
		onSuccess(t);
	}

	protected Type dataType() {
		// T is read from the subclass's generic superclass, so the callback must be a
		// parameterized subclass; for example, new ObjectRCB<List<String>>(){} yields
		// List<String>.
		return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	protected void onSuccess(T t) {
	}

	public String getData() {
		return response;
	}
}
