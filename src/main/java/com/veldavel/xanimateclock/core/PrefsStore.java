package com.veldavel.xanimateclock.core;

import android.content.Intent;
import android.text.format.DateFormat;

import com.veldavel.xanimateclock.XWTimeZoneSelectActivity;
import com.veldavel.xanimateclock.app.WidgetBase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The clock core (tag "clockCore"): the time in its time zone as Hour, Minute, Second (two
 * digits; Hour on the 12 or 24 hour clock), Hour24, AmPm, HourPercent, MinutePercent and
 * SecondPercent (0 to 100 for a turn of the hand), Year, Month, Day, Week (the weekday's name),
 * Date (the locale's date) and TimeZoneName. Its settings, kept per widget: "is24Hour",
 * "timeZoneId" and "timeZoneName", which XWTimeZoneSelectActivity edits. Commands: !Switch24Hour
 * ("12/24 hour clock") and !TimeZoneSettings ("time zone settings").
 */
public class PrefsStore extends CommandHandler {

	public PrefsStore(WidgetBase widget) {
		super(widget);
		setInterval(1000);
	}

	@Override
	public String getCoreName() {
		return "clockCore";
	}

	/**
	 * The clock's settings: the ones this core keeps.
	 */
	public PrefsStore getSettings() {
		return this;
	}

	/**
	 * The chosen zone, the device's zone until one is chosen.
	 */
	public String getTimeZoneId() {
		return readValue("timeZoneId", TimeZone.getDefault().getID());
	}

	public boolean is24Hour() {
		return readValue("is24Hour", DateFormat.is24HourFormat(widget.getContext()));
	}

	@Override
	public void update() {
		TimeZone zone = TimeZone.getTimeZone(getTimeZoneId());
		Calendar c = Calendar.getInstance(zone);
		Date now = c.getTime();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		float second = c.get(Calendar.SECOND);
		setValue("Hour", format(is24Hour() ? "HH" : "hh", zone, now));
		setValue("Hour24", format("HH", zone, now));
		setValue("Minute", format("mm", zone, now));
		setValue("Second", format("ss", zone, now));
		setValue("AmPm", format("a", zone, now));
		setValue("HourPercent", Float.valueOf(((hour % 12) + minute / 60f) * 100f / 12f));
		setValue("MinutePercent", Float.valueOf((minute + second / 60f) * 100f / 60f));
		setValue("SecondPercent", Float.valueOf(second * 100f / 60f));
		setValue("Year", format("yyyy", zone, now));
		setValue("Month", format("MM", zone, now));
		setValue("Day", format("dd", zone, now));
		setValue("Week", format("EEEE", zone, now));
		java.text.DateFormat date = DateFormat.getDateFormat(widget.getContext());
		date.setTimeZone(zone);
		setValue("Date", date.format(now));
		setValue("TimeZoneName", readValue("timeZoneName", zone.getDisplayName()));
	}

	private static String format(String pattern, TimeZone zone, Date date) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(zone);
		return f.format(date);
	}

	@Override
	public boolean handleCommand(Object sender, String command) {
		if (textEquals(command, "!Switch24Hour")) {
			writeValue("is24Hour", !is24Hour());
			refresh();
			return true;
		}
		if (textEquals(command, "!TimeZoneSettings")) {
			Intent intent = new Intent(widget.getContext(), XWTimeZoneSelectActivity.class);
			intent.putExtra("appWidgetId", widget.getWidgetId());
			intent.putExtra("core", getCoreKey());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			widget.getContext().startActivity(intent);
			return true;
		}
		return false;
	}
}
