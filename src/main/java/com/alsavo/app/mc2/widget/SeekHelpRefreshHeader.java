/*
 * Wraps an inflated layout in a frame sized as a full-width list row of fixed height, so it can be
 * added as a ListView header.
 */
package com.alsavo.app.mc2.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * 主页列表最上面的头（下拉刷新的头），高度固定
 */
public class SeekHelpRefreshHeader extends FrameLayout {

	public SeekHelpRefreshHeader(Context context, int layoutId, int height) {
		super(context);
		// Inflated with attachToRoot false, so it is added here explicitly at match-parent size.
		addView(LayoutInflater.from(context).inflate(layoutId, this, false), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
	}
}
