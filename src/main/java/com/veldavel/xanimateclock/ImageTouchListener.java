/*
 * Same as ContentTouchListener: touches feed the page's gesture detector.
 */
package com.veldavel.xanimateclock;

class ImageTouchListener extends ContentTouchListener {
	ImageTouchListener(DownloadWidgetActivity activity) {
		super(activity);
	}
}
