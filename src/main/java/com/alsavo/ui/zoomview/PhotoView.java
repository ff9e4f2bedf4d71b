/*
 * Fit-centre ImageView that reports each finger lift, with its x and y, to an OnViewTapListener.
 */
package com.alsavo.ui.zoomview;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 看大图的 ImageView，点一下通知 OnViewTapListener
 */
public class PhotoView extends ImageView {
	private PhotoViewAttacher.OnViewTapListener listener;

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any ACTION_UP counts as a tap, including the end of a drag.
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
			listener.onViewTap(this, event.getX(), event.getY());
		}
		// Returns true for every event, so the view receives the rest of each gesture.
		return true;
	}
}
