package com.veldavel.xanimateclock.core.monitor;

import android.net.TrafficStats;
import android.os.SystemClock;

/**
 * Network speeds in bytes per second, from the change of the device's total traffic counters
 * between two readings. A reading less than a second after the last one gives the last speed;
 * the first reading, and a device without counters, give 0.
 */
public class NetTraffic {

	private static long lastIn = -1, lastOut = -1;
	private static long lastInTime, lastOutTime;
	private static long inSpeed, outSpeed;

	public static synchronized long getInSpeed() {
		long now = SystemClock.elapsedRealtime();
		if (lastIn < 0 || now - lastInTime >= 1000L) {
			long bytes = TrafficStats.getTotalRxBytes();
			inSpeed = speed(lastIn, bytes, now - lastInTime);
			lastIn = bytes;
			lastInTime = now;
		}
		return inSpeed;
	}

	public static synchronized long getOutSpeed() {
		long now = SystemClock.elapsedRealtime();
		if (lastOut < 0 || now - lastOutTime >= 1000L) {
			long bytes = TrafficStats.getTotalTxBytes();
			outSpeed = speed(lastOut, bytes, now - lastOutTime);
			lastOut = bytes;
			lastOutTime = now;
		}
		return outSpeed;
	}

	private static long speed(long last, long bytes, long ms) {
		if (last < 0 || bytes < last || ms <= 0)
			return 0;
		return (bytes - last) * 1000L / ms;
	}
}
