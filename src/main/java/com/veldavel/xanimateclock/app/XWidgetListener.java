package com.veldavel.xanimateclock.app;

import android.graphics.Bitmap;

/**
 * Callbacks a widget host receives over a widget's lifecycle: loading, readiness, bitmap output,
 * errors and recycling.
 */
public abstract interface XWidgetListener {
	public abstract void onBitmapReady(WidgetBase paramWidgetBase, Bitmap paramBitmap);

	public abstract void onError(WidgetBase paramWidgetBase, Exception paramException);

	public abstract void onLoaded(WidgetBase paramWidgetBase);

	public abstract void onReady(WidgetBase paramWidgetBase);

	public abstract void onRecycled(WidgetBase paramWidgetBase);
}
