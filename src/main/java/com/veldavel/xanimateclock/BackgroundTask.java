package com.veldavel.xanimateclock;

/**
 * Started by XWLib.startBackgroundTask on its own thread while external storage is mounted:
 * makes the app's folders there.
 */
class BackgroundTask implements Runnable {

	@Override
	public void run() {
		XWLib.createAppDirectories();
	}

}
