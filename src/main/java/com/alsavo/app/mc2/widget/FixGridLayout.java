/*
 * Lays children out in equal cells of mCellWidth by mCellHeight, filling each row left to right
 * before moving down. The column count comes from the width minus horizontal padding and is never
 * below one. Measuring and layout both use that count, so they agree on how many rows there are.
 */
package com.alsavo.app.mc2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 按固定大小的格子一行行排列子 View
 */
public class FixGridLayout extends ViewGroup {
	/**
	 * Cell sizes start at 1, and the setters clamp them to at least 1, which keeps the division in
	 * columns from dividing by zero.
	 */
	private int mCellWidth = 1;
	private int mCellHeight = 1;

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmCellWidth(int w) {
		mCellWidth = Math.max(1, w);
		requestLayout();
	}

	public void setmCellHeight(int h) {
		mCellHeight = Math.max(1, h);
		requestLayout();
	}

	private int columns(int width) {
		return Math.max(1, (width - getPaddingLeft() - getPaddingRight()) / mCellWidth);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width limit, the grid asks for a single row holding every child; for example, 5
		// children of width 40 ask for 200.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? mCellWidth * getChildCount() : MeasureSpec.getSize(widthMeasureSpec);
		int cellWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
		int cellHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cellWidthSpec, cellHeightSpec);
		}
		// Ceiling division: 7 children in 3 columns need (7 + 2) / 3 = 3 rows.
		int rows = (getChildCount() + columns(width) - 1) / columns(width);
		// resolveSize lets the parent's height limit override the computed height.
		setMeasuredDimension(width, resolveSize(rows * mCellHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columns = columns(r - l);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i goes to column i % columns and row i / columns. With 3 columns, the fifth
			// child (i = 4) sits at column 1, row 1.
			int left = getPaddingLeft() + i % columns * mCellWidth;
			int top = getPaddingTop() + i / columns * mCellHeight;
			child.layout(left, top, left + mCellWidth, top + mCellHeight);
		}
	}
}
