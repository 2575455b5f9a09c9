package com.veldavel.xanimateclock.core.location;

import android.location.Location;

import com.veldavel.xanimateclock.XWLib;
import com.veldavel.xanimateclock.core.CoreLocationListener;
import com.veldavel.xanimateclock.core.LocationRequestRunnable;
import com.veldavel.xanimateclock.util.NetworkUtil;

/**
 * One location fix to come: completed once, with the fix or with null when there is none (no
 * provider, no permission, or no fix within LocationRequestRunnable's time limit).
 */
public class LocationFuture {

	private Location location;
	private boolean done = false;
	private Runnable next;

	/**
	 * Later completions are ignored. The task given to then() starts on its own thread.
	 */
	public void complete(Location location) {
		Runnable task;
		synchronized (this) {
			if (done)
				return;
			this.location = location;
			done = true;
			notifyAll();
			task = next;
		}
		if (task != null)
			new Thread(task).start();
	}

	/**
	 * Waits for the fix; null when there is none. A little longer than the request's own time
	 * limit, so a request that never ran still lets the caller go on.
	 */
	public synchronized Location await() {
		long end = System.currentTimeMillis() + LocationRequestRunnable.TIMEOUT + 5000;
		while (!done) {
			long wait = end - System.currentTimeMillis();
			if (wait <= 0)
				return null;
			try {
				wait(wait);
			} catch (InterruptedException e) {
				return null;
			}
		}
		return location;
	}

	public synchronized Location getLocation() {
		return location;
	}

	public boolean isNetworkAvailable() {
		return NetworkUtil.isNetworkAvailable(XWLib.getInstance());
	}

	/**
	 * The task run once the fix is there; execute() then asks for it.
	 */
	public LocationFuture then(Runnable task) {
		this.next = task;
		return this;
	}

	public void execute() {
		XWLib.mainHandler.post(new LocationRequestRunnable(null, this, new CoreLocationListener(null)));
	}
}
