/*
 * Loads images by url. A memory cache is checked first; otherwise a two-thread pool downloads and
 * decodes the bytes and posts the result back to the main thread. loadImage ties each ImageView to
 * the last url requested for it, so late results for an older url are dropped. Downloads started
 * with a tag stay in TAGS until they finish or cancel(tag) cancels them. A cache hit calls back at
 * once on the caller's thread.
 */
package com.alsavo.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.alsavo.http.DDHttp;
import com.alsavo.http.NetCode;
import com.android.volley.DownloadCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 图片加载：后台下载解码，主线程显示；同一个 ImageView 只显示最后请求的地址
 */
public class DDImageLoader {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	/**
	 * Holds up to 64 bitmaps, because LruCache counts each entry as 1 unless sizeOf is overridden.
	 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(64);
	/**
	 * Holds the last url asked for each view; weak keys let a discarded view drop out without
	 * being removed by hand.
	 */
	private static final Map<ImageView, String> REQUESTS = new WeakHashMap<ImageView, String>();
	/**
	 * Holds pending downloads per tag; every access is inside synchronized (TAGS) because both
	 * callers and the posted completion change it.
	 */
	private static final Map<String, List<Future<?>>> TAGS = new HashMap<String, List<Future<?>>>();

	public static void loadImage(String url, ImageView view, DDImageConfig config, String tag) {
		loadImage(url, 0, 0, view, config, null, tag);
	}

	public static void loadImage(String url, ImageView view, DDFirstFadeInDisplay display) {
		loadImage(url, 0, 0, view, null, display, null);
	}

	/** width、height 是显示尺寸，地址里已带上时可为 0 */
	public static void loadImage(final String url, int width, int height, final ImageView view, final DDImageConfig config, final DDFirstFadeInDisplay display, String tag) {
		// Recorded before anything else, so a result for a url requested earlier no longer matches
		// and is ignored.
		REQUESTS.put(view, url);
		if (config != null) {
			view.setImageResource(config.loadingRes);
		} else {
			view.setImageDrawable(null);
		}
		// An empty url leaves the placeholder, or no image, and starts no download.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		loadBitmap(url, tag, new DownloadCallBack<Bitmap>() {

			@Override
			public void progress(int progress) {
			}

			@Override
			public void getData(Bitmap bitmap) {
				// Another url has been requested for this view since, and showing this bitmap
				// would overwrite the newer one.
				if (!url.equals(REQUESTS.get(view))) {
					return;
				}
				if (bitmap == null) {
					onError(NetCode.DATA_ERROR);
				} else if (display != null) {
					display.display(url, view, bitmap);
				} else {
					view.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onError(NetCode netCode) {
				// The failure image replaces the placeholder only if this url is still the view's
				// current one.
				if (config != null && url.equals(REQUESTS.get(view))) {
					view.setImageResource(config.failRes);
				}
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/** 下载并解码图片；tag 不为空时可用 cancel(tag) 取消 */
	public static void loadBitmap(final String url, final String tag, final DownloadCallBack<Bitmap> callBack) {
		// A cache hit calls back at once, with no task and no tag entry.
		Bitmap cached = CACHE.get(url);
		if (cached != null) {
			callBack.getData(cached);
			return;
		}
		// A one-slot array lets the task refer to its own Future, which exists only after submit
		// returns.
		final Future<?>[] self = new Future<?>[1];
		Runnable task = new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					byte[] data = DDHttp.execute(url, null);
					// A failed download or bytes that cannot be decoded leave bitmap null, which
					// is reported below as NET_ERROR.
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				MAIN.post(new Runnable() {

					@Override
					public void run() {
						// Finished tasks leave their tag's list, so cancel(tag) sees only pending
						// ones.
						if (tag != null) {
							synchronized (TAGS) {
								List<Future<?>> futures = TAGS.get(tag);
								if (futures != null) {
									futures.remove(self[0]);
								}
							}
						}
						// cancel(false) does not interrupt a running download, so its result is
						// discarded here and onCancel is called; a task cancelled before it starts
						// never runs and makes no callback.
						if (self[0] != null && self[0].isCancelled()) {
							callBack.onCancel();
						} else if (result == null) {
							callBack.onError(NetCode.NET_ERROR);
						} else {
							// Only successful results are cached, keyed by url.
							CACHE.put(url, result);
							callBack.getData(result);
						}
					}
				});
			}
		};
		// Submitting inside the lock means the posted completion, which also locks TAGS, sees
		// self[0] already set.
		synchronized (TAGS) {
			self[0] = EXECUTOR.submit(task);
			if (tag != null) {
				List<Future<?>> futures = TAGS.get(tag);
				if (futures == null) {
					futures = new ArrayList<Future<?>>();
					TAGS.put(tag, futures);
				}
				futures.add(self[0]);
			}
		}
	}

	public static void cancel(String tag) {
		synchronized (TAGS) {
			List<Future<?>> futures = TAGS.remove(tag);
			if (futures != null) {
				for (Future<?> future : futures) {
					// Passing false lets a running download finish; its completion then reports
					// onCancel.
					future.cancel(false);
				}
			}
		}
	}
}
