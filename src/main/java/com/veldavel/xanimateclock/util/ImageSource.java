package com.veldavel.xanimateclock.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * One image for ImageLoader: loadBitmap runs on a worker thread, setBitmap on the main thread.
 */
public interface ImageSource {

	Bitmap loadBitmap();

	void setBitmap(ImageView imageView, Bitmap bitmap);
}
