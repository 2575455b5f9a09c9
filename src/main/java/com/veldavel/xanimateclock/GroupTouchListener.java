/*
 * No changes to ContentTouchListener: each touch goes to the gesture detector.
 */
package com.veldavel.xanimateclock;

class GroupTouchListener extends ContentTouchListener {
	GroupTouchListener(DownloadWidgetActivity activity) {
		super(activity);
	}
}
