package com.veldavel.xanimateclock.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.veldavel.xanimateclock.XWLib;

/**
 * Widgets floating over other apps, each in its own XWidgetView window. A widget is dragged by
 * touch and closed by a long press.
 */
public class AppRegistry {
	private static AppRegistry instance;

	private final Context context;
	private final WindowManager windowManager;
	private final SparseArray views = new SparseArray();
	// Ids count down from -2, so a floating widget never reads a home widget's "widget<id>" settings.
	private int lastId = -1;

	private AppRegistry(Context context) {
		this.context = context;
		this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public static synchronized AppRegistry getInstance() {
		if (instance == null) instance = new AppRegistry(XWLib.getInstance());
		return instance;
	}

	/**
	 * Shows the widget folder widgetKey (of ownerPackage, null for the app's own folder) floating at
	 * the top left. Without the overlay permission the settings screen to grant it opens instead.
	 */
	public void register(String ownerPackage, String widgetKey) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + context.getPackageName()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return;
		}
		XWidgetView view = new XWidgetView(context, --lastId, widgetKey, ownerPackage);
		view.setOnTouchListener(new WidgetDragListener(this));
		view.setOnLongClickListener(new WidgetLongClickListener(this));
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		views.put(view.getId(), view);
		windowManager.addView(view, params);
		view.renderAsync();
	}

	/**
	 * Null for a view that is not a floating widget.
	 */
	WindowManager.LayoutParams getLayoutParams(View view) {
		if (views.get(view.getId()) != view) return null;
		return (WindowManager.LayoutParams) view.getLayoutParams();
	}

	/**
	 * A new touch: the widget is not moved until moveView says so.
	 */
	void startDrag(View view) {
		((XWidgetView) view).setMoved(false);
	}

	/**
	 * Marks the widget moved, so the touch's release is not taken as a click on it.
	 */
	void moveView(XWidgetView view, int x, int y) {
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
		params.x = x;
		params.y = y;
		view.setMoved(true);
		windowManager.updateViewLayout(view, params);
	}

	/**
	 * Closes the floating widget.
	 */
	void handleLongClick(int viewId) {
		XWidgetView view = (XWidgetView) views.get(viewId);
		if (view == null) return;
		views.remove(viewId);
		windowManager.removeView(view);
		view.releaseXWidget();
	}
}
