/*
 * Holds one homepage page's counters and background together with its entries, which accumulate
 * through addList.
 */
package com.alsavo.app.mc2.bean;

import com.alsavo.commons.bean.DDImage;

import java.util.ArrayList;

/**
 * 主页一页的数据
 */
public class PageInfoBean {
	public String relateNum;
	public String count;
	public DDImage background;
	/**
	 * getList returns this same list, so callers' changes affect it directly. addList only appends
	 * to it and never replaces it.
	 */
	private ArrayList<PageListDetailBean> list = new ArrayList<PageListDetailBean>();

	public void addList(ArrayList<PageListDetailBean> items) {
		list.addAll(items);
	}

	public ArrayList<PageListDetailBean> getList() {
		return list;
	}
}
