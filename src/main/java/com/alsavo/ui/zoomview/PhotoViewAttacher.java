/*
 * Holds only the callback type that PhotoView uses to report a tap and its coordinates.
 */
package com.alsavo.ui.zoomview;

import android.view.View;

public class PhotoViewAttacher {
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}
}
