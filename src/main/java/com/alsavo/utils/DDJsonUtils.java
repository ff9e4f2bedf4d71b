/*
 * Holds one shared Gson instance and two lenient readers: parseBean maps JSON to a class and
 * parseJsonBykey reads one top-level value, and both turn empty or malformed input into a fallback
 * instead of throwing.
 */
package com.alsavo.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONObject;

public class DDJsonUtils {
	private static final Gson GSON = new Gson();

	public static Gson getGson() {
		return GSON;
	}

	/** 解析失败或为空时返回 null */
	public static <T> T parseBean(String json, Class<T> clazz) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return GSON.fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 取出 key 的值的文本，没有时返回 "" */
	public static String parseJsonBykey(String json, String key) {
		try {
			Object value = new JSONObject(json).opt(key);
			// A missing key and JSON null both give empty text; any other value comes back through
			// its toString.
			return value == null || value == JSONObject.NULL ? "" : value.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
