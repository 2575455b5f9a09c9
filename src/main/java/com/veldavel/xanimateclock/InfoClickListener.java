/*
 * Behaves exactly as TitleClickListener, bound to the same detail activity.
 */
package com.veldavel.xanimateclock;

class InfoClickListener extends TitleClickListener {
	InfoClickListener(DownloadWidgetActivity activity) {
		super(activity);
	}
}
