/*
 * Adds nothing to ContentTouchListener: touches go to the page's gesture detector.
 */
package com.veldavel.xanimateclock;

class DescTouchListener extends ContentTouchListener {
	DescTouchListener(DownloadWidgetActivity activity) {
		super(activity);
	}
}
