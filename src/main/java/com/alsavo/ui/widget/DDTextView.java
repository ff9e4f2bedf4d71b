/*
 * TextView styled from a DDTextConfig, with unset values left at their layout defaults, plus
 * setValue for text that may be absent.
 */
package com.alsavo.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.alsavo.commons.config.DDTextConfig;
import com.alsavo.ui.utils.DDScreenUtils;

/**
 * 按配置显示样式的文字
 */
public class DDTextView extends TextView {

	public DDTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(DDTextConfig config) {
		// A null config keeps the style from the layout.
		if (config == null) {
			return;
		}
		if (config.textSize > 0) {
			// The size is scaled from a 320-wide design and set in pixels, e.g. 14 on a 1080 px
			// screen gives 47 px.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, DDScreenUtils.to320(config.textSize));
		}
		if (!TextUtils.isEmpty(config.textColor)) {
			setTextColor(Color.parseColor(config.textColor));
		}
		if (config.maxLines > 0) {
			setMaxLines(config.maxLines);
			// Text beyond maxLines ends with an ellipsis.
			setEllipsize(TextUtils.TruncateAt.END);
		}
	}

	/** hideEmpty 为 true 时，没有内容就隐藏 */
	public void setValue(String value, boolean hideEmpty) {
		setText(value);
		// Null or empty text hides the view only when hideEmpty is true.
		setVisibility(hideEmpty && TextUtils.isEmpty(value) ? GONE : VISIBLE);
	}
}
