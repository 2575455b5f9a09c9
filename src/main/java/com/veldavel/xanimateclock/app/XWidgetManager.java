/*
 * Keeps the app-wide registry of active widgets by id and the list of widget folders installed on
 * storage. Widgets are built from their per-id preference file, stored in a sparse map, reloaded
 * or run through their command cores on demand, and cleared on removal. Folder scans pass through
 * WidgetFolderFilter and WidgetFileReader, and are cached per type in localWidgets until the type
 * changes or the list is cleared. The widget index comes from a cached feed file or, with a
 * network, from a remote feed that also refreshes that cache. One shared instance holds all of
 * this, with its context replaced by each getInstance call.
 */
package com.veldavel.xanimateclock.app;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import com.veldavel.xanimateclock.XWLib;
import com.veldavel.xanimateclock.core.CommandHandler;
import com.veldavel.xanimateclock.core.WeatherCore;
import com.veldavel.xanimateclock.util.CountParser;
import com.veldavel.xanimateclock.util.FeedParser;
import com.veldavel.xanimateclock.util.FileUtil;
import com.veldavel.xanimateclock.util.ItemPager;
import com.veldavel.xanimateclock.util.NetworkUtil;
import com.veldavel.xanimateclock.util.PreferenceUtil;
import com.veldavel.xanimateclock.util.TextUtil;
import com.veldavel.xanimateclock.util.WidgetFileReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XWidgetManager {
	/**
	 * Type whose folder list localWidgets holds; -1 until set, and any value below 1 lists every
	 * type.
	 */
	private static int currentType = -1;
	private static XWidgetManager instance;
	/**
	 * Type passed to the last readWidgetIndex call that found its cache file; stays -1 until then.
	 */
	private static int loadedType = -1;
	private Context context;
	/**
	 * Cached folder scan for currentType; null means not yet scanned.
	 */
	private List<AppInfo> localWidgets;
	/**
	 * Active widgets keyed by widget id.
	 */
	private SparseArray<WidgetBase> widgetMap = new SparseArray();

	/**
	 * Lazily creates the one shared manager; every call swaps in the given context, so instance
	 * methods use whichever context the latest caller passed.
	 */
	public static XWidgetManager getInstance(Context context) {
		if (instance == null) {
			instance = new XWidgetManager();
		}
		instance.context = context;
		return instance;
	}

	/**
	 * Parses the cached index file, defaulting to Cache/widgets.xml under the app folder on
	 * external storage; returns null without touching loadedType when the file is absent.
	 */
	private static ItemPager readWidgetIndex(File file, int type) {
		File cacheFile = file;
		if (cacheFile == null) {
			cacheFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" +
					XWLib.appDirName +
					"/Cache/widgets.xml");
		}
		ItemPager pager;
		if (!cacheFile.exists()) {
			pager = null;
		} else {
			loadedType = type;
			pager = FeedParser.parseFile(cacheFile, type);
		}
		return pager;
	}

	public static void setCurrentType(int type) {
		currentType = type;
	}

	public static int getCurrentType() {
		return currentType;
	}

	/**
	 * Same shared instance as getInstance, but bound to the application object from XWLib.
	 */
	public static XWidgetManager getAppInstance() {
		if (instance == null) {
			instance = new XWidgetManager();
		}
		instance.context = XWLib.getInstance();
		return instance;
	}

	public static int getLoadedType() {
		return loadedType;
	}

	/**
	 * Reloads each registered widget with a positive id, no modified flag and a key equal to the
	 * given one ignoring case, and returns how many it reloaded; a null or empty key or an empty
	 * registry returns 0. For example, keys "Clock", "clock" and "Other" with key "CLOCK" reload
	 * two widgets.
	 */
	public int refreshByPackage(String key) {
		int i = 0;
		if ((this.widgetMap == null)
				|| (!hasWidgets())
				|| (key == null)
				|| ("".equals(key))) {
			return i;
		}
		i = 0;
		for (int j = 0;; ++j) {
			if (j >= this.widgetMap.size()) {
				return i;
			}
			WidgetBase widget = this.widgetMap
					.valueAt(j);
			if (widget != null) {
				if ((widget.getWidgetId() > 0)
						&& (!widget.modified)
						&& (key.equalsIgnoreCase(widget
								.getWidgetKey()))) {
					widget.reload();
					i++;
				}
			}
		}
	}

	public WidgetBase getWidget(int widgetId) {
		return this.widgetMap.get(widgetId);
	}

	/**
	 * Builds a folder widget from the per-widget preference file "widget<id>". Returns null for an
	 * id of 0 or less, an empty tag, or no saved folderName; only a built widget is
	 * registered.
	 */
	public WidgetBase createWidget(int widgetId, String tag) {
		FolderXWidget widget = null;
		if ((widgetId <= 0) || (tag == null) || (tag.length() == 0)) {
			return widget;
		}
		// Get details of the widget that has been created
		String folderName = PreferenceUtil.getStringPrefFromFile("widget" + widgetId, this.context,
				"folderName", null);
		String packageName = PreferenceUtil.getStringPrefFromFile("widget" + widgetId, this.context,
				"packageName", null);
		boolean autoStart = PreferenceUtil.getBooleanPrefFromFile("widget" + widgetId, this.context,
				"createNew", false);

		// Now remove the field as no need
		PreferenceUtil.removePrefFromFile("widget" + widgetId, this.context, "createNew");

		// The createNew flag is already consumed at this point, even when folderName is missing
		// and no widget is built, so initDefaults runs at most once for each time the flag is
		// stored.
		if (folderName != null) {
			widget = new FolderXWidget(this.context, folderName, widgetId);

			// set-up widget properties as per the saved preferences
			widget.setWidgetId(widgetId);
			widget.setWidgetKey(folderName);
			widget.setPackageName(packageName);
			widget.setTag(tag);

			AppWidgetManager manager = AppWidgetManager.getInstance(this.context);

			// get the size of the widget
			widget.setWidthLimit(widget.readInt(
					"boundWidth", 0));
			widget.setHeightLimit(widget.readInt(
					"boundHeight", 0));

			// A stored bound of 0 in either dimension replaces both with the provider's minimum
			// size; otherwise the stored bounds go to onMeasured. E.g. boundWidth 300 with
			// boundHeight 0 gives the provider's minWidth and minHeight, and onMeasured is not
			// called.
			if ((widget.getWidthLimit() == 0) || (widget.getHeightLimit() == 0)) {
				AppWidgetProviderInfo info = manager.getAppWidgetInfo(widgetId);

				widget.setWidthLimit(info.minWidth);
				widget.setHeightLimit(info.minHeight);
			} else {
				widget.onMeasured(widget.getWidthLimit(),
						widget.getHeightLimit());
			}

			// isHotspotsInited, default false, sets the frozen state.
			widget.setFrozen(widget.readBoolean("isHotspotsInited", false));

			// Get all the meta data of widget  i.e properties
			widget.scale = widget.readInt("scale", 100);

			try {
				// align is stored as text: " 2 " parses to 2 after trim, while "left" or an empty
				// string throws and falls back to 0.
				widget.align = Integer.parseInt(widget.readString("align", "0").trim());
			} catch (NumberFormatException e) {
				widget.align = 0;
				e.printStackTrace();
			}

			widget.rotation = widget.readInt("rotate",
					0);
			widget.setPivotX(widget.readFloat(
					"rotateCenterX", 0.5F));
			widget.setPivotY(widget.readFloat(
					"rotateCenterY", 0.5F));
			// Defaults are applied only for a widget flagged createNew, and before reload, so the
			// first load already sees them.
			if (autoStart) {
				widget.initDefaults();
			}
			widget.reload();
			// Registering replaces any widget already stored under this id.
			putWidget(widgetId, widget);
		}
		return widget;
	}

	/**
	 * Downloads the widget index feed and parses it for the given type; returns null with no
	 * network or on an IOException. Unlike loadWidgetIndex it leaves loadedType unchanged.
	 */
	public ItemPager fetchWidgetIndex(File file, int type) {
		ItemPager pager = null;
		File cacheFile = file;
		if (cacheFile == null) {
			cacheFile = new File(
					Environment.getExternalStorageDirectory().getPath() + "/" +
							XWLib.appDirName +
							"/Cache/widgets.xml");
		}
		if (!NetworkUtil.isNetworkAvailable(XWLib.getInstance())) {
			return pager;
		}
		try {
			String text;
			if (XWLib.isChineseLocale())
				text = TextUtil
						.readStreamText(NetworkUtil
								.openUrlStream(
										"https://feed.example/widgets_pro2.txt",
										60));
			else
				text = TextUtil
						.readStreamText(NetworkUtil
								.openUrlStream(
										"https://feed.example/widgets_pro2.txt",
										60));
			// The text is cached only when external storage is mounted and the text is non-empty,
			// but it is parsed either way; the cached copy is what loadWidgetIndex reads later.
			if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
					&& (text != null) && (text.length() > 0))
				FileUtil.saveText(text, cacheFile.getParent(),
						cacheFile.getName());
			pager = FeedParser.parseString(text, type);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pager;
	}

	/**
	 * Snapshot of registered widgets in ascending id order, as SparseArray keeps its keys sorted;
	 * later changes to the registry don't affect the returned list.
	 */
	public List getAllWidgets() {
		ArrayList widgets = new ArrayList(this.widgetMap.size());
		for (int i = 0;; ++i) {
			if (i >= this.widgetMap.size()) {
				return widgets;
			}
			widgets.add(this.widgetMap.valueAt(i));
		}
	}

	public void putWidget(int widgetId, WidgetBase base) {
		this.widgetMap.put(widgetId, base);
	}

	/**
	 * Runs the enabled command cores of every registered widget, skipping everything while
	 * XWLib.isLoading is set. A core marked once runs on every pass; any other runs only when the
	 * current time has reached lastRun plus its delay, e.g. lastRun 10000 and delay 5000 skip it
	 * until 15000 ms.
	 */
	public void runPendingActions(Context context) {
		if ((this.widgetMap == null) || (!hasWidgets()) || (XWLib.isLoading))
			return;
		for (int i = 0;; ++i) {
			if (i >= this.widgetMap.size())
				return;
			Iterator it = this.widgetMap.valueAt(i)
					.getCores().iterator();
			while (true) {
				if (!it.hasNext())
					break;
				CommandHandler core = (CommandHandler) it
						.next();
				if ((core == null)
						|| (!core.isEnabled()))
					continue;
				if (core.isOnce()) {
					core.execute();
					continue;
				}
				if (System.currentTimeMillis() < core.lastRun
						+ core.getDelay())
					continue;
				core.execute();
			}
		}
	}

	/**
	 * Two-step removal: for a widget supplied by another package the first call opens the system
	 * uninstall screen for that package, clears packageContext and returns false; a call with no
	 * packageContext deletes the widget's folder under the widgets directory and returns true.
	 */
	public boolean deleteWidget(AppInfo info) {
		if (info.packageContext != null) {
			Intent intent = new Intent(Intent.ACTION_DELETE,
					Uri.parse("package:"
					+ info.packageContext.getPackageName()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(intent);
			// With packageContext cleared, a second call deletes the local folder instead.
			info.packageContext = null;
			return false;
		}
		FileUtil.deleteRecursive(new File(XWLib.getWidgetsDirectory()
				+ info.folderName));
		return true;
	}

	/**
	 * Lighter variant of createWidget: it reads the same per-id preferences and consumes createNew
	 * the same way, but sets no size, frozen state, scale, align, rotation or pivot and does not
	 * reload before registering.
	 */
	public WidgetBase createDefaultWidget(int widgetId, String tag) {
		FolderXWidget widget = null;
		if ((widgetId <= 0) || (tag == null) || (tag.length() == 0)) {
			return widget;
		}

		String folderName = PreferenceUtil.getStringPrefFromFile("widget" +
				widgetId, this.context,
				"folderName", null);

		String packageName = PreferenceUtil.getStringPrefFromFile("widget" +
				widgetId, this.context,
				"packageName", null);

		boolean autoStart = PreferenceUtil.getBooleanPrefFromFile("widget" +
				widgetId, this.context,
				"createNew", false);

		PreferenceUtil.removePrefFromFile("widget" +
				widgetId, this.context, "createNew");

		Log.i("XWidgetManager", "-- (" + widgetId + ")  Create XWidget :" + folderName + ",packageName=" + packageName);
		if (folderName != null) {
			Log.i("XWidgetManager", "-- (" + widgetId + ")  Create XWidget Default:" + folderName + "======================================");
			widget = new FolderXWidget(this.context, folderName, widgetId);
			widget.setWidgetId(widgetId);
			widget.setWidgetKey(folderName);
			widget.setPackageName(packageName);
			widget.setTag(tag);

			if (autoStart) {
				widget.initDefaults();
			}
			putWidget(widgetId, widget);
		}

		return widget;
	}

	public ItemPager loadWidgetIndex(File file, int type) {
		return readWidgetIndex(file, type);
	}

	/**
	 * The widget's clearAll runs before it leaves the registry; an unknown id is ignored.
	 */
	public void removeWidget(int widgetId) {
		WidgetBase widget = this.widgetMap
				.get(widgetId);
		if (widget != null) {
			widget.clearAll();
			this.widgetMap.remove(widgetId);
			System.gc();
		}
	}

	/**
	 * Runs only enabled WeatherCore instances, with no delay or once check, under the same
	 * empty-registry and isLoading guards as runPendingActions.
	 */
	public void refreshWeatherCores(Context context) {
		if ((this.widgetMap == null)
				|| (!hasWidgets())
				|| (XWLib.isLoading)) {
			return;
		}
		for (int i = 0;; ++i) {
			if (i >= this.widgetMap.size())
			{
				return;
			} else {
				Iterator it = this.widgetMap
						.valueAt(i).getCores().iterator();
				while (true)
				{
					if (!it.hasNext())
						break;
					CommandHandler core = (CommandHandler) it
							.next();
					if ((core != null)
							&& (core.isEnabled())
							&& (WeatherCore.class
									.isInstance(core)))
						core.execute();
				}

			}
		}

	}

	/**
	 * Matches the widget's owner package exactly and case-sensitively, unlike refreshByPackage,
	 * which compares keys ignoring case and skips modified widgets.
	 */
	public void reloadWidgetsOfPackage(String packageName) {
		for (int i = 0; i < this.widgetMap.size(); ++i) {
			WidgetBase w = this.widgetMap.valueAt(i);
			if ((w.getOwnerPackage() == null) || (!w.getOwnerPackage().equals(packageName)))
				continue;
			w.reload();
		}
	}

	public boolean hasWidgets() {
		return this.widgetMap.size() > 0;
	}

	/**
	 * Counts asset subfolders of another installed package that contain a widget.xwl, under the
	 * folder its meta-data names. An unknown package or a failed asset listing returns 0; an entry
	 * whose file fails to open is skipped.
	 */
	public int countPackageWidgets(String packageName) {
		int count = 0;
		String entry;
		try {
			Context packageContext = this.context.createPackageContext(packageName,
					Context.CONTEXT_IGNORE_SECURITY);
			String folderName = getWidgetFolderName(packageContext);
			// Without a meta-data bundle the asset folder defaults to Widgets; a bundle lacking
			// the widget key gives an empty name, which lists the asset root.
			if (folderName == null)
				folderName = "Widgets";
			String entries[] =
					packageContext.getAssets().list(folderName);
			int len = entries.length;
			for (int i = 0; i < len; ++i) {
				entry = entries[i];
				InputStream in;
				try {
					in = packageContext.getAssets()
							.open(folderName + "/"
							+ entry + "/widget.xwl");
					if (in == null)
						continue;
					in.close();
					++count;
				} catch (Exception e) {
					continue;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			return count;
		} catch (IOException e) {
			return count;
		}
		return count;
	}

	/**
	 * -1 turns off the type filter.
	 */
	public List listWidgets() {
		return listWidgetsOfType(-1);
	}

	public List listWidgetsOfType(int type) {
		ArrayList widgets = new ArrayList();
		File[] folders = new File(XWLib.getWidgetsDirectory())
				.listFiles(new WidgetFolderFilter(this));
		// A missing or unreadable widgets directory lists no widgets.
		if (folders == null)
			return widgets;
		int i = folders.length;
		for (int j = 0;; ++j) {
			if (j >= i)
				return widgets;
			File folder = folders[j];
			AppInfo info = WidgetFileReader
					.readWidgetInfo(folder.getAbsolutePath()
							+ "/widget.xwl");
			// Entries whose widget.xwl can't be read are skipped, and a type below 1 accepts every
			// type.
			if ((info == null) || ((type >= 1) && (type != info.type)))
				continue;
			info.lastModified = folder.lastModified();
			info.folderName = folder.getName();
			widgets.add(info);
			// Only the first 19 listed widgets get an image preloaded: the size is checked after
			// adding, so the 20th sees 20. preview.jpg is preferred, Icon.png is the fallback, and
			// a folder with neither is still listed.
			if (widgets.size() < 20) {
				String iconPath = XWLib.getWidgetsDirectory()
						+ info.folderName + "/preview.jpg";
				if (!XWLib.fileExists(iconPath)) {
					iconPath = XWLib.getWidgetsDirectory()
							+ info.folderName + "/Icon.png";
				}
				if (!XWLib.fileExists(iconPath))
					continue;
				XWLib.loadBitmap(iconPath);
			}
		}
	}

	/**
	 * Counts the cached folder scan, not the registered widgets in widgetMap.
	 */
	public int getWidgetCount() {
		if (this.localWidgets == null) {
			return 0;
		}
		return this.localWidgets.size();
	}

	/**
	 * Returns null for a null context or a package with no meta-data bundle, an empty string when
	 * the bundle lacks the widget key, and otherwise the value's text.
	 */
	public String getWidgetFolderName(Context context) {
		String folderName = null;
		if (context != null) {
			Bundle metaData = context.getApplicationInfo().metaData;
			if (metaData != null) {
				Object value = metaData
						.get("com.veldavel.xanimateclock.widget");
				if (value == null) {
					folderName = "";
				} else {
					folderName = value.toString();
				}
			}
		}
		return folderName;
	}

	public boolean hasWidgetFolder(String folderName) {
		return XWLib.fileExists(XWLib.getWidgetsDirectory()
				+ folderName + "/widget.xwl");
	}

	public List getCurrentWidgets() {
		return getWidgetsOfType(currentType);
	}

	/**
	 * Serves the cached scan for a type, rescanning when the type changes or the cache is null or
	 * empty, so a type with no widgets is rescanned on each call. The scan time is logged.
	 */
	public List getWidgetsOfType(int type) {
		if (currentType != type) {
			currentType = type;
			clearWidgetList();
		}
		if (getWidgetCount() == 0) {
			CountParser.start();
			this.localWidgets = listWidgetsOfType(type);
			Log.d("getLocalWidgetList", "getSDCardWidgetList time:"
					+ CountParser.elapsed() + "ms");
		}
		return this.localWidgets;
	}

	/**
	 * Empties the list object itself before dropping it, so a list earlier returned by
	 * getWidgetsOfType or getCurrentWidgets becomes empty too.
	 */
	public void clearWidgetList() {
		if (this.localWidgets != null) {
			this.localWidgets.clear();
		}
		this.localWidgets = null;
	}
}
