package com.veldavel.xanimateclock.core;

class ClearMemoryTask implements Runnable {

	ClearMemoryTask(RamCore ramcore1) {
		super();
		ramcore = ramcore1;
	}

	@Override
	public void run() {
		try {
			ramcore.killBackgroundApps(ramcore.widget.getContext());
		} finally {
			// The flags are reset in finally, so readings resume even if killing throws. The next
			// update shows the freed-memory message.
			ramcore.clearing = false;
			ramcore.cleared = true;
			ramcore.refresh();
		}
	}

	final RamCore ramcore;
}
