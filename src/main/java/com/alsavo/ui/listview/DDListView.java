/*
 * List that sends refresh and load-more requests to its ListViewLayout, which holds the load
 * listener. A downward drag of more than 60 dp that starts at the very top asks for a refresh, and
 * tapping the footer asks for the next page while load-more is enabled. The loading flag blocks
 * repeat footer taps until stopLoad or setPullLoadEnable clears it.
 */
package com.alsavo.ui.listview;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavo.ui.utils.DDScreenUtils;

/**
 * ListViewLayout 里的列表：在顶部下拉刷新，底部的“加载更多”加载下一页
 */
public class DDListView extends ListView {
	private final ListViewLayout layout;
	private final TextView footer;
	private ListAdapter myAdapter;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable;
	private boolean loading;
	/**
	 * Holds the Y of a touch that began at the top, or -1 when the current gesture cannot trigger
	 * a refresh.
	 */
	private float downY = -1;

	public DDListView(Context context, ListViewLayout layout) {
		super(context);
		this.layout = layout;
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, DDScreenUtils.toDip(12), 0, DDScreenUtils.toDip(12));
		footer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pullLoadEnable && !loading) {
					loading = true;
					footer.setText("加载中...");
					DDListView.this.layout.loadData(false);
				}
			}
		});
		// Passing false for isSelectable keeps the footer from acting as a selectable list row,
		// while its own click listener still works.
		addFooterView(footer, null, false);
		// The footer starts hidden until a caller enables load-more.
		setPullLoadEnable(false);
	}

	/** 上下内边距 */
	public void setPadding(int top, int bottom) {
		setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
		// Lets content scroll into the padding instead of being clipped at its edge.
		setClipToPadding(false);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// Resets the footer to idle whenever load-more is switched on or off.
		loading = false;
		footer.setText("加载更多");
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	public void showRefreshProgress() {
		layout.showRefreshing(true);
	}

	/** 加载结束 */
	void stopLoad() {
		loading = false;
		footer.setText("加载更多");
		layout.showRefreshing(false);
	}

	/** 列表已向上滚动的距离：头部按自己的高度，其余在第一可见行之前的行按第一可见行的高度估算 */
	public int getScroll() {
		View first = getChildAt(0);
		int scroll = first == null ? 0 : -first.getTop();
		for (int i = 0; first != null && i < getFirstVisiblePosition(); i++) {
			// Header rows use their own height and other rows use the first visible row's height.
			// For example, first visible position 5, one 80 px header, 100 px rows and a first row
			// top of -30 give 30+80+4*100=510.
			scroll += (i < getHeaderViewsCount() ? getAdapter().getView(i, null, this) : first).getHeight();
		}
		return scroll;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		myAdapter = adapter;
		super.setAdapter(adapter);
	}

	/** setAdapter 设置的 adapter（不含头尾） */
	public ListAdapter getMyAdapter() {
		return myAdapter;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a press at scroll 0 arms a pull; a press anywhere else disarms it.
			downY = getScroll() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// A refresh needs the list still at the top on release and a downward move of more
			// than 60 dp, i.e. more than 120 px at density 2.
			if (pullRefreshEnable && downY >= 0 && getScroll() == 0 && ev.getY() - downY > DDScreenUtils.toDip(60)) {
				layout.loadData(true);
			}
			downY = -1;
			break;
		}
		// Always passed on, so normal scrolling and clicks still work.
		return super.onTouchEvent(ev);
	}
}
