/*
 * Serializable text style, used for list titles and briefs in DDListConfig.
 */
package com.alsavo.commons.config;

import java.io.Serializable;

/**
 * 文字样式：字号（320 宽屏幕下的像素）、颜色、最多行数（0 不限）
 */
public class DDTextConfig implements Serializable {
	public int textSize;
	public String textColor;
	public int maxLines;
}
