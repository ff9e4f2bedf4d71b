/*
 * Returns a file of the given name inside a pictures folder under the app's private files
 * directory, and creates that folder only when create is true.
 */
package com.alsavo.utils;

import com.alsavo.ui.context.DDUIApplication;

import java.io.File;

public class DDStorageUtils {
	/** 图片保存的文件，create 为 true 时建好所在的目录 */
	public static File getPicSaveFile(boolean create, String name) {
		File dir = new File(DDUIApplication.getContext().getFilesDir(), "pictures");
		if (create) {
			dir.mkdirs();
		}
		return new File(dir, name);
	}
}
