/*
 * Horizontal bar with a 48 dp slot on the left for the back view, a centred single-line title in
 * the middle, and menu views on the right. Clicking the back view finishes the owning activity,
 * and each menu click calls the activity's onMenuClick with the id given to addMenu.
 */
package com.alsavo.ui.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.ui.activity.DDBaseActivity;
import com.alsavo.ui.utils.DDScreenUtils;

/**
 * 页面顶部的导航栏：左侧返回，中间标题，右侧菜单
 */
public class DDActionBar extends LinearLayout {
	private final DDBaseActivity activity;
	private final LinearLayout actionLayout;
	private final TextView title;
	private final LinearLayout menuLayout;

	public DDActionBar(DDBaseActivity activity) {
		super(activity);
		this.activity = activity;
		setGravity(Gravity.CENTER_VERTICAL);
		actionLayout = new LinearLayout(activity);
		title = new TextView(activity);
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		title.setSingleLine();
		menuLayout = new LinearLayout(activity);
		addView(actionLayout, new LayoutParams(DDScreenUtils.toDip(48), LayoutParams.MATCH_PARENT));
		// A width of 0 with weight 1 gives the title all the width left over by the two side
		// slots.
		addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(menuLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	/** 左侧的返回按钮，点击关闭页面 */
	public View setActionView(View view) {
		// Replaces any earlier back view, so there is only one at a time.
		actionLayout.removeAllViews();
		actionLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any view set here closes the page, whatever it shows.
				activity.finish();
			}
		});
		return view;
	}

	/** 右侧菜单，点击调用页面的 onMenuClick(id, view) */
	public void addMenu(final int id, View view) {
		// Each menu is 48 dp wide, and menus appear in the order they were added.
		menuLayout.addView(view, new LayoutParams(DDScreenUtils.toDip(48), LayoutParams.MATCH_PARENT));
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// onMenuClick receives the id passed to addMenu, not the view's own id.
				activity.onMenuClick(id, v);
			}
		});
	}
}
