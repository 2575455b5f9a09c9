package com.veldavel.xanimateclock.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images for list rows off the main thread. Each view waits for at most one source: a new
 * load or a cancel replaces the pending one, so a recycled row never gets the image of the row it
 * showed before.
 */
public class ImageLoader {

	private static final Map<ImageView, ImageSource> pending = new WeakHashMap<ImageView, ImageSource>();
	private static final ExecutorService workers = Executors.newFixedThreadPool(2);
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void cancel(ImageView view) {
		synchronized (pending) {
			pending.remove(view);
		}
	}

	/**
	 * A size above 0 scales the loaded bitmap to that width and height; 0 keeps the source's size.
	 */
	public static void load(final ImageView view, final ImageSource source, final int size) {
		synchronized (pending) {
			pending.put(view, source);
		}
		workers.execute(new Runnable() {
			public void run() {
				Bitmap loaded = source.loadBitmap();
				if (loaded != null && size > 0) {
					loaded = Bitmap.createScaledBitmap(loaded, size, size, true);
				}
				final Bitmap bitmap = loaded;
				handler.post(new Runnable() {
					public void run() {
						synchronized (pending) {
							if (pending.get(view) != source) {
								return;
							}
							pending.remove(view);
						}
						source.setBitmap(view, bitmap);
					}
				});
			}
		});
	}
}
