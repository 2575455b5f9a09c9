package com.veldavel.xanimateclock.app;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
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

/**
 * Registry of live widgets keyed by app widget id, plus a cached list of widgets found on storage.
 * The static type fields are shared by every caller.
 */
public class XWidgetManager {
	private static int currentType = -1;
	private static XWidgetManager instance;
	private static int loadedType = -1;
	private Context context;
	private List<AppInfo> localWidgets;
	private SparseArray<WidgetBase> widgetMap = new SparseArray();

	/**
	 * Creates the singleton on first use. Every call rebinds the shared context to the argument,
	 * so the latest caller's context wins.
	 */
	public static XWidgetManager getInstance(Context paramContext) {
		if (instance == null) {
			instance = new XWidgetManager();
		}
		instance.context = paramContext;
		return instance;
	}

	/**
	 * A null file means the default cache path on external storage. Returns null when the file is
	 * absent; loadedType changes only when a file is actually parsed.
	 */
	private static ItemPager readWidgetIndex(File paramFile, int paramInt) {
		File localFile3 = paramFile;
		if (localFile3 == null) {
			localFile3 = new File(Environment.getExternalStorageDirectory().getPath() + "/" +
					XWLib.appDirName +
					"/Cache/widgets.xml");
		}
		ItemPager localItemPager;
		if (!localFile3.exists()) {
			localItemPager = null;
		} else {
			loadedType = paramInt;
			localItemPager = FeedParser.parseFile(localFile3, paramInt);
		}
		return localItemPager;
	}

	public static void setCurrentType(int type) {
		currentType = type;
	}

	public static int getCurrentType() {
		return currentType;
	}

	public static XWidgetManager getAppInstance() {
		if (instance == null) {
			instance = new XWidgetManager();
		}
		// Rebinds the shared context to the application instance from XWLib.
		instance.context = XWLib.getInstance();
		return instance;
	}

	public static int getLoadedType() {
		return loadedType;
	}

	/**
	 * Reloads registered widgets whose key matches the package name, ignoring case. Widgets with
	 * an id of 0 or less, or marked modified, are skipped. Returns the number reloaded, which is 0
	 * for null or empty input.
	 */
	public int refreshByPackage(String paramString) {
		int i = 0;
		if ((this.widgetMap == null)
				|| (!hasWidgets())
				|| (paramString == null)
				|| ("".equals(paramString))) {
			return i;
		}
		i = 0;
		for (int j = 0;; ++j) {
			if (j >= this.widgetMap.size()) {
				return i;
			}
			WidgetBase localWidgetBase = this.widgetMap
					.valueAt(j);
			if (localWidgetBase != null) {
				if ((localWidgetBase.getWidgetId() > 0)
						&& (!localWidgetBase.modified)
						&& (paramString.equalsIgnoreCase(localWidgetBase
								.getWidgetKey()))) {
					localWidgetBase.reload();
					i++;
				}
			}
		}
	}

	public WidgetBase getWidget(int paramInt) {
		return (WidgetBase) this.widgetMap.get(paramInt);
	}

