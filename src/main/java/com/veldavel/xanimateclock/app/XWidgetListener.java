/*
 * Callbacks a widget's owner receives as the widget is loaded, ready, renders a bitmap, fails, or
 * is recycled.
 */
package com.veldavel.xanimateclock.app;

import android.graphics.Bitmap;

public abstract interface XWidgetListener {
	public abstract void onBitmapReady(WidgetBase widget, Bitmap bitmap);

	public abstract void onError(WidgetBase widget, Exception error);

	public abstract void onLoaded(WidgetBase widget);

	public abstract void onReady(WidgetBase widget);

	public abstract void onRecycled(WidgetBase widget);
}
