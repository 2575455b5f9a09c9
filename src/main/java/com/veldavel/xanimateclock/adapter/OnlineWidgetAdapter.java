package com.veldavel.xanimateclock.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.veldavel.xanimateclock.R;
import com.veldavel.xanimateclock.XWLib;
import com.veldavel.xanimateclock.app.XWidgetManager;
import com.veldavel.xanimateclock.util.DownloadResult;
import com.veldavel.xanimateclock.util.FeedItem;
import com.veldavel.xanimateclock.util.ItemPager;
import com.veldavel.xanimateclock.util.WebImageView;

/**
 * The online tab's list: the catalogue's items up to the current page of the pager.
 */
public class OnlineWidgetAdapter extends BaseAdapter implements Filterable {

	private final Activity activity;
	private ItemPager pager;
	private DownloadResult result;
	private boolean loading = false;

	public OnlineWidgetAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Loads the catalogue on a background thread: from the cached Cache/widgets.xml unless force,
	 * else (or when there is no cache) from the network, which refreshes the cache. Back on the
	 * main thread the result (null when the load failed) becomes the pager; a failed load keeps the
	 * pager. onError runs after a failed load, then onComplete runs in every case.
	 */
	public void load(final boolean force, final int type, final Runnable onComplete, final Runnable onError) {
		loading = true;
		new Thread() {
			public void run() {
				XWidgetManager manager = XWidgetManager.getAppInstance();
				ItemPager result = null;
				if (!force) result = manager.loadWidgetIndex(null, type);
				if (result == null) result = manager.fetchWidgetIndex(null, type);
				final DownloadResult loaded = (DownloadResult) result;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						loading = false;
						OnlineWidgetAdapter.this.result = loaded;
						if (loaded != null) setPager(loaded);
						notifyDataSetChanged();
						if (loaded == null && onError != null) onError.run();
						if (onComplete != null) onComplete.run();
					}
				});
			}
		}.start();
	}

	public boolean isLoading() {
		return loading;
	}

	public void setPager(ItemPager pager) {
		this.pager = pager;
	}

	public ItemPager getPager() {
		return pager;
	}

	/**
	 * The outcome of the last load, null when it failed.
	 */
	public DownloadResult getResult() {
		return result;
	}

	/**
	 * Shows the next page and tells whether it is the last.
	 */
	public boolean isLastPage() {
		return !hasMorePages();
	}

	/**
	 * Shows the next page and tells whether pages remain after it.
	 */
	public boolean hasMorePages() {
		if (pager == null) return false;
		boolean more = pager.nextPage();
		notifyDataSetChanged();
		return more;
	}

	/**
	 * Filters the list by a text in the title or description (ItemPager.setFilter), keeping the
	 * chosen sort.
	 */
	@Override
	public Filter getFilter() {
		return new Filter() {
			protected FilterResults performFiltering(CharSequence constraint) {
				return new FilterResults();
			}

			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (pager == null) return;
				pager.setFilter(constraint == null ? null : constraint.toString());
				pager.sortBy(XWLib.onlineSortType);
				notifyDataSetChanged();
			}
		};
	}

	public FeedItem getFeed(int position) {
		return pager == null ? null : pager.getItem(position);
	}

	@Override
	public int getCount() {
		return pager == null ? 0 : pager.getVisibleEnd();
	}

	@Override
	public Object getItem(int position) {
		return getFeed(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(activity).inflate(R.layout.webwidgetlist_item, parent, false);
		}
		FeedItem item = getFeed(position);
		if (item == null) return row;
		WebImageView img = (WebImageView) row.findViewById(R.id.img);
		img.setImageDrawable(null);
		if (item.getImage() != null) img.setImageURI(Uri.parse(item.getImage()));
		((TextView) row.findViewById(R.id.title)).setText(item.getTitle());
		((TextView) row.findViewById(R.id.rating)).setText(item.getRating());
		((TextView) row.findViewById(R.id.author)).setText(activity.getString(R.string.author) + ": " + item.getAuthor());
		((TextView) row.findViewById(R.id.size)).setText(activity.getString(R.string.filesize) + ": " + item.getSize());
		((TextView) row.findViewById(R.id.downloads)).setText(activity.getString(R.string.downloads) + ": " + item.getDownloads());
		return row;
	}
}
