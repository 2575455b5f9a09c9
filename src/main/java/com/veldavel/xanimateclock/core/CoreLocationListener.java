package com.veldavel.xanimateclock.core;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.veldavel.xanimateclock.XWLib;
import com.veldavel.xanimateclock.core.location.LocationFuture;

/**
 * Hands the first fix to the future of its request and stops listening; run() is the request's
 * time limit, completing the future with null.
 */
public class CoreLocationListener implements LocationListener, Runnable {

	final WeatherCore core;
	LocationManager locationManager;
	LocationFuture future;

	public CoreLocationListener(WeatherCore core) {
		this.core = core;
	}

	/**
	 * The core's widget context; the application for a request without a core (the location
	 * screen's).
	 */
	Context getContext() {
		if (core != null && core.getWidget() != null)
			return core.getWidget().getContext();
		return XWLib.getInstance();
	}

	void stop() {
		XWLib.mainHandler.removeCallbacks(this);
		if (locationManager != null)
			locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		stop();
		future.complete(location);
	}

	@Override
	public void run() {
		stop();
		future.complete(null);
	}
}
