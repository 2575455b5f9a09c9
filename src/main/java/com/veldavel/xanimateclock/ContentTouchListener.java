package com.veldavel.xanimateclock;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands touches on a part of the detail page to the page's gesture detector, so a fling over any
 * part of it is seen.
 */
class ContentTouchListener implements View.OnTouchListener {
	final DownloadWidgetActivity activity;

	ContentTouchListener(DownloadWidgetActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return activity.gestureDetector.onTouchEvent(event);
	}
}
