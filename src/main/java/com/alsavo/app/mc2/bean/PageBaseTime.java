/*
 * Holds a day as year, month and day strings. isEmpty is true only when all three are null or
 * empty.
 */
package com.alsavo.app.mc2.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class PageBaseTime implements Serializable {
	public String year;
	public String month;
	public String day;

	public boolean isEmpty() {
		return TextUtils.isEmpty(year) && TextUtils.isEmpty(month) && TextUtils.isEmpty(day);
	}
}
