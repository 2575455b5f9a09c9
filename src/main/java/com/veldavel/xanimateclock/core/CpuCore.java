/*
 * Reports the CPU name, top clock speed and current load to the widget. The constructor reads the
 * name and the maximum frequency once and keeps them. update samples the load from /proc/stat,
 * which blocks the calling thread for about a second. It then publishes all three values and a 0
 * to 10 "Tenth" bucket through setValue.
 */
package com.veldavel.xanimateclock.core;

import com.veldavel.xanimateclock.app.WidgetBase;
import com.veldavel.xanimateclock.util.CountParser;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class CpuCore extends CommandHandler {

	public CpuCore(WidgetBase widget) {
		super(widget);
		cpuPercent = "";
		cpuName = "";
		cpuSpeed = "";
		cpuName = readCpuName();
		cpuSpeed = readMaxFreq();
	}

	// Samples /proc/stat twice, one second apart, and returns the busy share in percent.
	public static String readCpuUsage() {
		BufferedReader bufferedreader = null;
		try {
			bufferedreader = new BufferedReader(
					new FileReader("/proc/stat"));
			// The aggregate line starts with "cpu" and two spaces, so splitting on single spaces
			// leaves an empty field at index 1 and the counters begin at index 2.
			String[] fields1 = bufferedreader.readLine().split(" ");
			int user1 = Integer.parseInt(fields1[2]);
			int nice1 = Integer.parseInt(fields1[3]);
			int system1 = Integer.parseInt(fields1[4]);
			int idle1 = Integer.parseInt(fields1[5]);
			int iowait1 = Integer.parseInt(fields1[6]);
			int irq1 = Integer.parseInt(fields1[7]);
			int softirq1 = Integer.parseInt(fields1[8]);
			int total1 = user1 + nice1 + system1 + idle1 + iowait1 + irq1 + softirq1;
			bufferedreader.close();
			Thread.sleep(1000L);
			bufferedreader = new BufferedReader(new FileReader("/proc/stat"));
			String[] fields2 = bufferedreader.readLine().split(" ");
			int user2 = Integer.parseInt(fields2[2]);
			int nice2 = Integer.parseInt(fields2[3]);
			int system2 = Integer.parseInt(fields2[4]);
			int idle2 = Integer.parseInt(fields2[5]);
			int iowait2 = Integer.parseInt(fields2[6]);
			int irq2 = Integer.parseInt(fields2[7]);
			int softirq2 = Integer.parseInt(fields2[8]);
			int total2 = user2 + nice2 + system2 + idle2 + iowait2 + irq2 + softirq2;
			bufferedreader.close();
			// Busy share is the change in total minus the change in idle, divided by the change in
			// total. Totals 1000 to 1100 with idle 800 to 870 give (100 - 70) / 100 = 30. If both
			// samples are equal, 0/0 in float is NaN, and Math.round turns it into 0.
			return (new StringBuilder(String.valueOf(Math.round(((float) (total2
					- total1 - (idle2 - idle1)) / (total2 - total1)) * 100F)))).toString();
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (bufferedreader != null)
				try {
					bufferedreader.close();
				} catch (IOException ioexception) {
					ioexception.printStackTrace();
				}
		}
		// Any read or parse failure ends here, so the caller gets null instead of a number.
		return null;
	}

	public static String readCpuName() {
		try {
			BufferedReader bufferedreader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			// The split stops at the first colon and the whitespace after it, so any colons inside
			// the value stay in it.
			String parts[] = bufferedreader.readLine().split(":\\s+", 2);
			bufferedreader.close();
			return parts[1];
		} catch (FileNotFoundException filenotfoundexception) {
			filenotfoundexception.printStackTrace();
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
		return null;
	}

	public static String readMaxFreq() {
		String output = "";
		int freq = 0;
		Process process = null;
		try {
			String[] cmds = new String[2];
			cmds[0] = "/system/bin/cat";
			cmds[1] = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
			process = new ProcessBuilder(cmds).start();
			InputStream inputStream = process.getInputStream();
			byte[] buffer = new byte[24];

			while (inputStream.read(buffer) != -1) {
				output = output + new String(buffer);
			}
			inputStream.close();
			// trim drops the trailing newline and the zero bytes left over in the unused part of
			// the 24-byte buffer.
			freq = Integer.parseInt(output.trim());
		} catch (Exception ex) {
			// No cpufreq reading (no file, no cat, or no number): the speed shows "N/A".
			ex.printStackTrace();
			return "N/A";
		} finally {
			// Ends the child and closes its streams, also when the read failed.
			if (process != null)
				process.destroy();
		}
		// The division is integer, so 1500000 becomes 1464 before Math.round sees it.
		return (new StringBuilder(String.valueOf(Math.round(freq / 1024))))
				.toString();
	}

	@Override
	public void update() {
		cpuPercent = readCpuUsage();
		setValue("CPUName", cpuName);
		setValue("CPUSpeed", cpuSpeed);
		setValue("Percent", cpuPercent);
		int i = CountParser.toInt(cpuPercent);
		// Loads from 1 to 10 percent still show bucket 1. Otherwise 47 gives 4, and 0 gives 0.
		if (i <= 10 && i > 0)
			setValue("Tenth", "1");
		else
			setValue("Tenth", Integer.valueOf(Math.round(i / 10)));
	}

	@Override
	public String getCoreName() {
		return "cpuCore";
	}

	private String cpuPercent;
	private String cpuName;
	private String cpuSpeed;
}
