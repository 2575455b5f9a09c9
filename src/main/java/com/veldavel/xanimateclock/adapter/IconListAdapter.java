/*
 * Backs a list view with AppInfo rows: the row count comes from an AppList, while getAppInfo reads
 * from the separate items list. getView binds title, info and icon. It shows a cached icon or a
 * loading placeholder; loadIcon then decodes archive entries inline or queues a ThumbnailLoader
 * with ImageLoader for plain files. Refresh, sort and select calls hand small Runnable tasks to
 * AppList, and those tasks notify the adapter when run. The scroll listener tracks scrolling; when
 * scrolling stops at the last row, it schedules another page load.
 */
package com.veldavel.xanimateclock.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavel.xanimateclock.R;
import com.veldavel.xanimateclock.XWLib;
import com.veldavel.xanimateclock.app.AppInfo;
import com.veldavel.xanimateclock.app.AppList;
import com.veldavel.xanimateclock.util.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class IconListAdapter extends BaseAdapter implements OnScrollListener {
	/**
	 * When true, showBitmap sets the bitmap directly with no cross-fade; being static, it applies
	 * to every adapter instance.
	 */
	private static boolean noFade=true;
	private List items;
	private RefreshListener listener;
	/**
	 * Set by refreshInBackground and cleared by RefreshFinishTask after the new list is installed;
	 * package-visible so that task can reset it.
	 */
	boolean refreshing;
	/**
	 * True from a fling or touch scroll until the next idle state; only onScrollStateChanged
	 * writes it.
	 */
	private boolean scrolling=false;
	protected LayoutInflater inflater;
	protected AppList appList;
	
	public IconListAdapter(Context context, List items){
	
		inflater = LayoutInflater.from(context);
		
		this.items = items;
		
		appList = new AppList();
	}
	

	
	/**
	 * On Ice Cream Sandwich and later with fading on, cross-fades over 200 ms from the current
	 * drawable, or the loading image when there is none, to the new bitmap. If the same Bitmap is
	 * already the end layer of a transition, it returns early so a repeated delivery does not
	 * restart the fade.
	 */
	void showBitmap(ImageView img, Bitmap bitmap) {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH && !noFade) {
			Drawable oldDrawable=img.getDrawable();
			if (oldDrawable==null) {
				oldDrawable=img.getResources().getDrawable(R.drawable.loading);
			} else if (oldDrawable instanceof TransitionDrawable){
				// Takes only the end layer so transitions never nest; the cast relies on that
				// layer being the BitmapDrawable that showBitmap itself built.
				oldDrawable=((TransitionDrawable) oldDrawable).getDrawable(1);
				if (bitmap.equals(((BitmapDrawable)oldDrawable).getBitmap())) {
					return;
				}
			}
			BitmapDrawable newDrawable=new BitmapDrawable(img.getResources(), bitmap);
			
			final TransitionDrawable transDrawable = new TransitionDrawable(
					new Drawable[] { oldDrawable, newDrawable });
			transDrawable.setCrossFadeEnabled(true);
			
			img.setImageDrawable(transDrawable);
			transDrawable.startTransition(200);
		} else {
			img.setImageBitmap(bitmap);
		}
	}


	
	/**
	 * Cancels any pending load for this view first, because a recycled view may still have a load
	 * in flight for another row. Archive entries are decoded synchronously, preferring preview.jpg
	 * over Icon.png. A view whose content description already equals the path is left alone.
	 */
	private void loadIcon(ImageView img, AppInfo appInfo){
		
		ImageLoader.cancel(img);
		final String path=appInfo.getIconPath();
		if (appInfo.archive!=null){
			InputStream is=appInfo.openEntry("preview.jpg");
			if (is==null) {
				is=appInfo.openEntry("Icon.png");
			}
			if (is!=null) {
				if (!path.equals(img.getContentDescription())){
					try {
						Bitmap bitmap=BitmapFactory.decodeStream(is);
						showBitmap(img, bitmap);
					} catch (Exception e) {
						img.setImageResource(R.drawable.unknown_icon);
						img.setBackgroundResource(0);
					}
					
				}
				// The stream is closed whether or not it was decoded, and a close failure is
				// ignored.
				try {
					is.close();
				} catch (IOException e) {
				}
			} else {
				img.setImageResource(R.drawable.unknown_icon);
				img.setBackgroundResource(0);
			}
		} else
			if (!XWLib.fileExists(path)) {
				img.setImageResource(R.drawable.unknown_icon);

			} else if (!path.equals(img.getContentDescription())){

				// Recorded before the async load; getView clears it whenever it shows the loading
				// image, so a rebind there starts the load again.
				img.setContentDescription(path);

				// getThumbnailSize goes to ImageLoader, while ThumbnailLoader itself passes 128 by
				// 128 to the decoder.
				ImageLoader.load(img, new ThumbnailLoader(this, path, img), getThumbnailSize());
			}
	}
	
	/**
	 * Reports to the listener whether more pages remain, along with the loaded and total counts;
	 * with no listener it does nothing.
	 */
	void dispatchRefresh(boolean hasMore) {
		if (listener!=null) {
			listener.onStateUpdated(hasMore, appList.getItemCount(), appList.getTotalCount());
		}
	}
	
	/**
	 * Tells the listener whether loading continues. While the list is incomplete, it posts
	 * LoadMoreTask to the main handler 150 ms later, and that task calls refresh(null) for the
	 * next page.
	 */
	private void checkLoadMore() {
		if (listener!=null) listener.onStateChanged(!appList.isComplete());
		if (!appList.isComplete()){
			XWLib.mainHandler.postDelayed(new LoadMoreTask(this), 150);
		}
	}
	
	protected View createItemView() {
		View convertView=inflater.inflate(R.layout.icon_text_layout_large, null);
		((TextView)convertView.findViewById(R.id.title)).setTextColor(Color.BLACK);	
		return convertView;
	}
	
	public AppInfo getAppInfo(int position) {
		// Returns null for positions outside 0 to getCount()-1 or when items is null. getCount
		// comes from appList, so items must hold at least that many entries or get throws.
		return position<0 || position>=getCount() || items==null ? null : (AppInfo) items.get(position);
	}
	
	public int getThumbnailSize() {
		return 0;
	}
	

	/**
	 * Sets refreshing before the thread starts so isRefreshing reports true at once. The thread
	 * sets appList's type and loads, then RefreshFinishTask installs the list and clears the flag.
	 */
	public void refreshInBackground(final int type, final Runnable callback) {
		refreshing=true;
		new RefreshThread(this, type, callback).start();
	}
	
	public void setListener(RefreshListener listener) {
		this.listener=listener;
	}
	
	/**
	 * Loads the next page into appList; RefreshTask then redraws, runs the callback and reports
	 * whether more remain.
	 */
	public void refresh(Runnable callback) {
		appList.loadMore(new RefreshTask(this, callback));
	}
	

	
	public void setItems(List list) {
		items=list;
		// A non-null list is sorted at once by the global local sort type.
		if (items!=null) sortBy(XWLib.localSortType);
	}
	


	public void sortBy(int sortType) {
		// With nothing to sort it only redraws; otherwise appList rebuilds and NotifyChangedTask
		// redraws.
		if (items==null || items.isEmpty()) notifyDataSetChanged();
		else {
			// The mode is 2 minus the sort type, so sort type 0 gives mode 2 and sort type 2 gives
			// mode 0.
			appList.setMode(2-sortType);
			appList.rebuild(new NotifyChangedTask(this));
		}
	}
	
	public List getItems() {
		return items;
	}
	
	public void selectItem(int position) {
		if (items!=null){
			// Position must be in range, because getAppInfo returns null otherwise and info.index
			// would throw.
			AppInfo info=getAppInfo( position);
			appList.setType(info.index);
			appList.rebuild(new NotifyChangedOnSelectTask(this));
		}
	}
	
	/**
	 * Empties the list object itself, not only this reference, so every other holder of the same
	 * list sees it cleared.
	 */
	public void clearItems() {
		if (items!=null) items.clear();	
		items=null;
	}
	
	public boolean isRefreshing() {
		return refreshing;
	}
	
	public int getTotalCount() {
		return appList.getTotalCount();
	}
	
	@Override
	public int getCount() {
		return appList.getItemCount();
	}

	@Override
	public Object getItem(int position) {
		return getAppInfo(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppInfo appInfo=getAppInfo(position);
		final ViewHolder holder;
		
		// A new row view gets a ViewHolder stored as its tag, and recycled views reuse that tag
		// instead of looking up their children again.
		if (convertView==null){
			holder=new ViewHolder(this);
			convertView=createItemView();
			
			holder.icon=(ImageView) convertView.findViewById(R.id.icon);
			holder.title=(TextView) convertView.findViewById(R.id.title);
			holder.info=(TextView) convertView.findViewById(R.id.info);
			convertView.setTag(holder);
		} else holder=(ViewHolder) convertView.getTag();
		
		if (appInfo!=null){
			Bitmap bm=appInfo.getCachedIcon(XWLib.imageCache);
			// A cache hit is shown directly, and its path becomes the content description so
			// loadIcon skips an identical later load.
			if (bm!=null) {
				holder.icon.setImageBitmap(bm);
				holder.icon.setContentDescription(appInfo.getIconPath());
			} else {
				holder.icon.setImageResource(R.drawable.loading);
				holder.icon.setContentDescription(null);
				if (!scrolling){
					loadIcon(holder.icon, appInfo);
				} else {
					loadIcon(holder.icon, appInfo);
				}
			}		
		
			holder.title.setText(appInfo.getTitle());
			holder.info.setText(appInfo.getInfo());
		}
		
		return convertView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fling and touch scroll both set scrolling. The following idle state clears it, redraws,
		// and checks whether to load more.
		switch (scrollState){
		case OnScrollListener.SCROLL_STATE_IDLE:
			if (scrolling){
				scrolling=false;
				notifyDataSetChanged();
				// Reached the end of the list: try to load more
				if (view.getLastVisiblePosition()==view.getCount()-1 && !appList.isComplete() && getCount()>0){
					checkLoadMore();
				}
			} 
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			scrolling=true;
			break;
		}

	}

}
