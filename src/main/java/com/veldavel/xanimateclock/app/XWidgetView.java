/*
 * Custom view that shows one ViewXWidget, sized to the widget and created with the view's own id
 * and key. renderAsync shows the widget's default bitmap once from a background thread, after
 * which the widget draws itself on later passes. Touches record their position so a click is
 * forwarded to the widget at that point, unless the moved flag marks the gesture as a drag.
 */
package com.veldavel.xanimateclock.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class XWidgetView extends View {
	/**
	 * Set by the render thread; drawn once, scaled to the widget's size, then recycled and
	 * cleared, so every later draw renders the widget live.
	 */
	Bitmap cachedBitmap;
	private int downX;
	private int downY;
	/**
	 * Turns on anti-aliasing for live widget drawing.
	 */
	private DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG);
	private boolean moved;
	private long lastDrawTime = 0L;
	private int zoom = 100;
	
	ViewXWidget xwidget;

	public XWidgetView(Context context, int id, String key, String packageName) {
		super(context);
		setId(id);
		this.xwidget = new ViewXWidget(this, context, key, id);
		this.xwidget.setPackageName(packageName);
		setClickable(true);
	}

	public void renderAsync() {
		new BitmapRenderThread(this).start();
	}

	public void releaseXWidget() {
		if (this.xwidget != null) {
			this.xwidget.clearAll();
		}
	}

	public boolean isMoved() {
		return this.moved;
	}

	@Override
	public void draw(Canvas canvas) {
		if (this.xwidget == null) {
			return;
		}
		if (this.cachedBitmap != null) {
			canvas.drawBitmap(this.cachedBitmap, null, new Rect(0, 0, this.xwidget.getWidth(), this.xwidget.getHeight()), null);
			this.cachedBitmap.recycle();
			this.cachedBitmap = null;
		} else {
			canvas.setDrawFilter(this.drawFilter);
			try {
				this.xwidget.draw(canvas);
				// Success is reported through onLoadFailed with a null exception, failure with the
				// caught one.
				this.xwidget.onLoadFailed(0, null);
			} catch (Exception e) {
				e.printStackTrace();
				this.xwidget.onLoadFailed(0, e);
			}
		}
	}

	public WidgetBase getXwidget() {
		return this.xwidget;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure specs are ignored; the size always comes from the widget.
		setMeasuredDimension(this.xwidget.getWidth(), this.xwidget.getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.downX = ((int) event.getX());
		this.downY = ((int) event.getY());
		Log.d("XWidgetView", "onTouchEvent");
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		Log.d("XWidgetView", "performClick");
		boolean handled;
		if (isMoved()) {
			setMoved(false);
			handled = super.performClick();
		} else {
			if (this.xwidget != null) {
				this.xwidget.clickAt(this.downX, this.downY);
			}
			handled = super.performClick();
		}
		return handled;
	}

	public void setMoved(boolean moved) {
		this.moved = moved;
	}
}
