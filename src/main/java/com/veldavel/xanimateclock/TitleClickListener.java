package com.veldavel.xanimateclock;

import android.view.View;

/**
 * A tap on the title works like the download button.
 */
class TitleClickListener implements View.OnClickListener {
	final DownloadWidgetActivity activity;

	TitleClickListener(DownloadWidgetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.DownloadButtonClicked(v);
	}
}
