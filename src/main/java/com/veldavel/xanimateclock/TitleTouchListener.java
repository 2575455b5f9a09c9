package com.veldavel.xanimateclock;

class TitleTouchListener extends ContentTouchListener {
	TitleTouchListener(DownloadWidgetActivity activity) {
		super(activity);
	}
}
