/*
 * Wraps the element type from ObjectRCB in ArrayList, so a data array parses as a list of T.
 */
package com.alsavo.http.data;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 把 data 数组解析成 ArrayList&lt;T&gt; 的回调
 */
public abstract class ArrayRCB<T> extends ObjectRCB<ArrayList<T>> {

	@Override
	protected Type dataType() {
		return TypeToken.getParameterized(ArrayList.class, super.dataType()).getType();
	}
}
