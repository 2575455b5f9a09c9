/*
 * Gives network in and out speeds from NetTraffic as readable byte sizes when a widget asks for
 * them by key. Any other key comes back unchanged.
 */
package com.veldavel.xanimateclock.core;

import com.veldavel.xanimateclock.app.WidgetBase;
import com.veldavel.xanimateclock.core.monitor.NetTraffic;

public class NetMonitorCore extends CommandHandler {

	public NetMonitorCore(WidgetBase widget) {
		super(widget);
		setUpdateInterval(2000);
		setAutoUpdate(false);
	}

	/**
	 * Each band keeps two decimals by cutting off the rest, not by rounding: 1536 gives 1.5KB. For
	 * 5000000, 5000000 >> 10 is 4882, and 488200 / 1024 is 476, so the result is 4.76MB. From MB
	 * upward the value is shifted down first, which keeps the multiply-by-100 step small.
	 */
	public static String formatBytes(long bytes) {
		if (bytes < 1024L)
			return (new StringBuilder(String.valueOf(bytes))).append('B')
					.toString();
		if (bytes < 0x100000L)
			return (new StringBuilder(String.valueOf(((bytes * 100L) / 1024L) / 100D)))
					.append("KB").toString();
		if (bytes < Math.pow(2D, 30D))
			return (new StringBuilder(String.valueOf((((bytes >> 10) * 100L) / 1024L) / 100D)))
					.append("MB").toString();
		if (bytes < Math.pow(2D, 40D))
			return (new StringBuilder(String.valueOf((((bytes >> 20) * 100L) / 1024L) / 100D)))
					.append("GB").toString();
		else
			return (new StringBuilder(String.valueOf((((bytes >> 30) * 100L) / 1024L) / 100D)))
					.append("TB").toString();
	}

	@Override
	public void update() {
		super.update();
		if (widget == null)
			;
	}

	@Override
	public String getValue(String s) {
		if (keyMatches(s, "NetInSpeed"))
			s = formatBytes(NetTraffic.getInSpeed());
		else if (keyMatches("NetOutSpeed", s))
			s = formatBytes(NetTraffic.getOutSpeed());
		return s;
	}

	@Override
	public String getCoreName() {
		return "netMonitorCore";
	}
}
