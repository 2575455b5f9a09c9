/*
 * Application subclass that keeps the app's process-wide state in static fields and offers static
 * helpers: preference reads and writes, external-storage paths, bitmap loading through one shared
 * LRU cache, alarms that start the widget service, and dispatch of widget tap commands. onCreate
 * records the instance in app, loads saved flags, creates the storage folders, starts
 * XWidgetService and builds imageCache last. The helpers that use app or imageCache therefore only
 * work once onCreate has run. A tap goes from performClick to runCommandForTarget, which falls
 * back to executeCommand. onLowMemory and releaseResources empty both bitmap caches.
 */
package com.veldavel.xanimateclock;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldavel.xanimateclock.app.WidgetBase;
import com.veldavel.xanimateclock.app.XWidgetManager;
import com.veldavel.xanimateclock.core.CommandHandler;
import com.veldavel.xanimateclock.editor.EditorState;
import com.veldavel.xanimateclock.util.PreferenceUtil;
import com.veldavel.xanimateclock.util.DelimiterUtils;
import com.veldavel.xanimateclock.util.WebImageView;
import com.veldavel.xanimateclock.view.ClockHandSetting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XWLib extends Application
{
	/**
	 * Set in onCreate and null until then; the static helpers use it as their Context.
	 */
	private static XWLib app;
	public static String appDirName = "XAnimateClock";
	public static long lastUpdateTime = 0;
	public static boolean isLoading = false;
	public static boolean isRunning = false;
	public static boolean isBusy = false;
	public static int pendingCount = 0;
	public static int frameCount = 0;
	public static int configActivityCreated = 0;
	public static int weatherActivityCreated = 0;
	public static boolean isWidgetActive = false;
	public static Intent lastIntent = null;
	public static int maxBitmapHeight = 600;
	public static int maxBitmapWidth = 400;
	/**
	 * Widget Manager
	 */
	public static XWidgetManager widgetManager;

	/**
	 * global bitmap cache
	 */
	public static android.support.v4.util.LruCache imageCache;
	/**
	 * Created when the class is loaded, so it posts to the looper of the thread that loads the
	 * class; showToast and showLongToast post through it so that any thread can ask for a toast.
	 */
	public static final Handler mainHandler = new Handler();
	public static boolean isLogEnabled = false;
	public static int localSortType = 0;
	public static int onlineSortType = 3;
	public static boolean isReady = true;
	public static boolean isWidgetMenuDisabled = false;
	public static boolean isAdBannerDisabled = false;
	public static boolean isUpdating = false;
	public static boolean isAntiFrozenEnabled = false;
	public static boolean isFirstRun = true;
	public static boolean isMainActivityCreated = false;
	/**
	 * 1 while the main screen's action bar home shows the slide-menu button; applySlideMenuMode
	 * keeps it in the preferences.
	 */
	public static int slideMenuMode = 0;
	/**
	 * Holds the alarm activity found by findAlarmClockApp's package scan. It lives only in memory,
	 * so each process starts with empty strings and scans again once.
	 */
	public static String alarmClassName = "";
	public static String alarmPackageName = "";

	/**
	 * Pixel size of the default display, filled by updateScreenSize during onCreate; both stay 0
	 * before that.
	 */
	public static int screenHeight; 
    public static int screenWidth;
	
	/**
	 * Reads from the named preference file, or from the default preferences when the name is null
	 * or empty; any exception, such as a value stored under this key with another type, yields
	 * defValue.
	 */
	public static float getFloatPref(String prefs, Context context, String key, float defValue)
	{
		try
		{
			SharedPreferences pre = (prefs == null || "".equals(prefs)) ? PreferenceManager.getDefaultSharedPreferences(context) : context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
			return pre.getFloat(key, defValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return defValue;
	}
	
	/**
	 * Reads from the default preferences; see getIntPrefFromFile.
	 */
	public static int getIntPref(Context context, String key, int defValue)
	{
		return getIntPrefFromFile(null, context, key, defValue);
	}

	/**
	 * Returns availMem in bytes, the free memory the system reports; onCreate sizes the bitmap
	 * cache from it.
	 */
	public static long getAvailableMemory(Context context) 
	{
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	/**
	 * Rescales to an area of min(128000, 1.5 screen areas) pixels and keeps the aspect ratio; the
	 * target area is used as is, so a small bitmap is scaled up. With a 480x800 screen the limit
	 * is min(128000, 576000) = 128000; a 400x600 bitmap has ratio 0.667, so h = sqrt(128000 /
	 * 0.667) = 438 and w = 128000 / 438 = 292, giving 292x438.
	 */
	public static Bitmap adjustBitmapSize(Bitmap bm)
	{
		int newsize = (int) Math.min(128000, screenWidth * screenHeight * 1.5);
		Log.i("XWLib.adjustBitmapSize", "max size=" + newsize);
		Log.i("XWLib.adjustBitmapSize", "old size=" + bm.getHeight()*bm.getWidth());
		int h = bm.getHeight();
		int w = bm.getWidth();
		h = (int) Math.sqrt(newsize / (w / (float)h));
		w = newsize / h;
		Log.i("XWLib.adjustBitmapSize", "new size=" + w*h);
		// If scaling throws, the error is logged and the original bitmap is returned unchanged.
		try
		{
			bm = Bitmap.createScaledBitmap(bm, w, h, true);
		}
		catch (Exception e)
		{
			Log.e("XWLib.adjustBitmapSize", "new size=" + w*h, e);
		}
		return bm;
	}
	
	/**
	 * Returns the cached bitmap for this path, decoding the file and caching it when none is
	 * cached or the cached one was recycled; a missing or undecodable file returns null and caches
	 * nothing.
	 */
	public static Bitmap loadBitmap(String file)
	{
		Bitmap bitmap = null;
		if (file == null || file.length() == 0)
			return null;
		
		bitmap = (Bitmap) imageCache.get(file);
		if (bitmap == null || bitmap.isRecycled())
		{
			bitmap = BitmapFactory.decodeFile(file);
			if (bitmap != null)
			{
				imageCache.put(file, bitmap);
			}
		}
		return bitmap;
	}
	
	/**
	 * Starts XWidgetService after delayMS through an RTC_WAKEUP alarm, which wakes the device.
	 * Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so a new
	 * call replaces a pending alarm instead of adding a second one.
	 */
	public static void scheduleService(int delayMS)
	{
		Intent intent = new Intent(app, XWidgetService.class);
		AlarmManager alarm = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMS, PendingIntent.getService(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
	}
	
	public static void openMarketPage(Context context, String pkg)
	{
		Uri uri = Uri.parse("market://details?id=" + pkg);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        try
        {
        	context.startActivity(it);
        }
        catch (ActivityNotFoundException e)
        {
        	e.printStackTrace();
        }
	}

	/**
	 * Only commands starting with "!" are handled, and others are ignored. As split by
	 * DelimiterUtils, the text before "=" names the command, the text between "=" and "," lists
	 * element names joined by "|", and the rest is the value. For example,
	 * "!ShowHideObj=hour|minute," gives cmd "ShowHideObj", names "hour|minute" and an empty value.
	 */
	public static void executeCommand(WidgetBase wb, String command)
	{
		if (command.startsWith("!"))
		{
			try
			{
				// format: !cmd=obj1|obj2,value
				String cmdText = command.substring(1);
				String cmd = DelimiterUtils.substringBefore(cmdText, "=");
				String args = DelimiterUtils.substringAfter(cmdText, "=");
				String names = DelimiterUtils.substringBefore(args, ",");
				String value = DelimiterUtils.substringAfter(args, ",");
				
				// A single name still goes into a list, so the loops below treat one name and many
				// names alike.
				List<String> nameList = new ArrayList<String>();
				if (names.contains("|"))
				{
					String[] arr = names.split("\\|");
					nameList = Arrays.asList(arr);
				}
				else
					nameList.add(names);
				
				Log.d("img", command + "   s=" + args + "   cmd=" + cmd + "   obj=" + names + "   value=" + value);

				ClockHandSetting element;
				// Command names compare case-insensitively. An unknown command does nothing, and
				// any exception from parsing or from the elements is printed and dropped.
				if (isSameText(cmd, "ChangeImgSrc"))
				{
					// ChangeImgSrc looks up the whole names text as one name and ignores the "|"
					// split.
					element = wb.findElementByName(names);
					if (element != null)
					{
						element.setSource(value);
						element.setStringProperty("src", value);
					}
					wb.refresh();
				}
				else if (isSameText(cmd, "ShowHideObj"))
				{
					// Flips each named element's visibility and records the new state in its
					// "visible" property; the widget refreshes after each name, whether or not an
					// element was found.
					for (int i = 0 ; i < nameList.size() ; i++)
					{
						element = wb.findElementByName(nameList.get(i));
						if (element != null)
						{
							element.setVisible(!element.visible);
							element.setBooleanProperty("visible", element.visible);
						}
						wb.refresh();
					}
				}
				else if (isSameText(cmd, "cmd"))
				{
					// Passes value as the command to each named element; no refresh happens here.
					for (int i = 0 ; i < nameList.size() ; i++)
					{
						element = wb.findElementByName(nameList.get(i));
						if (element != null)
							element.runCommand(value, "");
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * With a non-empty target, the core of that name gets the command first. When the target is
	 * empty, no core has that name, or the core returns false, the command goes to executeCommand.
	 * A null wb returns at once.
	 */
	public static void runCommandForTarget(WidgetBase wb, String target, String command)
	{
		if (wb == null || target == null && "".equals(target))
			return;
		
		if (target != null && !"".equals(target))
		{
			CommandHandler core = wb.findCoreByName(target);
			if (core != null)
				if (core.handleCommand(core, command))
					return;
		}
		
		XWLib.executeCommand(wb, command);
	}
	
	/**
	 * A hotspot's tap: the widget's own commands (no command: its menu; !open=...) run in
	 * WidgetBase.runCommand; any other goes to runCommandForTarget.
	 */
	public static void performClick(WidgetBase wb, String target, String command)
	{
		if (!wb.runCommand(command))
			runCommandForTarget(wb, target, command);
	}
	
	/**
	 * Writes one int with commit, which saves synchronously before returning; the rule for
	 * choosing the file matches the getters.
	 */
	@Deprecated
	public static void putIntPref(String prefs, Context context, String key, int value)
	{
		SharedPreferences pre = null;
		if (prefs == null || "".equals(prefs))
			pre = PreferenceManager.getDefaultSharedPreferences(context);
		else
			pre = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * String version of putIntPref, with the same file choice and synchronous commit.
	 */
	@Deprecated
	public static void putStringPref(String prefs, Context context, String key, String value)
	{
		SharedPreferences pre = null;
		if (prefs == null || "".equals(prefs))
			pre = PreferenceManager.getDefaultSharedPreferences(context);
		else
			pre = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Boolean version of putIntPref, with the same file choice and synchronous commit.
	 */
	@Deprecated
	public static void putBooleanPref(String prefs, Context context, String key, boolean value)
	{
		SharedPreferences pre = null;
		if (prefs == null || "".equals(prefs))
			pre = PreferenceManager.getDefaultSharedPreferences(context);
		else
			pre = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/**
	 * Builds an explicit launcher intent for pkg/cls and starts it only if the package manager
	 * resolves it. A missing app therefore returns false instead of throwing, which lets
	 * findAlarmClockApp try its next candidate. FLAG_ACTIVITY_NEW_TASK lets the start work from a
	 * non-Activity context such as the application.
	 */
	public static boolean launchActivity(Context context, String pkg, String cls)   
	{   
		PackageManager pm = context.getPackageManager();  
	    Intent cIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName(pkg, cls));
        cIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo ri = pm.resolveActivity(cIntent, PackageManager.MATCH_DEFAULT_ONLY); 
        boolean success = false;
        if (ri != null)
        {
        	context.startActivity(cIntent);
        	success = true;
        }
	    return success;
	}

	/**
	 * Reads from the default preferences; see getBooleanPrefFromFile.
	 */
	public static boolean getBooleanPref(Context context, String key, boolean defValue)
	{
		return getBooleanPrefFromFile(null, context, key, defValue);
	}

	/**
	 * Case-insensitive comparison; s must not be null.
	 */
	protected static boolean isSameText(String s, String s2)
	{
		return s.equalsIgnoreCase(s2);
	}

	/**
	 * Like getFloatPref: a null or empty prefs name means the default preferences, and exceptions
	 * yield defValue.
	 */
	public static int getIntPrefFromFile(String prefs, Context context, String key, int defValue)
	{
		try
		{
			SharedPreferences pre = (prefs == null || "".equals(prefs)) ? PreferenceManager.getDefaultSharedPreferences(context) : context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
			return pre.getInt(key, defValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return defValue;
	}
	
	/**
	 * Reads a UTF-8 asset line by line and ends every line, the last one included, with "\n", so
	 * "\r\n" endings come back as "\n". If opening or reading fails, the text read so far is
	 * returned, which is empty when the open failed.
	 */
	public static String readAssetText(Context context, String fileName)
	{
		StringBuilder sb = new StringBuilder("");
		try
		{
			InputStream in = context.getAssets().open(fileName);
			InputStreamReader is = new InputStreamReader(in, "utf-8");
			BufferedReader reader = new BufferedReader(is);

			String line = "";
			while ((line = reader.readLine()) != null)
			{
				sb.append(line);
				sb.append("\n");
			}
			reader.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return sb.toString();
	}	
	
	/**
	 * Maps a fixed set of English menu labels, compared case-insensitively, to localized resource
	 * strings. For a label containing "Change Shortcut", only that part is replaced, so "Change
	 * Shortcut 2" keeps " 2". Other text comes back unchanged. Uses app, so onCreate must have
	 * run.
	 */
	public static String translateString(String s)
	{
		if ("12/24 hour clock".equalsIgnoreCase(s))
			s = app.getResources().getString(R.string.hourclock12_24);
		else if ("time zone settings".equalsIgnoreCase(s))
			s = app.getResources().getString(R.string.timezone_settings);
		else if ("Change Location".equalsIgnoreCase(s))
			s = app.getResources().getString(R.string.change_location);
		else if ("Weather Information".equalsIgnoreCase(s))
			s = app.getResources().getString(R.string.weather_info);
		else if ("Update weather".equalsIgnoreCase(s))
			s = app.getResources().getString(R.string.update_weather);
		else if ("Metric units".equalsIgnoreCase(s))
			s = app.getResources().getString(R.string.unit_metric);
		else if ("Imperial units".equalsIgnoreCase(s))
			s = app.getResources().getString(R.string.unit_imperial);
		else if ("Metric/Imperial units".equalsIgnoreCase(s))
			s = app.getResources().getString(R.string.unit_metric_imp);
		else if (s.indexOf("Change Shortcut") > -1)
			s = s.replace("Change Shortcut", app.getResources().getString(R.string.change_shortcut));
		
		return s;
	}
	
	/**
	 * Chooses the file the same way as the other getters but has no catch, so an exception, such
	 * as a non-string value under this key, reaches the caller.
	 */
	public static String getStringPrefFromFile(String prefs, Context context, String key, String defValue)
	{
		SharedPreferences pre = (prefs == null || "".equals(prefs)) ? PreferenceManager.getDefaultSharedPreferences(context) : context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
		return pre.getString(key, defValue);
	}
	
	/**
	 * Starts a new BackgroundTask thread on every call, but only while external storage is
	 * mounted.
	 */
	public static void startBackgroundTask()
	{
		if (isSdCardMounted())
		{
			new Thread(new BackgroundTask()).start();
		}
	}
	
	/**
	 * Does nothing while EditorState reports the editor active. Otherwise, when widgets exist, the
	 * service is scheduled 500 ms later than the broadcast. A delay of 0 or less sends the restart
	 * broadcast now. A positive delay sets a wake-up alarm whose fixed request code makes a new
	 * call replace a pending one.
	 */
	public static void sendRestartBroadcast(int delay)
	{
		if (EditorState.isActive())
			return;
		
  		if (XWidgetManager.getInstance(app.getApplicationContext()).hasWidgets())
  			scheduleService(delay + 500);
  		Intent intent = new Intent();
		intent.setAction("com.veldavel.xanimateclock.restartapp");
		if (delay <= 0)
		{
			app.sendBroadcast(intent);
		}
		else
		{
			AlarmManager alarm=(AlarmManager)app.getSystemService(Context.ALARM_SERVICE);
			alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, PendingIntent.getBroadcast(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
	}
	
	/**
	 * Opens the store page of the package named here.
	 */
	public static void openProVersion(Context context)
	{
		XWLib.openMarketPage(context, "com.veldavel.xanimateclock_pro");
	}
	
	/**
	 * Like getIntPrefFromFile, but for a boolean.
	 */
	public static boolean getBooleanPrefFromFile(String prefs, Context context, String key, boolean defValue)
	{
		try
		{
			SharedPreferences pre = (prefs == null || "".equals(prefs)) ? PreferenceManager.getDefaultSharedPreferences(context) : context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
			return pre.getBoolean(key, defValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return defValue;
	}
	
	/**
	 * Returns the external storage root plus "/", appDirName and "/Widgets/", ending in a slash;
	 * createAppDirectories makes this folder.
	 */
	public static String getWidgetsDirectory()
	{
		String path = Environment.getExternalStorageDirectory().getPath();
		path += "/" + appDirName + "/Widgets/";
		return path;
	}
	
	/**
	 * Tries three known clock activities in order, then the activity cached by an earlier scan,
	 * then a scan of installed system or updated-system packages. Returns true as soon as one
	 * launches and false when none does.
	 */
	public static boolean findAlarmClockApp(Context context)
	{
		PackageManager pm = context.getPackageManager();
        if (pm == null) 
        	return false;
        if (launchActivity(context, "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.alarm.Alarm"))
	        return true;
        if (launchActivity(context, "com.android.deskclock", "com.android.deskclock.DeskClock"))
        	return true;
        if (launchActivity(context, "com.android.deskclock", "com.android.deskclock.AlarmClock"))
        	return true;
        // The cached pair is resolved before starting, so an app removed since the scan is skipped
        // instead of throwing.
        if (alarmPackageName != "" && alarmClassName != "")
        {
    		Intent cIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName(alarmPackageName, alarmClassName));
            cIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ResolveInfo ri = pm.resolveActivity(cIntent, PackageManager.MATCH_DEFAULT_ONLY); 
            if (ri != null)
            {
            	context.startActivity(cIntent);
            	return true;
            }
        }
        
        String pkg = "", cls = "";
    	List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES | PackageManager.GET_UNINSTALLED_PACKAGES);   
        List<PackageInfo> infoList = new ArrayList<PackageInfo>();   
        // Keeps only apps flagged as system or updated-system apps.
        if (packInfos != null && !packInfos.isEmpty())
        {
	        for (PackageInfo packInfo : packInfos)
	        {
	        	ApplicationInfo appInfo = packInfo.applicationInfo;   
	            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) 
	            	infoList.add(packInfo);
	        }
        }

        for (int i = 0; i < infoList.size(); i++)
		{
        	PackageInfo packInfo = infoList.get(i);
        	pkg = packInfo.packageName;
        	// A package qualifies when its name contains "clock" or "alarm" (case-sensitive) and
        	// the name of its first listed activity contains either word in any case; only that
        	// first activity is checked.
        	if ((pkg.indexOf("clock") > -1 || pkg.indexOf("alarm") > -1)
        			&& packInfo.activities != null && packInfo.activities.length > 0)
        	{
        		ActivityInfo ai = packInfo.activities[0];
        		String name = ai.name;
        		if (name.toLowerCase().indexOf("alarm") > -1 || name.toLowerCase().indexOf("clock") > -1)
        		{
        			cls = ai.name;
        			break;
        		}
        	}
        	
        	// Clears both names after a non-matching package, so after the loop both are non-empty
        	// only when the break followed a match.
        	pkg = cls = "";
		}
        // A found pair is stored only after it actually launches, so later calls start it without
        // scanning.
        if (cls != "" && pkg != "" && launchActivity(context, pkg, cls))
        {
    		alarmPackageName = pkg;
    		alarmClassName = cls;
        	return true;
        }

        return false;
	}   	
		
	/**
	 * Any exception from File, such as one from a null path, gives false.
	 */
	public static boolean fileExists(String file)
	{
		boolean exists = false;
		
		try
		{
			exists = new File(file).exists();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return exists;
	}
	
	/**
	 * Returns a folder under getAppDirectory; createAppDirectories doesn't create this one.
	 */
	public static String getPackagedDirectory()
	{
		return getAppDirectory() + "/Packaged/";
	}

	/**
	 * Posts a MessageToast to mainHandler so callers on any thread can show a message.
	 */
	public static void showToast(final String msg)
	{
        mainHandler.post(new MessageToast(msg));
	}
	
	/**
	 * Returns the external storage root plus "/" and appDirName, ending in a slash.
	 */
	public static String getAppDirectory()
	{
		String path = Environment.getExternalStorageDirectory().getPath();
		path += "/" + appDirName + "/";
		return path;
	}
	
	public static void showLongToast(final String msg)
	{
        mainHandler.post(new MessageToastLong(msg));
	}
	
	/**
	 * Creates the Cache and Widgets folders, then an empty .nomedia file, which makes the Android
	 * media scanner skip the folder tree. Items that already exist are left alone, and nothing
	 * happens when storage isn't mounted.
	 */
	public static void createAppDirectories()
	{
		if (!isSdCardMounted())
			return;
		
		String path = Environment.getExternalStorageDirectory().getPath();
		File f = new File(path + "/" + appDirName + "/Cache/");
		if (!f.exists())
		{
			f.mkdirs();
		}
		
		f = new File(path + "/" + appDirName + "/Widgets/");
		if (!f.exists())
		{
			f.mkdirs();
		}
		
		f = new File(path + "/" + appDirName + "/.nomedia");
		if (!f.exists())
		{
			try
			{
				f.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * True when the current locale's langname string resource equals the Simplified Chinese name,
	 * that is, when the Simplified Chinese resources are in use; needs app to be set.
	 */
	public static boolean isChineseLocale()
	{
		if ("简体中文".equals(XWLib.getInstance().getResources().getString(R.string.langname)))
			return true;
		return false;
	}

	/**
	 * Decodes the whole file at full size without the cache. A missing file gives null, because
	 * FileNotFoundException is an IOException, and a failed decode also gives null.
	 */
	public static Bitmap loadBitmapFromFile(String filepath)
	{
		Bitmap bm = null;
		try
		{
			FileInputStream fip = new FileInputStream(filepath);
			bm = BitmapFactory.decodeStream(fip);
			fip.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return bm;
	}
	
	public static void stopWidgetService()
	{
		app.stopService(new Intent(app, XWidgetService.class));
	}
	
	public static void applySlideMenuMode()
	{
		PreferenceUtil.putInt(app, "slideMenuMode", slideMenuMode);
	}
	
	/**
	 * Toggles the ad banner setting, keeps it, and shows or hides the activity's banner.
	 */
	public static void switchAdBanners(Activity activity)
	{
		isAdBannerDisabled = !isAdBannerDisabled;
		PreferenceUtil.putBoolean(activity.getApplicationContext(), "isDisableAdBanner", isAdBannerDisabled);
		AdView aview = (AdView) activity.findViewById(R.id.aview);
		// When the banner is turned on, a new ad request is loaded each time. If the layout has no
		// banner view, only an error is logged, though the setting was already saved.
		if (!isAdBannerDisabled)
		{
			AdRequest adRequest = new AdRequest.Builder().build();
			if (aview != null)
			{
				aview.setBackgroundResource(R.color.silver_white_background);
				aview.loadAd(adRequest);
				aview.setVisibility(View.VISIBLE);
			}
			else
			{
				Log.e("XWLib", "adView is null");
			}
		}
		else
		{
			if (aview != null)
			{
				aview.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Run when the main screen closes with no widget left: the widget service stops and the
	 * bitmap caches are emptied.
	 */
	public static void releaseResources()
	{
		stopWidgetService();
		imageCache.evictAll();
		WebImageView.bitmapCache.evictAll();
	}
	
	/**
	 * Only MEDIA_MOUNTED counts; a read-only mount, reported as MEDIA_MOUNTED_READ_ONLY, returns
	 * false.
	 */
	public static boolean isSdCardMounted()
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return true;
		return false;
	}

	public static XWLib getInstance()
	{
		return app;
	}
	
	/**
	 * Returns an icon-sized bitmap for a file, cached under its absolute path. A directory gives
	 * null, and a missing file's stale cache entry is dropped first. An .apk gives its app icon,
	 * and any other file is decoded scaled to the system app icon size.
	 */
	public Bitmap loadFileBitmap(File f)
	{
		Bitmap bm = null;
		if (f.isDirectory())
			return null;
		
		String cacheKey = f.getAbsolutePath();
		if (!f.exists())
		{
			imageCache.remove(cacheKey);
		}
		
		bm = (Bitmap) imageCache.get(cacheKey);
		
		if (bm != null)
			return bm;
		
		String ext = com.veldavel.xanimateclock.util.FileUtil.getExtension(f);
		int size = this.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
		
		if (".apk".equalsIgnoreCase(ext))
		{
			bm = ((BitmapDrawable)loadApkIcon(f.getAbsolutePath())).getBitmap();
		}
		else
		{
			String path = f.getAbsolutePath();
			bm = decodeScaledBitmap(path, size);
			// A file that doesn't decode as an image gets the bundled icon for its extension, such
			// as "PNG/PDF.png" for a .pdf file.
			if (bm == null)
			{
				// file type icons are cached by extension
				bm = this.loadAssetBitmap(ext);
				cacheKey = ext;
			}
			else
				cacheKey = path;
		}
		
		if (bm != null)
			imageCache.put(cacheKey, bm);
		return bm;
	}

    /**
     * First reads only the bounds, then decodes with inSampleSize = width / scaledWidth + 1, which
     * keeps the width at or below scaledWidth: 1000 px at 72 gives 14, about 71 px. The decoder
     * may round the sample size down to a power of two, which gives a wider result. Any Throwable,
     * including OutOfMemoryError, yields null.
     */
    public Bitmap decodeScaledBitmap(String file, int scaledWidth)
    {
		Bitmap bm = null;
		if (file == null || file.length() == 0)
			return null;
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file, options);
			int h = options.outHeight;
			if (options.outWidth > scaledWidth)
			{
				options.inSampleSize = (options.outWidth / scaledWidth) + 1; 
				options.outWidth = scaledWidth;
				options.outHeight /= options.inSampleSize;
			}
			options.inJustDecodeBounds = false;
			// These two flags let older Android versions reclaim the pixel memory; newer versions
			// ignore them.
			options.inPurgeable = true;
			options.inInputShareable = true;
			bm = BitmapFactory.decodeFile(file,options);
		}
		catch (Throwable e)
		{
		}
		return bm;
    }

    /**
     * Stores the default display's size in pixels in the static screen fields; onCreate calls it
     * before the bitmap cache is built.
     */
    public void updateScreenSize()
    {
    	Display d = ((WindowManager)this.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	screenHeight = d.getHeight();
        screenWidth = d.getWidth();
    }

	/**
	 * Reads an APK file's icon by reflection on framework internals. PackageParser parses the file
	 * to get its ApplicationInfo, an AssetManager with the APK added as an asset path backs a new
	 * Resources, and that Resources resolves the icon id. Any failure, such as these members being
	 * absent on the running Android version, falls back to the bundled android drawable.
	 */
	public Drawable loadApkIcon(String apkPath)
	{
		Drawable drawable = null;
		try 
		{
			Class<?> pkgParserCls = Class.forName("android.content.pm.PackageParser");
			Constructor<?> pkgpCsr = pkgParserCls.getConstructor(String.class);
			Object pkgParser = pkgpCsr.newInstance(apkPath);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			displayMetrics.setToDefaults();
			Method pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod("parsePackage", new Class[]{File.class, String.class,
					DisplayMetrics.class, int.class});
			Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser, new Object[]{new File(apkPath), apkPath,
				displayMetrics, 0});
			        	            
			Field appInfoFld = pkgParserPkg.getClass().getDeclaredField("applicationInfo");
			ApplicationInfo appInfoObj = (ApplicationInfo) appInfoFld.get(pkgParserPkg);
			Class<?> asstMgrCls = Class.forName("android.content.res.AssetManager");
			Constructor<?> asstMrgCon = asstMgrCls.getConstructor((Class[]) null);
			Object assetMgr = asstMrgCon.newInstance((Object[]) null);
			Method asstMgr_addAssetPathMtd = asstMgrCls.getDeclaredMethod("addAssetPath", new Class[]{String.class});
			asstMgr_addAssetPathMtd.invoke(assetMgr, new Object[]{apkPath});
			Class<?> resCls = Resources.class;
			Constructor<?> resCon = resCls.getConstructor(new Class[]{assetMgr.getClass(), displayMetrics.getClass(),
				this.getResources().getConfiguration().getClass()});
			Object pkgResObj = resCon.newInstance(new Object[]{assetMgr, this.getResources().getDisplayMetrics(),
					this.getResources().getConfiguration()});
			Method resource_getDrawableMethod = resCls.getDeclaredMethod("getDrawable", new Class[]{int.class});
			drawable = (Drawable) resource_getDrawableMethod.invoke(pkgResObj, new Object[]{appInfoObj.icon});
		}
		catch (Exception e) 
		{
		}
		
		if (drawable == null)
		{
			drawable = this.getInstance().getResources().getDrawable(R.drawable.android);
		}
		
		return drawable;
	}
	
	/**
	 * Maps a file type name to "PNG/<NAME>.png" in the assets, with the leading dot removed and
	 * the letters uppercased, so ".mp3" becomes "PNG/MP3.png". A null or empty name gives the
	 * generic file drawable, and a missing asset gives null.
	 */
	public Bitmap loadAssetBitmap(String filename)
	{
		Bitmap bitmap = null;
		if (filename == null || filename.length() == 0)
		{
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.filedialog_file);
		}
		else
		{
			if (filename.indexOf('.') == 0)
				filename = filename.substring(1);
			filename = filename.toUpperCase();
			AssetManager am = getAssets();
			InputStream is = null;
			try
			{
				is = am.open("PNG/" + filename + ".png");
				bitmap = BitmapFactory.decodeStream(is, null, null);
			} 
			catch (IOException e)
			{
			} 
			finally
			{
				if (is != null)
				{
					try
					{
						is.close();
					}
					catch (IOException e)
					{
					}
					is = null;
				}
			}
		}
		
		return bitmap;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		com.veldavel.xanimateclock.util.AppInitializer.getInstance().init(this);
		// Set before the directory, preference and service calls below, all of which go through
		// app.
		app = this;
		// Battery cores read the system's battery broadcast, registered here for the whole app.
		registerReceiver(new com.veldavel.xanimateclock.core.BatteryReceiver(),
				new android.content.IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		XWLib.createAppDirectories();
		widgetManager = com.veldavel.xanimateclock.app.XWidgetManager.getInstance(app);

		// These defaults match the field initializers, so a fresh install keeps the same values.
		localSortType = XWLib.getIntPref(app, "localWidgetListSortType", 0);
		onlineSortType = XWLib.getIntPref(app, "onlineWidgetListSortType", 3);

		isWidgetMenuDisabled = XWLib.getBooleanPref(app, "isDisableWidgetMenu", false);
		isAdBannerDisabled = XWLib.getBooleanPref(app, "isDisableAdBanner", false);

		isAntiFrozenEnabled = XWLib.getBooleanPref(app, "isEnabledAntiFrozen", false);

		isFirstRun = XWLib.getBooleanPref(app, "isFirstRun", true);

		isLogEnabled = XWLib.getBooleanPref(app, "isEnabledLog", false);
		
		Log.i("xwidget", "XWLib ... onCreate---------------------" + android.os.Build.VERSION.SDK_INT);
		// On every process start, widgets are asked to update through this broadcast and the
		// widget service is started.
		Intent intent = new Intent("com.veldavel.xanimateclock.XWAction");
		intent.putExtra("com.veldavel.xanimateclock.NEED_UPDATE_WIDGET", true);
		app.sendBroadcast(intent);
		
		app.startService(new Intent(app, XWidgetService.class));

		// adjustBitmapSize needs the screen size, which is read here.
		updateScreenSize();

		// Built last, sized at a fifth of availMem at startup: 500,000,000 free bytes gives
		// 100,000,000. Code that reads imageCache before this point sees null.
		imageCache = new BitmapCache(this, (int) (XWLib.getAvailableMemory(app) * 0.2f));
	}

	/**
	 * Empties both bitmap caches when the system reports low memory.
	 */
	@Override
	public void onLowMemory() 
	{
		imageCache.evictAll();
		WebImageView.bitmapCache.evictAll();
		super.onLowMemory();
	}

	/**
	 * The system doesn't call onTerminate on real devices, only in emulated process environments.
	 */
	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}
}
