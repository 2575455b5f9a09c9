/*
 * Turns a mostly horizontal fling to the right into the activity's finishWithResult.
 */
package com.veldavel.xanimateclock;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A fling to the right leaves the detail page like Back does.
 */
class DownloadGestureListener extends GestureDetector.SimpleOnGestureListener {
	final DownloadWidgetActivity activity;

	DownloadGestureListener(DownloadWidgetActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null) return false;
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// For example, dx 150 and dy 60 finishes, while dx 150 and dy 80 does not.
		if (dx > 120 && Math.abs(dx) > 2 * Math.abs(dy)) {
			activity.finishWithResult();
			return true;
		}
		return false;
	}
}
