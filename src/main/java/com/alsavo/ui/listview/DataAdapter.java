/*
 * Adapter over a growing list of items, each drawn by a ViewHolder from the delegate. A new row
 * creates a holder and stores it as its view's tag, and a recycled row reuses that tag, so the
 * holder's view must be the row itself.
 */
package com.alsavo.ui.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表数据，每一项由 ViewHolderDelegate 给出的 ViewHolder 显示
 */
public class DataAdapter extends BaseAdapter {
	private final ViewHolderDelegate delegate;
	private final List<Object> data = new ArrayList<Object>();

	public DataAdapter(ViewHolderDelegate delegate) {
		this.delegate = delegate;
	}

	public void appendData(List<?> list) {
		if (list != null) {
			data.addAll(list);
		}
		// Notifies even when list is null, so a load with no items still redraws the list.
		notifyDataSetChanged();
	}

	public void clearData() {
		data.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when the data is cleared and reloaded.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = delegate.getItemView();
			convertView = holder.holder;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Binds on every call, fresh or recycled, so setData must reset all of an item's view
		// state.
		holder.setData(position, getItem(position));
		return convertView;
	}
}
