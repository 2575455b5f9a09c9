package com.veldavel.xanimateclock.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.veldavel.xanimateclock.app.WidgetBase;

/**
 * The image element (tag "image"): shows its source picture stretched over its box. Without a
 * width and height in the layout it takes the picture's size.
 */
public class CustomView extends ClockHandSetting {

	private Bitmap bitmap;
	private String bitmapSource;
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

	public CustomView(WidgetBase widget) {
		super(widget);
	}

	@Override
	public String getKind() {
		return "image";
	}

	/**
	 * The picture shown while the element is not pressed: its source.
	 */
	public String getSrcUp() {
		return source;
	}

	/**
	 * Drops the loaded picture, so the next drawing loads the current source.
	 */
	public void reset() {
		bitmap = null;
		bitmapSource = null;
	}

	@Override
	public void setSource(String source) {
		super.setSource(source);
		reset();
	}

	private Bitmap getBitmap() {
		String src = getSrcUp();
		if (src == null || src.length() == 0) {
			return null;
		}
		if (bitmap == null || !src.equals(bitmapSource)) {
			bitmap = widget.loadBitmapFromPath(src);
			bitmapSource = src;
			if (bitmap != null && getWidth() == 0 && getHeight() == 0) {
				setWidth(bitmap.getWidth());
				setHeight(bitmap.getHeight());
			}
		}
		return bitmap;
	}

	@Override
	public void init() {
		getBitmap();
		super.init();
	}

	@Override
	public void release() {
		bitmap = null;
		bitmapSource = null;
		super.release();
	}

	@Override
	protected void drawContent(Canvas canvas) {
		Bitmap b = getBitmap();
		if (b != null) {
			canvas.drawBitmap(b, null, new Rect(0, 0, getWidth(), getHeight()), paint);
		}
	}
}
