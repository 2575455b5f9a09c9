/*
 * Publishes memory figures in megabytes and handles the !ClearMemory command. update reads total
 * memory from /proc/meminfo and free memory from ActivityManager, then works out used memory and
 * the percentages. It writes the same numbers under the Memory, Phys and Swap key families. A
 * clear sets clearing so that the next refresh shows zeros. ClearMemoryTask then kills background
 * apps, sets cleared and refreshes, and that update reports how many megabytes were freed.
 */
package com.veldavel.xanimateclock.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.veldavel.xanimateclock.R;
import com.veldavel.xanimateclock.XWLib;
import com.veldavel.xanimateclock.app.WidgetBase;
import com.veldavel.xanimateclock.util.CountParser;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

public class RamCore extends CommandHandler {

	public RamCore(WidgetBase widget) {
		super(widget);
		deviceModel = "";
		clearing = false;
		cleared = false;
		totalMemory = 0;
		availMemory = 0;
		usedMemory = 0;
		percent = 0;
		tenth = 0;
		availPercent = 0;
		memoryBeforeClear = 0;
		deviceModel = Build.MODEL;
	}

	@Override
	public void update() {
		// While a clear is running, every figure is reported as zero.
		if (clearing) {
			totalMemory = 0;
			availMemory = 0;
			usedMemory = 0;
			percent = 0;
			tenth = 0;
			availPercent = 0;
		} else {
			try {
				BufferedReader buffered = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
				String line = buffered.readLine();
				buffered.close();
				// The first meminfo line is the total in kB, such as "MemTotal: 3891200 kB"; field
				// 1 divided by 1024 gives 3800 MB. On a read error the previous total is kept.
				totalMemory = CountParser.toInt(line.split("\\s+")[1]) / 1024;
			} catch (IOException ioexception) {
			}
			ActivityManager activitymanager = (ActivityManager) widget.getContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
			android.app.ActivityManager.MemoryInfo memoryinfo = new android.app.ActivityManager.MemoryInfo();
			activitymanager.getMemoryInfo(memoryinfo);
			// availMem is in bytes, so dividing twice by 1024 gives MB, the same unit as
			// totalMemory.
			availMemory = (int) (memoryinfo.availMem / 1024L / 1024L);
			usedMemory = totalMemory - availMemory;
			if (totalMemory > 0) {
				// With a total of 3800 and 1500 free, used is 2300, so percent is 60, tenth is 6
				// and availPercent is 39. Each value is cut off, not rounded. If the total is 0,
				// all three keep their previous values.
				percent = (int) (((float) usedMemory / totalMemory) * 100F);
				tenth = (int) (((float) usedMemory / totalMemory) * 10F);
				availPercent = (int) (((float) availMemory / totalMemory) * 100F);
				// Use under 10 percent still reports tenth 1 while a total is known.
				if (tenth < 1)
					tenth = 1;
			}
		}
		setValue("ComputerName", deviceModel);
		setValue("Percent", Integer.valueOf(percent));
		setValue("Tenth", Integer.valueOf(tenth));
		setValue("MemoryPercent", Integer.valueOf(percent));
		setValue("MemoryTenth", Integer.valueOf(tenth));
		setValue("MemoryAvailPercent", Integer.valueOf(availPercent));
		// Megabytes divided by 1024 with one decimal, so 3800 shows as "3.7".
		setValue("MemoryTotalG", (new DecimalFormat("0.0"))
				.format(totalMemory / 1024F));
		setValue("MemoryTotal", Integer.valueOf(totalMemory));
		setValue("MemoryAvailG", (new DecimalFormat("0.0"))
				.format(availMemory / 1024F));
		setValue("MemoryAvail", Integer.valueOf(availMemory));
		setValue("MemoryUsedG", (new DecimalFormat("0.0"))
				.format(usedMemory / 1024F));
		setValue("MemoryUsed", Integer.valueOf(usedMemory));
		setValue("PhysPercent", Integer.valueOf(percent));
		setValue("PhysTenth", Integer.valueOf(tenth));
		setValue("PhysAvailPercent", Integer.valueOf(availPercent));
		setValue("PhysTotalG", (new DecimalFormat("0.0"))
				.format(totalMemory / 1024F));
		setValue("PhysTotal", Integer.valueOf(totalMemory));
		setValue("PhysAvailG", (new DecimalFormat("0.0"))
				.format(availMemory / 1024F));
		setValue("PhysAvail", Integer.valueOf(availMemory));
		setValue("PhysUsedG", (new DecimalFormat("0.0"))
				.format(usedMemory / 1024F));
		setValue("PhysUsed", Integer.valueOf(usedMemory));
		setValue("SwapPercent", Integer.valueOf(percent));
		setValue("SwapTenth", Integer.valueOf(tenth));
		setValue("SwapAvailPercent", Integer.valueOf(availPercent));
		setValue("SwapTotalG", (new DecimalFormat("0.0"))
				.format(totalMemory / 1024F));
		setValue("SwapTotal", Integer.valueOf(totalMemory));
		setValue("SwapAvailG", (new DecimalFormat("0.0"))
				.format(availMemory / 1024F));
		setValue("SwapAvail", Integer.valueOf(availMemory));
		setValue("SwapUsedG", (new DecimalFormat("0.0"))
				.format(usedMemory / 1024F));
		setValue("SwapUsed", Integer.valueOf(usedMemory));
		// The flag is reset so the toast shows only once. The freed amount is free memory now
		// minus free memory when the clear began, and it can be negative.
		if (cleared) {
			cleared = false;
			XWLib.showToast(String.format(widget.getContext().getString(R.string.memory_cleard_mb,
					Integer.valueOf(availMemory - memoryBeforeClear))));
		}
	}

	protected void killBackgroundApps(Context context) {
		ActivityManager activitymanager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List processes = activitymanager.getRunningAppProcesses();
		if (processes != null) {
			for (int i = 0; i < processes.size(); i++) {
				android.app.ActivityManager.RunningAppProcessInfo process = (android.app.ActivityManager.RunningAppProcessInfo) processes
						.get(i);
				String packages[] = process.pkgList;
				// Processes whose importance value is lower than IMPORTANCE_FOREGROUND are
				// skipped; all others, foreground included, have their packages handled below.
				if (process.importance < ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
					continue;
				// Every package in the process is handled except this app's own package and the
				// two named packages.
				for (int j = 0; j < packages.length; j++)
					if (!packages[j].equals(context.getPackageName())
							&& !packages[j].equals("com.veldavel.xanimateclock")
							&& !packages[j]
									.equals("com.veldavel.xanimateclock_pro"))
						if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO)
							activitymanager.restartPackage(packages[j]);
						else
							activitymanager.killBackgroundProcesses(packages[j]);
			}

		}
	}

	@Override
	public boolean handleCommand(Object sender, String command) {
		boolean handled = false;
		if (widget == null)
			return handled;
		command.toLowerCase();
		if ("!ClearMemory".equals(command)) {
			// Free memory is saved before the figures are zeroed, so the later toast can report
			// the difference.
			memoryBeforeClear = availMemory;
			clearing = true;
			refresh();
			(new Handler()).postDelayed(new ClearMemoryTask(this), 100L);
			handled = true;
		}
		return handled;
	}

	@Override
	public String getCoreName() {
		return "ramCore";
	}

	private String deviceModel;
	boolean clearing;
	boolean cleared;
	public int totalMemory;
	public int availMemory;
	public int usedMemory;
	public int percent;
	public int tenth;
	public int availPercent;
	public int memoryBeforeClear;

}
