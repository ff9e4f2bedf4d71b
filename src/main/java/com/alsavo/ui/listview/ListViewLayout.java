/*
 * Frame that holds a DDListView together with a spinner, an empty message and a failure message;
 * showState makes exactly one of these four visible. The owner supplies a DataLoadListener, which
 * the list view calls for pull-to-refresh and load-more. After each load the owner reports back
 * with showData, showEmpty or showFailure, and the last two also end the list's loading state. A
 * top banner shows while refreshing, with the last refresh time if one was set.
 */
package com.alsavo.ui.listview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表容器：加载中、数据、空、失败（点击重新加载）四种状态，下拉刷新与加载更多交给 DataLoadListener
 */
public class ListViewLayout extends FrameLayout {
	private final DDListView listView;
	private final ProgressBar progressBar;
	private final TextView emptyView;
	private final TextView failureView;
	private final TextView refreshView;
	private DataLoadListener<ListViewLayout> loadListener;
	private boolean netWorkData;
	private String refreshTime;

	public ListViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new DDListView(context, this);
		progressBar = new ProgressBar(context);
		emptyView = stateText(context, "暂无数据");
		failureView = stateText(context, "加载失败，点击重试");
		refreshView = stateText(context, "正在刷新...");
		// Tapping the failure message starts over with the spinner and a refresh.
		failureView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				firstLoad();
			}
		});
		addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(failureView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The banner is added last so it draws above the list, and showState does not change its
		// visibility.
		addView(refreshView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
		// Starts in the loading state until a load result is reported.
		showState(progressBar);
		refreshView.setVisibility(GONE);
	}

	private static TextView stateText(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	private void showState(View state) {
		progressBar.setVisibility(state == progressBar ? VISIBLE : GONE);
		emptyView.setVisibility(state == emptyView ? VISIBLE : GONE);
		failureView.setVisibility(state == failureView ? VISIBLE : GONE);
		listView.setVisibility(state == listView ? VISIBLE : GONE);
	}

	public void setListLoadCall(DataLoadListener<ListViewLayout> listener) {
		loadListener = listener;
	}

	/**
	 * Package-private entry point used by DDListView; if no listener is set, the request is
	 * dropped.
	 */
	void loadData(boolean isRefresh) {
		if (loadListener != null) {
			loadListener.onLoadData(this, isRefresh);
		}
	}

	public void setProgressBarColor(int color) {
		// Tints the indeterminate spinner; this call needs API level 21 or later.
		progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
	}

	public DDListView getListView() {
		return listView;
	}

	public void setHeaderView(View header) {
		listView.addHeaderView(header);
	}

	/** 列表最上面的头，下拉它刷新 */
	public void setRefreshHeaderView(View header) {
		// Added as non-selectable, so taps on it do not count as list item clicks.
		listView.addHeaderView(header, null, false);
	}

	/** 第一次加载：显示加载中，然后刷新 */
	public void firstLoad() {
		showState(progressBar);
		loadData(true);
	}

	/** isNetWork 为 false 表示显示的是缓存 */
	public void showData(boolean isNetWork) {
		// Sticky: once network data has been shown this stays true, while cached data alone leaves
		// it false.
		netWorkData |= isNetWork;
		showState(listView);
		// Showing cached data does not end the loading state; only a network result does.
		if (isNetWork) {
			listView.stopLoad();
		}
	}

	public void showEmpty() {
		showState(emptyView);
		listView.stopLoad();
	}

	public void showFailure() {
		showState(failureView);
		listView.stopLoad();
	}

	/** 显示过网络数据 */
	public boolean isNetWorkData() {
		return netWorkData;
	}

	public void updateRefreshTime(String time) {
		refreshTime = time;
	}

	void showRefreshing(boolean refreshing) {
		// Only an all-digit value is read as epoch milliseconds and shown as month-day
		// hour:minute; any other value keeps the banner's previous text.
		if (refreshing && !TextUtils.isEmpty(refreshTime) && TextUtils.isDigitsOnly(refreshTime)) {
			refreshView.setText("正在刷新... 上次更新 " + DateFormat.format("MM-dd HH:mm", Long.parseLong(refreshTime)));
		}
		// Hiding the banner leaves its text unchanged.
		refreshView.setVisibility(refreshing ? VISIBLE : GONE);
	}
}
