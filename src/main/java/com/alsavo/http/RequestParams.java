/*
 * Collects form fields and files in insertion order. DDHttp reads both maps directly and switches
 * to multipart as soon as any file is present.
 */
package com.alsavo.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;

/**
 * 请求参数；放入文件时以 multipart 上传
 */
public class RequestParams {
	final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
	final LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		// Null values become empty strings. Putting the same key again replaces its value but
		// keeps its original position.
		params.put(key, value == null ? "" : value);
	}

	public void add(String key, String value) {
		put(key, value);
	}

	public void put(String key, File file) throws FileNotFoundException {
		// Rejects a null, missing or non-regular file up front, before any request is built.
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		files.put(key, file);
	}
}
