/*
 * Kills background apps for a RamCore, then always ends its clearing state and refreshes so the
 * freed-memory toast appears.
 */
package com.veldavel.xanimateclock.core;

class ClearMemoryTask implements Runnable {

	ClearMemoryTask(RamCore core) {
		super();
		ramcore = core;
	}

	@Override
	public void run() {
		try {
			ramcore.killBackgroundApps(ramcore.widget.getContext());
		} finally {
			ramcore.clearing = false;
			ramcore.cleared = true;
			ramcore.refresh();
		}
	}

	final RamCore ramcore;
}
