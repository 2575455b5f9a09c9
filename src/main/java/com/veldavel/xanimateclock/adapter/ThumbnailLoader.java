/*
 * Loads one file's thumbnail for ImageLoader. loadBitmap checks the shared image cache by path; on
 * a miss it decodes the file through FileStreamSource at 128 by 128 and caches only non-null
 * results. setBitmap shows the unknown icon for null, or hands the bitmap to the adapter's
 * cross-fade.
 */
package com.veldavel.xanimateclock.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.veldavel.xanimateclock.R;
import com.veldavel.xanimateclock.XWLib;
import com.veldavel.xanimateclock.util.BitmapDecoder;
import com.veldavel.xanimateclock.util.ImageSource;

class ThumbnailLoader implements ImageSource {

	final IconListAdapter adapter;
	private final String path;
	private final ImageView imageView;

	ThumbnailLoader(IconListAdapter adapter, String path, ImageView imageView) {
		this.adapter = adapter;
		this.path = path;
		this.imageView = imageView;

	}

	@Override
	public Bitmap loadBitmap() {
		Bitmap bitmap = (Bitmap) XWLib.imageCache.get(path);
		if (bitmap == null) {

			bitmap = BitmapDecoder.decode(new FileStreamSource(this, path), 128, 128);
			if (bitmap != null) {

				XWLib.imageCache.put(path, bitmap);
			}
		}

		return bitmap;
	}

	@Override
	public void setBitmap(ImageView imageView, Bitmap bitmap) {
		if (bitmap == null) {
			imageView.setImageResource(R.drawable.unknown_icon);
		} else {
			// Shows the bitmap on the view captured at construction; the imageView argument is
			// used only for the fallback icon.
			adapter.showBitmap(this.imageView, bitmap);
		}
	}

}
