/*
 * Serializable list row holding a title, brief text and index picture.
 */
package com.alsavo.commons.bean;

import java.io.Serializable;

/**
 * 列表项数据
 */
public class DDListItemBean implements Serializable {
	public String title;
	public String brief;
	public DDImage indexPic;
}
