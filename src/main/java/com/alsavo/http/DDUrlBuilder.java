/*
 * Builds a URL by appending raw parts to a host, then query pairs whose values are UTF-8
 * form-encoded.
 */
package com.alsavo.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DDUrlBuilder {
	private StringBuilder url;

	public DDUrlBuilder(String host) {
		url = new StringBuilder(host);
	}

	/** 原样追加 */
	public DDUrlBuilder add(String part) {
		url.append(part);
		return this;
	}

	/** 追加一个查询参数 */
	public DDUrlBuilder add(String key, String value) {
		// Adds ? before the first pair and & before later ones, unless the URL already ends with
		// either character; host/a with x=1 and y=2 gives host/a?x=1&y=2.
		char last = url.charAt(url.length() - 1);
		if (last != '?' && last != '&') {
			url.append(url.indexOf("?") < 0 ? '?' : '&');
		}
		try {
			// A null value becomes empty, and only the value is encoded, not the key.
			url.append(key).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	public DDUrlBuilder add(String key, int value) {
		return add(key, String.valueOf(value));
	}

	@Override
	public String toString() {
		return url.toString();
	}
}
