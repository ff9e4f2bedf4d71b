/*
 * Runs HTTP requests on a three-thread pool and posts the results back to the main looper. GET and
 * POST both go through request, which calls execute on a worker thread and decodes the bytes as
 * UTF-8. On the main thread it then hands the text to onResponse, or reports NET_ERROR if any
 * IOException occurred. execute picks the method from params: null means GET; otherwise it is a
 * POST, sent as a URL-encoded form or as multipart once files were added.
 */
package com.alsavo.http;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：在后台线程执行，回调回到主线程
 */
public class DDHttp {
	/**
	 * At most three requests run at once; further ones wait in the pool's queue.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void GET(String url, RequestCallBack<?> callBack) {
		request(url, null, callBack);
	}

	public static void POST(String url, RequestParams params, RequestCallBack<?> callBack) {
		// A null params is replaced by an empty one, so the request is still sent as a POST.
		request(url, params == null ? new RequestParams() : params, callBack);
	}

	private static void request(final String url, final RequestParams params, final RequestCallBack<?> callBack) {
		EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				// Stays null on any IOException, including non-200 responses, and a null value
				// selects the error callback.
				String response = null;
				try {
					response = new String(execute(url, params), "UTF-8");
				} catch (IOException e) {
					e.printStackTrace();
				}
				final String result = response;
				// Callbacks run on the main thread, so they may touch views directly.
				MAIN.post(new Runnable() {

					@Override
					public void run() {
						if (result == null) {
							callBack.onError(NetCode.NET_ERROR);
						} else {
							callBack.onResponse(result);
						}
					}
				});
			}
		});
	}

	/** 在当前线程请求，params 为 null 时是 GET；不是 200 时抛出 IOException */
	public static byte[] execute(String url, RequestParams params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Allows 15 s to connect and 30 s to read before an IOException.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			if (params != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				if (params.files.isEmpty()) {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					StringBuilder form = new StringBuilder();
					for (Map.Entry<String, String> e : params.params.entrySet()) {
						// Keys and values are URL-encoded in insertion order; for example, a=1
						// then b="x y" gives a=1&b=x+y.
						form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
					}
					conn.getOutputStream().write(form.toString().getBytes("UTF-8"));
				} else {
					// A new random boundary is generated for each request.
					String boundary = UUID.randomUUID().toString();
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					OutputStream out = conn.getOutputStream();
					for (Map.Entry<String, String> e : params.params.entrySet()) {
						// Text parts are written as raw UTF-8 without escaping, and all of them
						// come before the file parts.
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
					}
					for (Map.Entry<String, File> e : params.files.entrySet()) {
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + e.getValue().getName()
								+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
						InputStream in = new FileInputStream(e.getValue());
						try {
							copy(in, out);
						} finally {
							in.close();
						}
						out.write("\r\n".getBytes("UTF-8"));
					}
					// The closing boundary, with its trailing dashes, ends the body.
					out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
				}
			}
			// Any status other than 200, including other 2xx codes, throws, so callers see it as a
			// network error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			return read(conn.getInputStream());
		} finally {
			// Disconnect runs after both success and failure.
			conn.disconnect();
		}
	}

	/** 读完整个流 */
	public static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// Copies until read returns 0 or -1.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
	}
}
