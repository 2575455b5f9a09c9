/*
 * ImageView that shows images from http or https URIs by fetching them in the background. It is
 * backed by a static LruCache, shared by all instances and keyed by Uri, and by a per-view disk
 * cache folder under the app directory. setImageURI hands other URIs to ImageView and serves
 * cached bitmaps at once. Otherwise it starts an ImageDownloadTask through loadImage, which first
 * cancels any task this view already had. Static helpers decode large files with subsampling and
 * turn a URL into a string without separators or punctuation. saveBitmap writes a bitmap to disk
 * as JPEG.
 */
package com.veldavel.xanimateclock.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.veldavel.xanimateclock.XWLib;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WebImageView extends ImageView {
	
	/**
	 * Constructed with 4194304 (4 * 1024 * 1024); the unit follows BitmapLruCache's sizeOf.
	 */
	public static final LruCache bitmapCache = new BitmapLruCache( 1024 * 1024 * 4);
	
	/**
	 * When true, a cache hit also registers an ImageLayoutListener on the view tree observer.
	 */
	public boolean resizeOnLayout = false;
	
	private AsyncTask downloadTask;
	
	/**
	 * Resource id from the android:src attribute, or 0 when it is absent.
	 */
	int sourceResId = 0;
	
	/** 本地缓存目录*/
	String cacheFolder;
	
	public WebImageView(Context context) {
		this(context, null, 0);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		// Reads the src resource id after the three-argument constructor has set up the cache
		// folder.
		sourceResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
	}
	
	@Override
	public boolean isInEditMode() {
			return true;
	}

	public WebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Without mounted external storage cacheFolder stays null, and setImageURI then refuses
		// every URI.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheFolder = XWLib.getAppDirectory() + "Cache/";
			File dir = new File(cacheFolder);
			if (!dir.exists()) dir.mkdirs();
		}else{
			cacheFolder = null;
		}
	}
	
	public String getCacheFolder(){
		return this.cacheFolder;
	}
	
	public void setCacheFolder(String dir){
		this.cacheFolder = dir;
	}
	
	public static Bitmap decodeSampled(String imgPath){
		Bitmap loaded = null;
		BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(imgPath, o);
        // Only images over 6400 pixels in either dimension are subsampled. E.g. 12800x6000 gives
        // inSampleSize ceil(max(100, 46.875)) = 100; smaller images decode at full size.
        if(o.outHeight>6400 || o.outWidth>6400){
        	o.inSampleSize   = (int)Math.ceil(Math.max(o.outHeight / 128f,o.outWidth / 128f));  
        	o.inJustDecodeBounds = false;  
        	Log.d("WebImageView","rect original h="+o.outHeight+",w="+o.outWidth);
        	try {
				loaded = BitmapFactory.decodeFile(imgPath,o);
				Log.d("WebImageView","rect scaled h="+loaded.getHeight()+",w="+loaded.getWidth());
			} catch (Exception e) {
				e.printStackTrace();
			}
        }else{
        	try {
				loaded = BitmapFactory.decodeFile(imgPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        // Returns null when the file cannot be decoded or decoding throws.
        return loaded;
	}
	
	public static String sanitizeUrl(String url){
		String ret = url;
		if(url!=null){
			// Each of . : / , % ? & = becomes +, and then runs of + (including any already in the
			// input) collapse to one; e.g. "img/x.png?s=2" becomes "img+x+png+s+2". Null input
			// returns null.
			ret = url.replaceAll("[.:/,%?&=]", "+");
			ret = ret.replaceAll("[+]+", "+");
		}
		return ret;
	}
	
	/**
	 * Save a Bitmap image to dest/name
	 * @param bmp Bitmap to save
	 * @param dest Destination folder name
	 * @param name File name
	 * @return the absolute path of the saved file, or null if it could not be opened
	 */
	public String saveBitmap(Bitmap bmp,String dest,String name){
		String ret = null;
		if(bmp!=null){
			File dir = new File(dest+"/");
			if(!dir.exists()){
				// A failure is only logged; file creation and opening below still run and can fail
				// on their own.
				boolean success = dir.mkdirs();
				if(!success){
					Log.e(getClass().getSimpleName(), "create folder failed:"+dir);
				}
			}
			File file = new File(dir,name);
			if(!file.exists()){
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			BufferedOutputStream out = null;
			try {
				out = new BufferedOutputStream(new FileOutputStream(file));
				// Written as JPEG at quality 90 whatever the file name's extension.
				bmp.compress(Bitmap.CompressFormat.JPEG, 90,out);
			} catch (FileNotFoundException e) {
				// The finally block still runs before this null is returned.
				return ret;
			}
			finally{
				if(out!=null){
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Reached once the stream opened and the finally block flushed and closed it.
			ret = file.getAbsolutePath();
		}
		return ret;
	}

	public void loadImage(Uri uri){
		if(this.downloadTask!=null){
			// Any earlier task is cancelled, with interruption allowed, before a new one replaces
			// it.
			this.downloadTask.cancel(true);
			this.downloadTask = null;
		}
		// A fresh task is built on each call because an AsyncTask can execute only once.
		downloadTask = this.createDownloadTask(uri);
		try {
			// Exceptions from execute are only printed, leaving the view without a new image.
			downloadTask.execute(uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setImageURI(Uri uri) {
		if(uri==null) return;
		// This check comes before the scheme test, so without a cache folder even local URIs are
		// not shown.
		if(cacheFolder==null){
			Log.w(getClass().getSimpleName(), "not set cache folder,image will not download");
			return;
		}
		String scheme = uri.getScheme();
		// startsWith("http") admits both http and https; every other scheme goes straight to
		// ImageView.
		if(scheme==null || !scheme.startsWith("http")){
			super.setImageURI(uri);
			return;
		}
		// The Uri itself is the memory-cache key, so equal URIs share one cached bitmap.
		Bitmap bmp = (Bitmap) bitmapCache.get(uri);
		if(bmp!=null){
			this.setImageBitmap(bmp);
			if(this.resizeOnLayout){
				this.getViewTreeObserver().addOnGlobalLayoutListener(new ImageLayoutListener(this,bmp,this));
			}
			return;
		}
		loadImage(uri);
	}
	
	private AsyncTask createDownloadTask(Uri uri){
		return new ImageDownloadTask(this,uri);
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Cancels a pending download when the view is finalized.
		if(this.downloadTask!=null){
			downloadTask.cancel(true);
		}
		super.finalize();
	}
}
