/*
 * Binds one list item's data to its view, which is held in the holder field that DataAdapter uses
 * as the row.
 */
package com.alsavo.ui.listview;

import android.view.View;

/**
 * 列表项：holder 是它的 View
 */
public abstract class ViewHolder {
	public View holder;

	public abstract void setData(int position, Object data);
}
