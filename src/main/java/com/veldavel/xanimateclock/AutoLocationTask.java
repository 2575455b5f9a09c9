package com.veldavel.xanimateclock;

import android.location.Location;

import com.veldavel.xanimateclock.core.location.LocationFuture;

/**
 * Runs once the location screen's fix is there: looks up the city at those coordinates, or the
 * city of this machine's address when there is no fix.
 */
public class AutoLocationTask implements Runnable {

	final XWeatherChangeLocationActivity activity;
	final LocationFuture future;

	public AutoLocationTask(XWeatherChangeLocationActivity activity, LocationFuture future) {
		this.activity = activity;
		this.future = future;
	}

	@Override
	public void run() {
		Location loc = future.getLocation();
		activity.startCityLookup(false, loc == null ? null : loc.getLatitude() + "," + loc.getLongitude());
	}
}
