package com.veldavel.xanimateclock;

import android.widget.Toast;

/**
 * Posted by XWLib.showLongToast to the main handler: shows the message as a long toast.
 */
class MessageToastLong implements Runnable {

	final String msg;

	MessageToastLong(String msg) {
		this.msg = msg;
	}

	@Override
	public void run() {
		Toast.makeText(XWLib.getInstance(), msg, Toast.LENGTH_LONG).show();
	}

}
