/*
 * ImageView subclass that only passes layout attributes to ImageView and adds nothing of its own.
 */
package com.alsavo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 列表与内容里的图片
 */
public class DDImageView extends ImageView {

	public DDImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
