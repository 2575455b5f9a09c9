/*
 * Posted by EmptyListUpdater; it refreshes the counter of that updater's config activity.
 */
package com.veldavel.xanimateclock;

class ConfigRefreshRunnable implements Runnable {

	final EmptyListUpdater task;
	
	ConfigRefreshRunnable(EmptyListUpdater task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		this.task.activity.updateCounter();
	}

}
