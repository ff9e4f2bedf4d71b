/*
 * Serializable list style settings: margins, paddings, background, text styles for title and
 * brief, and an optional column bar.
 */
package com.alsavo.commons.config;

import java.io.Serializable;

/**
 * 列表样式配置，尺寸按 320 宽的屏幕给出
 */
public class DDListConfig implements Serializable {
	public int style;
	public int itemMarginLeft;
	public int itemMarginRight;
	public int itemPaddingLeft;
	public int itemPaddingRight;
	/** 列表项背景色，如 #FFFFFF */
	public String itemBackground;
	public DDTextConfig title;
	public DDTextConfig brief;
	/** 分类栏，没有时为 null */
	public Column column;

	public static class Column implements Serializable {
		public int height;
	}
}
