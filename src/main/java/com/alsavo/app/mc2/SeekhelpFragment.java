/*
 * Reads the seekhelp theme colour from app resources so that other screens, such as list progress
 * bars, can use it.
 */
package com.alsavo.app.mc2;

import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUIApplication;

public class SeekhelpFragment {
	/** 互助的主题色 */
	public static int getThemeColor() {
		return DDUIApplication.getContext().getResources().getColor(R.color.seekhelp2_theme);
	}
}
