package com.veldavel.xanimateclock;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * XWLib.imageCache: bitmaps keyed by path (or by extension for file type icons), sized in bytes.
 * When the free memory is unknown (maxBytes 0), the budget is an eighth of the app's memory class.
 */
class BitmapCache extends LruCache {

	BitmapCache(Context context, int maxBytes) {
		super(maxBytes > 0 ? maxBytes
				: ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024 / 8);
	}

	@Override
	protected int sizeOf(Object key, Object value) {
		Bitmap bm = (Bitmap) value;
		return bm.getRowBytes() * bm.getHeight();
	}

}
