package com.veldavel.xanimateclock;

import android.widget.Toast;

/**
 * Posted by XWLib.showToast to the main handler: shows the message as a short toast.
 */
class MessageToast implements Runnable {

	final String msg;

	MessageToast(String msg) {
		this.msg = msg;
	}

	@Override
	public void run() {
		Toast.makeText(XWLib.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

}
