/*
 * Reads and writes cached response text by url in the SQLite table cache, with url as the primary
 * key; the table must already exist, as DDBaseActivity creates it.
 */
package com.alsavo.ui.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsavo.commons.dbbean.DDCacheBean;

/**
 * 接口缓存表 cache(url, data, savetime)
 */
public class DDCacheUtils {
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS cache (url TEXT PRIMARY KEY, data TEXT, savetime TEXT)";

	/** 没有缓存时返回 null */
	public static DDCacheBean readCache(SQLiteDatabase db, String url) {
		Cursor cursor = db.query("cache", new String[] { "data", "savetime" }, "url = ?", new String[] { url }, null, null, null);
		try {
			// Only the first row is read, and the url key allows at most one.
			return cursor.moveToFirst() ? new DDCacheBean(url, cursor.getString(0), cursor.getString(1)) : null;
		} finally {
			// Closed in finally, so the cursor is released even if reading throws.
			cursor.close();
		}
	}

	public static void saveCache(SQLiteDatabase db, DDCacheBean bean) {
		ContentValues values = new ContentValues();
		values.put("url", bean.getUrl());
		values.put("data", bean.getData());
		values.put("savetime", bean.getSavetime());
		// REPLACE overwrites any row with the same url, so saving again updates both data and
		// savetime.
		db.insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
