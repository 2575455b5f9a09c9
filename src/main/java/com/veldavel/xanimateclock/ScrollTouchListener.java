/*
 * Plain ContentTouchListener: every touch goes to the gesture detector.
 */
package com.veldavel.xanimateclock;

class ScrollTouchListener extends ContentTouchListener {
	ScrollTouchListener(DownloadWidgetActivity activity) {
		super(activity);
	}
}
