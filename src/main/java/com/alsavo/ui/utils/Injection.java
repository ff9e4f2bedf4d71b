/*
 * Sets each field annotated with InjectByName to the view whose R.id constant has the same name as
 * the field, searching under a root view.
 */
package com.alsavo.ui.utils;

import android.app.Activity;
import android.view.View;

import com.alsavo.ui.R;

import java.lang.reflect.Field;

/**
 * 给带 @InjectByName 的字段找 id 与字段同名的 View
 */
public class Injection {
	public static void init(Activity activity) {
		init2(activity, activity.getWindow().getDecorView());
	}

	public static void init2(Object target, View root) {
		// Only fields declared on the target's own class are scanned, not inherited ones.
		for (Field field : target.getClass().getDeclaredFields()) {
			if (field.isAnnotationPresent(InjectByName.class)) {
				try {
					field.setAccessible(true);
					// A field with no matching id throws IllegalStateException, while an id that
					// exists but is not in the layout sets the field to null.
					field.set(target, root.findViewById(R.id.class.getField(field.getName()).getInt(null)));
				} catch (Exception e) {
					throw new IllegalStateException("no view for " + field.getName(), e);
				}
			}
		}
	}
}