	/**
	 * Builds a folder widget from the per-widget preference file "widget<id>". Returns null for an
	 * id of 0 or less, an empty view id, or no saved folderName; only a built widget is
	 * registered.
	 */
	public WidgetBase createWidget(int widgetId, String sViewId) {
		FolderXWidget layout = null;
		if ((widgetId <= 0) || (sViewId == null) || (sViewId.length() == 0)) {
			return layout;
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

		// createNew was removed above even when no folder is saved, so defaults apply only on the
		// first creation after it is set.
		if (folderName != null) {
			layout = new FolderXWidget(this.context, folderName, widgetId);

			// set-up widget properties as per the saved preferences
			layout.setWidgetId(widgetId);
			layout.setWidgetKey(folderName);
			layout.setPackageName(packageName);
			layout.setTag(sViewId);

			AppWidgetManager manager = AppWidgetManager.getInstance(this.context);

			// get the size of the widget
			layout.setWidthLimit(layout.readInt(
					"boundWidth", 0));
			layout.setHeightLimit(layout.readInt(
					"boundHeight", 0));

			// A saved bound of 0 in either dimension falls back to the provider's minimum size.
			// Only saved bounds are passed to onMeasured.
			if ((layout.getWidthLimit() == 0) || (layout.getHeightLimit() == 0)) {
				AppWidgetProviderInfo info = manager.getAppWidgetInfo(widgetId);

				layout.setWidthLimit(info.minWidth);
				layout.setHeightLimit(info.minHeight);
			} else {
				layout.onMeasured(layout.getWidthLimit(),
						layout.getHeightLimit());
			}

			layout.setFrozen(layout.readBoolean("isHotspotsInited", false));

			// Get all the meta data of widget  i.e properties
			layout.scale = layout.readInt("scale", 100);

			// Whitespace is trimmed before parsing. A non-numeric align value falls back to 0
			// instead of failing creation.
			try {
				String alignStr = layout.readString("align", "0");
				int alignValue = Integer.parseInt(alignStr.trim());

				layout.align = alignValue;
			} catch (NumberFormatException e) {
				layout.align = 0;
				e.printStackTrace();
			}

			layout.rotation = layout.readInt("rotate",
					0);
			layout.setPivotX(layout.readFloat(
					"rotateCenterX", 0.5F));
			layout.setPivotY(layout.readFloat(
					"rotateCenterY", 0.5F));
			// Defaults are set before the reload and before the widget is registered.
			if (autoStart) {
				layout.initDefaults();
			}
			layout.reload();
			putWidget(widgetId, layout);
		}
		return layout;
	}

	/**
	 * Downloads the index, caches it in the file (default path when null) and parses it. Returns
	 * null with no network or on an IO failure. The cache is written only when external storage is
	 * mounted and the text is non-empty, but parsing runs either way.
	 */
	public ItemPager fetchWidgetIndex(File paramFile, int paramInt) {
		ItemPager localItemPager = null;
		File localFile = paramFile;
		if (localFile == null) {
			localFile = new File(
					Environment.getExternalStorageDirectory().getPath() + "/" +
							XWLib.appDirName +
							"/Cache/widgets.xml");
		}
		if (!NetworkUtil.isNetworkAvailable(XWLib.getInstance())) {
			return localItemPager;
		}
		try {
			String str;
			if (XWLib.isChineseLocale())
				str = TextUtil
						.readStreamText(NetworkUtil
								.openUrlStream(
										"https://feed.example/widgets_pro2.txt",
										60));
			else
				str = TextUtil
						.readStreamText(NetworkUtil
								.openUrlStream(
										"https://feed.example/widgets_pro2.txt",
										60));
			if (("mounted".equals(Environment.getExternalStorageState()))
					&& (str != null) && (str.length() > 0))
				FileUtil.saveText(str, localFile.getParent(),
						localFile.getName());
			localItemPager = FeedParser.parseString(str, paramInt);
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
		}
		return localItemPager;
	}

	/**
	 * Snapshot in ascending id order; changing the returned list does not affect the registry.
	 */
	public List getAllWidgets() {
		ArrayList localArrayList = new ArrayList(this.widgetMap.size());
		for (int i = 0;; ++i) {
			if (i >= this.widgetMap.size()) {
				return localArrayList;
			}
			localArrayList.add((WidgetBase) this.widgetMap.valueAt(i));
		}
	}

	/**
	 * Replaces any widget already registered under this id.
	 */
	public void putWidget(int widgetId, WidgetBase base) {
		this.widgetMap.put(widgetId, base);
	}

	/**
	 * Executes due commands from every widget's cores. The whole pass is skipped while
	 * XWLib.isLoading is set.
	 */
	public void runPendingActions(Context paramContext) {
		if ((this.widgetMap == null) || (!hasWidgets()) || (XWLib.isLoading))
			return;
		for (int i = 0;; ++i) {
			if (i >= this.widgetMap.size())
				return;
			Iterator localIterator = ((WidgetBase) this.widgetMap.valueAt(i))
					.getCores().iterator();
			while (true) {
				if (!localIterator.hasNext())
					break;
				CommandHandler localCommandHandler = (CommandHandler) localIterator
						.next();
				if ((localCommandHandler == null)
						|| (!localCommandHandler.isEnabled()))
					continue;
				// One-shot handlers bypass the delay check and run on every pass.
				if (localCommandHandler.isOnce()) {
					localCommandHandler.execute();
					continue;
				}
				// Example: with lastRun 10000 and delay 5000, the handler is skipped until the
				// clock reaches 15000 ms.
				if (System.currentTimeMillis() < localCommandHandler.lastRun
						+ localCommandHandler.getDelay())
					continue;
				localCommandHandler.execute();
			}
		}
	}

	/**
	 * For a widget owned by an installed package, opens the system uninstall screen and returns
	 * false because nothing has been deleted yet. Otherwise deletes the widget folder and returns
	 * true.
	 */
	public boolean deleteWidget(AppInfo paramAppInfo) {
		if (paramAppInfo.packageContext != null) {
			Uri localUri = Uri.parse("package:"
					+ paramAppInfo.packageContext.getPackageName());
			Intent localIntent = new Intent("android.intent.action.DELETE",
					localUri);
			localIntent.setFlags(268435456);
			this.context.startActivity(localIntent);
			// With packageContext cleared, a second call deletes the local folder instead.
			paramAppInfo.packageContext = null;
			return false;
		}
		FileUtil.deleteRecursive(new File(XWLib.getWidgetsDirectory()
				+ paramAppInfo.folderName));
		return true;
	}

	/**
	 * Like createWidget, but skips size, scale, align and rotation setup and the initial reload.
	 * The widget is registered without being loaded.
	 */
	public WidgetBase createDefaultWidget(int widgetId, String sViewId) {
		FolderXWidget localFolderXWidget = null;
		if ((widgetId <= 0) || (sViewId == null) || (sViewId.length() == 0)) {
			return localFolderXWidget;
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
			localFolderXWidget = new FolderXWidget(this.context, folderName, widgetId);
			localFolderXWidget.setWidgetId(widgetId);
			localFolderXWidget.setWidgetKey(folderName);
			localFolderXWidget.setPackageName(packageName);
			localFolderXWidget.setTag(sViewId);

			if (autoStart) {
				localFolderXWidget.initDefaults();
			}
			putWidget(widgetId, localFolderXWidget);
		}

		return localFolderXWidget;
	}

	public ItemPager loadWidgetIndex(File paramFile, int paramInt) {
		return readWidgetIndex(paramFile, paramInt);
	}

	/**
	 * Releases the widget's resources before dropping it from the registry. Unknown ids are
	 * ignored.
	 */
	public void removeWidget(int paramInt) {
		WidgetBase localWidgetBase = (WidgetBase) this.widgetMap
				.get(paramInt);
		if (localWidgetBase != null) {
			localWidgetBase.clearAll();
			this.widgetMap.remove(paramInt);
			System.gc();
		}
	}

	/**
	 * Re-executes only enabled WeatherCore handlers and ignores their delay. Skipped while
	 * XWLib.isLoading is set.
	 */
	public void refreshWeatherCores(Context paramContext) {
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
				Iterator localIterator = ((WidgetBase) this.widgetMap
						.valueAt(i)).getCores().iterator();
				while (true)
				{
					if (!localIterator.hasNext())
						break;
					CommandHandler localCommandHandler = (CommandHandler) localIterator
							.next();
					if ((localCommandHandler != null)
							&& (localCommandHandler.isEnabled())
							&& (WeatherCore.class
									.isInstance(localCommandHandler)))
						localCommandHandler.execute();
				}

			}
		}

	}

	/**
	 * Reloads widgets whose owner package equals the argument exactly. Widgets with no owner are
	 * skipped.
	 */
	public void reloadWidgetsOfPackage(String paramString) {
		for (int i = 0; i < this.widgetMap.size(); ++i) {
			WidgetBase w = (WidgetBase) this.widgetMap.valueAt(i);
			if ((w.getOwnerPackage() == null) || (!w.getOwnerPackage().equals(paramString)))
				continue;
			w.reload();
		}
	}

	public boolean hasWidgets() {
		return this.widgetMap.size() > 0;
	}

	/**
	 * Counts asset subfolders of another package that hold widget.xwl. The folder name comes from
	 * that package's meta-data. It defaults to "Widgets" only when there is no meta-data bundle; a
	 * bundle without the key yields "" and lists the asset root. An unknown package or an
	 * unreadable listing returns the count so far.
	 */
	public int countPackageWidgets(String sPackage) {
		int count = 0;
		String str;
		try {
			Context localContext = this.context.createPackageContext(sPackage,
					2);
			String localObject = getWidgetFolderName(localContext);
			if (localObject == null)
				localObject = "Widgets";
			AssetManager assets = localContext
					.getAssets();
			String arrayOfString[] =
					assets.list((String) localObject);
			int len = arrayOfString.length;
			for (int i = 0; i < len; ++i) {
				str = arrayOfString[i];
				InputStream localInputStream;
				try {
					String ff = (String) localObject + "/"
							+ str + "/widget.xwl";
					localInputStream = localContext.getAssets()
							.open(ff);
					// Each entry whose widget.xwl opens counts once. Any failure to open skips
					// that entry.
					if (localInputStream == null)
						continue;
					localInputStream.close();
					++count;
				} catch (Exception localException) {
					continue;
				}
			}
		} catch (PackageManager.NameNotFoundException localNameNotFoundException) {
			return count;
		} catch (IOException localIOException) {
			return count;
		}
		return count;
	}

	public List listWidgets() {
		return listWidgetsOfType(-1);
	}

	/**
	 * Scans the widgets directory for folders holding widget.xwl. A type below 1 accepts every
	 * type. preview.jpg, or Icon.png when it is absent, is loaded only for the first 19 matches.
	 */
	public List listWidgetsOfType(int paramInt) {
		ArrayList localArrayList = new ArrayList();
		File[] arrayOfFile = new File(XWLib.getWidgetsDirectory())
				.listFiles(new WidgetFolderFilter(this));
		// A missing or unreadable widgets directory lists no widgets.
		if (arrayOfFile == null)
			return localArrayList;
		int i = arrayOfFile.length;
		for (int j = 0;; ++j) {
			if (j >= i)
				return localArrayList;
			File localFile1 = arrayOfFile[j];
			AppInfo localAppInfo = WidgetFileReader
					.readWidgetInfo(localFile1.getAbsolutePath()
							+ "/widget.xwl");
			if ((localAppInfo == null) || ((paramInt >= 1) && (paramInt != localAppInfo.type)))
				continue;
			localAppInfo.lastModified = localFile1.lastModified();
			localAppInfo.folderName = localFile1.getName();
			localArrayList.add(localAppInfo);
			if (localArrayList.size() < 20) {
				String str = XWLib.getWidgetsDirectory()
						+ localAppInfo.folderName + "/preview.jpg";
				if (!XWLib.fileExists(str)) {
					str = XWLib.getWidgetsDirectory()
							+ localAppInfo.folderName + "/Icon.png";
				}
				if (!XWLib.fileExists(str))
					continue;
				XWLib.loadBitmap(str);
			}
		}
	}

	public int getWidgetCount() {
		if (this.localWidgets == null) {
			return 0;
		}
		return this.localWidgets.size();
	}

	/**
	 * Returns null when the context or its meta-data bundle is missing. Returns an empty string
	 * when the bundle lacks the widget key.
	 */
	public String getWidgetFolderName(Context paramContext) {
		String str = null;
		if (paramContext != null) {
			Bundle localBundle = paramContext.getApplicationInfo().metaData;
			if (localBundle != null) {
				Object localObject = localBundle
						.get("com.veldavel.xanimateclock.widget");
				if (localObject == null) {
					str = "";
				} else {
					str = localObject.toString();
				}
			}
		}
		return str;
	}

	public boolean hasWidgetFolder(String paramString) {
		return XWLib.fileExists(XWLib.getWidgetsDirectory()
				+ paramString + "/widget.xwl");
	}

	public List getCurrentWidgets() {
		return getWidgetsOfType(currentType);
	}

	/**
	 * Changing the type drops the cached list. An empty list is treated as not cached, so an empty
	 * scan repeats on every call.
	 */
	public List getWidgetsOfType(int paramInt) {
		if (currentType != paramInt) {
			currentType = paramInt;
			clearWidgetList();
		}
		if (getWidgetCount() == 0) {
			CountParser.start();
			List localList = listWidgetsOfType(paramInt);
			this.localWidgets = localList;
			Log.d("getLocalWidgetList", "getSDCardWidgetList time:"
					+ CountParser.elapsed() + "ms");
		}
		return this.localWidgets;
	}

	/**
	 * Lists handed out earlier are emptied too, since they are the same object. Afterwards
	 * getWidgetCount reports 0 and the next request rescans.
	 */
	public void clearWidgetList() {
		if (this.localWidgets != null) {
			this.localWidgets.clear();
		}
		this.localWidgets = null;
	}
}
