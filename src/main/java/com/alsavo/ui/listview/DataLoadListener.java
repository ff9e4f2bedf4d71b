package com.alsavo.ui.listview;

/**
 * ListViewLayout calls this on first load, retry, pull to refresh and load more.
 */
public interface DataLoadListener<T> {
	/** isRefresh 为 true 时从第一页重新加载，否则加载更多 */
	void onLoadData(T listView, boolean isRefresh);
}
