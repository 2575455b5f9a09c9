package com.veldavel.xanimateclock;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Shows XWUnzipWidget's progress: PROGRESS (percent in arg1) moves the bar and the status text;
 * DONE and FAILED (message in obj) end it and show the button that closes the screen.
 */
class ProgressHandler extends Handler {
	static final int PROGRESS = 0;
	static final int DONE = 1;
	static final int FAILED = 2;

	final XWUnzipWidget activity;

	ProgressHandler(XWUnzipWidget activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		String status = activity.getString(R.string.unpacking_widget) + ": " + activity.archiveFile.getName();
		switch (msg.what) {
		case PROGRESS:
			activity.progressBar.setProgress(msg.arg1);
			activity.statusText.setText(status + " " + msg.arg1 + "%");
			break;
		case DONE:
			activity.progressBar.setProgress(100);
			activity.statusText.setText(status + " 100%");
			activity.actionButton.setVisibility(View.VISIBLE);
			break;
		case FAILED:
			activity.progressBar.setVisibility(View.INVISIBLE);
			activity.statusText.setText(status + " - " + msg.obj);
			activity.actionButton.setVisibility(View.VISIBLE);
			break;
		}
	}
}
