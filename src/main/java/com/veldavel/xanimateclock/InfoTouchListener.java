/*
 * Unchanged ContentTouchListener: touches go to the page's gesture detector.
 */
package com.veldavel.xanimateclock;

class InfoTouchListener extends ContentTouchListener {
	InfoTouchListener(DownloadWidgetActivity activity) {
		super(activity);
	}
}
