/*
 * Item root layout whose left and right padding and background colour come from a DDListConfig,
 * with sizes scaled from a 320-wide design.
 */
package com.alsavo.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alsavo.commons.config.DDListConfig;
import com.alsavo.ui.utils.DDScreenUtils;

/**
 * 列表项的根布局，内边距与背景来自列表配置
 */
public class DDItemLayout extends LinearLayout {

	public DDItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(DDListConfig config) {
		// Top and bottom padding from the layout are kept; for example, 10 on a 720 px screen
		// becomes 22.
		setPadding(DDScreenUtils.to320(config.itemPaddingLeft), getPaddingTop(), DDScreenUtils.to320(config.itemPaddingRight), getPaddingBottom());
		if (!TextUtils.isEmpty(config.itemBackground)) {
			// parseColor throws IllegalArgumentException for text it cannot read, such as a value
			// that is neither #RRGGBB nor a known colour name.
			setBackgroundColor(Color.parseColor(config.itemBackground));
		}
	}
}
