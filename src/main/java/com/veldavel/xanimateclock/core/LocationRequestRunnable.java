package com.veldavel.xanimateclock.core;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.veldavel.xanimateclock.XWLib;
import com.veldavel.xanimateclock.core.location.LocationFuture;

import java.util.Iterator;
import java.util.List;

/**
 * Runs on the main thread: completes the future with the newest last known location of the
 * enabled providers, or asks those providers for updates through the listener, which completes
 * it with the first fix or with null after TIMEOUT. No enabled provider, or no permission: null.
 */
public class LocationRequestRunnable implements Runnable {

	public static final int TIMEOUT = 20000;

	final WeatherCore core;
	final LocationFuture future;
	final CoreLocationListener listener;

	public LocationRequestRunnable(WeatherCore core, LocationFuture future, CoreLocationListener listener) {
		this.core = core;
		this.future = future;
		this.listener = listener;
	}

	@Override
	public void run() {
		LocationManager lm = (LocationManager) listener.getContext().getSystemService(Context.LOCATION_SERVICE);
		listener.locationManager = lm;
		listener.future = future;
		try {
			List providers = lm.getProviders(true);
			Location best = null;
			for (Iterator it = providers.iterator(); it.hasNext();) {
				Location l = lm.getLastKnownLocation((String) it.next());
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			}
			if (best != null || providers.isEmpty()) {
				future.complete(best);
				return;
			}
			for (Iterator it = providers.iterator(); it.hasNext();)
				lm.requestLocationUpdates((String) it.next(), 0, 0, listener);
			XWLib.mainHandler.postDelayed(listener, TIMEOUT);
		} catch (SecurityException e) {
			listener.stop();
			future.complete(null);
		}
	}
}
