/*
 * Splits a JSON response into code, msg and data; getInt throws if code is absent, and a missing
 * msg becomes an empty string.
 */
package com.alsavo.http.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口返回 {code, msg, data}；data 保留为 JSON 文本
 */
public class ResultBean {
	public int code;
	public String msg;
	public String data;

	public ResultBean(String response) throws JSONException {
		JSONObject obj = new JSONObject(response);
		code = obj.getInt("code");
		msg = obj.optString("msg");
		Object value = obj.opt("data");
		// A missing or JSON null data becomes an empty string, and an object or array becomes its
		// JSON text, e.g. {"a":1}.
		data = value == null || value == JSONObject.NULL ? "" : value.toString();
	}
}
