/*
 * Runs on a background thread and keeps only zone ids that start with one of the region prefixes.
 * It builds one map per zone, sorts the maps by raw offset and then by name, and stores the list
 * in activity.timeZones. Only after that does it message the activity's handler, which redraws the
 * list on the main thread.
 */
package com.veldavel.xanimateclock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Builds the zone list of XWTimeZoneSelectActivity off the UI thread: one map per region/city
 * zone with its "id", its "offset" ("GMT+08:00", today's offset) and its "name" ("China Standard
 * Time (Shanghai)"), sorted by offset, then hands it to the screen's handler.
 */
class ZoneLoaderTask implements Runnable {

	private static final String[] REGIONS = { "Africa/", "America/", "Antarctica/", "Asia/",
			"Atlantic/", "Australia/", "Europe/", "Indian/", "Pacific/" };

	ZoneLoaderTask(XWTimeZoneSelectActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		long now = System.currentTimeMillis();
		List list = new ArrayList();
		String[] ids = TimeZone.getAvailableIDs();
		for (int i = 0; i < ids.length; i++) {
			if (!isRegionZone(ids[i]))
				continue;
			TimeZone tz = TimeZone.getTimeZone(ids[i]);
			// The offset at this moment, so it includes daylight saving time when that applies.
			int offset = tz.getOffset(now);
			// The city is the id's last segment, with underscores turned into spaces:
			// "America/Argentina/Buenos_Aires" gives "Buenos Aires".
			String city = ids[i].substring(ids[i].lastIndexOf('/') + 1).replace('_', ' ');
			Map map = new HashMap();
			map.put("id", ids[i]);
			map.put("offset", formatOffset(offset));
			map.put("name", tz.getDisplayName(tz.inDaylightTime(new java.util.Date(now)),
					TimeZone.LONG, Locale.getDefault()) + " (" + city + ")");
			// The raw offset is kept only for the comparator, which sorts numerically rather than
			// by text.
			map.put("offsetMs", Integer.valueOf(offset));
			list.add(map);
		}
		Collections.sort(list, new Comparator() {
			@Override
			public int compare(Object a, Object b) {
				int c = ((Integer) ((Map) a).get("offsetMs")).compareTo((Integer) ((Map) b).get("offsetMs"));
				return c != 0 ? c : ((String) ((Map) a).get("name")).compareTo((String) ((Map) b).get("name"));
			}
		});
		// This must be set before the message is sent, or the handler would refresh with the old
		// list.
		activity.timeZones = list;
		activity.uiHandler.sendEmptyMessage(0);
	}

	private static boolean isRegionZone(String id) {
		for (int i = 0; i < REGIONS.length; i++)
			if (id.startsWith(REGIONS[i]))
				return true;
		return false;
	}

	static String formatOffset(int offsetMs) {
		// The sign is taken separately from the absolute value: -12600000 ms gives 210 minutes,
		// which formats as "GMT-03:30". Locale.US keeps the digits ASCII.
		int minutes = Math.abs(offsetMs) / 60000;
		return String.format(Locale.US, "GMT%c%02d:%02d", offsetMs < 0 ? '-' : '+',
				minutes / 60, minutes % 60);
	}

	final XWTimeZoneSelectActivity activity;
}
