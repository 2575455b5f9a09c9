/*
 * Configuration screen for one app widget id. It shows a ViewPager with a local tab (a grid of
 * installed widget items) and an online tab (a list of downloadable widgets filled page by page
 * through an ItemPager). When a local item is picked, its folder and package are written into the
 * "widget<id>" preferences and an update intent is broadcast to the provider class registered for
 * that id before the activity finishes. Callbacks share state through fields (appWidgetId,
 * currentTab, the two adapters) and through XWLib statics for sort types and flags, which
 * PreferenceUtil persists. onCreate reads the id and registers a package receiver, and onDestroy
 * removes that receiver.
 */
package com.veldavel.xanimateclock;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.veldavel.xanimateclock.adapter.IconListAdapter;
import com.veldavel.xanimateclock.adapter.OnlineWidgetAdapter;
import com.veldavel.xanimateclock.app.AppInfo;
import com.veldavel.xanimateclock.app.AppList;
import com.veldavel.xanimateclock.app.XWMainActivity;
import com.veldavel.xanimateclock.app.XWidgetManager;
import com.veldavel.xanimateclock.app.PackageChangeReceiver;
import com.veldavel.xanimateclock.editor.XWidgetEditorActivity;
import com.veldavel.xanimateclock.util.FeedItem;
import com.veldavel.xanimateclock.util.FileUtil;
import com.veldavel.xanimateclock.util.ItemPager;
import com.veldavel.xanimateclock.util.PreferenceUtil;
import com.veldavel.xanimateclock.util.UpdateCheckTask;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Long presses on both the online list and the local grid come back to this class, see
 * onItemLongClick.
 */
public class XWConfigActivity extends BaseActivity implements AdapterView.OnItemLongClickListener {

	/**
	 * TAGS
	 */
	private static final String TAG ="XWConfigActivity";

	ViewPager mainViewPager; // 主Pager
	TextView localTab, onlineTab; // 页卡头标（本地，在线）
	private TextView headerTextView;
    private TextView footerTextView;
	ListView onlineListView;

	IconListAdapter localAdapter;
    GridView localGridView;
    public OnlineWidgetAdapter onlineAdapter;
    public View headerView;
    public View extraHeaderView;
    public View footerView;
    View footerLoadingView;
    /**
     * Index of the visible page: 0 for the local grid, 1 for the online list. updateCounter,
     * onPrepareOptionsMenu and the refresh action branch on it, and it is saved in the instance
     * state under "index".
     */
    int currentTab;
    Menu optionsMenu;
    
    protected ImageView cursorView;// 动画图片
    private TextView counterView;
	/**
	 * 是否正在更新
	 */
	boolean refreshing;
    EditText searchEdit;
	
	/**
	 * Set to false by the local-click, online-click and back-key paths before they move on.
	 */
	private boolean shouldFinish = true;
	private long lastBackTime = 0;

	/**
	 * Id of the widget being configured. It stays 0 unless the launching intent carries
	 * "appWidgetId", and onCreate finishes at once for any value of 0 or below.
	 */
	int appWidgetId = 0;
    /**
     * Read from the "selectWidget" extra. When true, onCreate and setResultCode set no
     * RESULT_CANCELED.
     */
    boolean selectWidgetMode;

	public String folderName = null;
	public String packageName = null;

	/**
	 * 上一次点击的列表项索引
	 */
	public int lastSelectedPosition = -1;
    
    private BroadcastReceiver packageReceiver;
	int pendingCount = 0;
	/**
	 * 是否全部加载完成
	 */
	boolean allLoaded = false;

	/**
	 * 加载线程
	 */
	Thread loadThread = null;
	/**
	 * result intent
	 */
	public Intent resultIntent = null;
    
    /**
     * 是否正在搜索模式下
     */
    private boolean searching = false;
    /**
     * Starts true so unregisterPackageReceiver does nothing before registerPackageReceiver has
     * run; the two methods keep this flag in step with the real registration.
     */
    private boolean receiverUnregistered = true;
    /**
     * Created while the activity is constructed, so tasks posted to it, such as the delayed footer
     * task, run on that thread's looper, the UI thread.
     */
    Handler handler = new Handler();
    SlidingMenu slidingMenu = null;

	/**
	 * Installs a freshly loaded pager into the online adapter, re-sorts it by the saved online
	 * sort type and redraws. A null pager or one whose visible end is 0 is ignored, so the
	 * previous list stays on screen.
	 */
	void updateWidgetList(ItemPager pager) {
		if (pager != null && pager.getVisibleEnd() > 0) {
			onlineAdapter.setPager(pager);
			onlineAdapter.getPager().sortBy(XWLib.onlineSortType);
			onlineAdapter.notifyDataSetChanged();
			
            // More items than one page means more can be fetched, so the footer stays visible. For
            // example, 45 items with a page size of 20 shows the footer; 15 items hides it and
            // marks everything loaded.
            if(pager.getItemCount()> pager.getPageSize()){
                allLoaded = false;
                footerView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
                Log.d(TAG, "show footer layout");
                footerView.setVisibility(View.VISIBLE);
            }else{
                hideFooterLoading();
                allLoaded = true;
            }
            
            updateCounter();
		}
	}

	/**
	 * Starts an online load unless the adapter reports one already running, so repeated taps start
	 * no second download. The header switches to its refreshing state and the footer is hidden
	 * while the adapter downloads; the two runnables are handed to the adapter for completion and
	 * refresh.
	 */
	private void loadOnlineWidgets( boolean force, int type) {
		if (!onlineAdapter.isLoading()) {
			refreshing = true;
			headerView.setVisibility(View.VISIBLE);
			headerView.findViewById(R.id.layout).setVisibility(
					View.VISIBLE);
			headerView.findViewById(R.id.progressBar1).setVisibility(
					View.VISIBLE);
			headerTextView.setText(R.string.refreshing);
            hideFooterLoading();
			// hideHeaderLoading shrinks the header to 1 pixel, so it has to grow back to wrap
			// content here before it can be seen.
			setViewHeight(headerView, ViewGroup.LayoutParams.WRAP_CONTENT);
			onlineAdapter.load(force, type,
					new DownloadCompleteRunnable(this), new RefreshAfterDownloadRunnable(this));
		}
	}

	/**
	 * notifyResult is false for the silent check at startup and true when the user asks from the
	 * menu.
	 */
	private void checkUpdate(boolean notifyResult) {
		new UpdateCheckTask(this, notifyResult).execute();
	}	
	

	/**
	 * Reloads using the type XWidgetManager last loaded; force is true for explicit refreshes and
	 * false after the cache is cleared.
	 */
	private void refreshOnlineWidgets( boolean force) {
		loadOnlineWidgets( force, XWidgetManager.getLoadedType());
	}

    /**
     * Does nothing when the type is unchanged. Otherwise it stores the type in XWLib, persists it
     * under "onlineWidgetListSortType" and re-sorts the current pager in place, if there is one,
     * without downloading again.
     */
    private void setOnlineSortType(int sortType) {
        if(XWLib.onlineSortType != sortType){
            XWLib.onlineSortType = sortType;
            PreferenceUtil.putInt(getApplicationContext(), "onlineWidgetListSortType", XWLib.onlineSortType);
            if(onlineAdapter != null && onlineAdapter.getPager() != null){
                onlineAdapter.getPager().sortBy(sortType);
                onlineAdapter.notifyDataSetChanged();
            }
        }
    }
	/**
	 * 初始化在线壁纸列表
	 */
	private void initOnlineList() {
		// Header and footer are inflated with no parent, so they have no LayoutParams until the
		// list lays them out; setViewHeight leaves them alone until then.
		headerView = getLayoutInflater().inflate(
				R.layout.webwidgetlist_header, null);
		footerView = getLayoutInflater().inflate(
				R.layout.webwidgetlist_footer, null);
		extraHeaderView = getLayoutInflater().inflate(
				R.layout.webwidgetlist_header, null);
		// The footer's inner layout stays hidden until updateWidgetList finds more items than one
		// page.
		footerView.findViewById(R.id.layout).setVisibility(View.GONE);
		
		footerView.setOnClickListener(new XWConfigSaveListener(this));
	
		footerTextView = (TextView) footerView.findViewById(R.id.text1);
		headerTextView = (TextView) headerView
                .findViewById(R.id.textView2);
		
		// Header and footer are added before setListAdapter, which older ListView versions
		// require. With one header, list position 0 is the header row that onOnlineItemClick
		// treats as refresh.
		getOnlineListView().setOnScrollListener(new WidgetManager(this));
		getOnlineListView().addHeaderView(headerView);
        getOnlineListView().addFooterView(footerView);
		onlineAdapter = new OnlineWidgetAdapter(this);
		setListAdapter(onlineAdapter);
	
		// Loads the local grid, not the online list; the online list is filled by
		// loadOnlineWidgets.
		loadWidgetList();
	}

    /**
     * Shows the total count of the current tab and the loaded/total progress text. Nothing changes
     * until the counter view, the current tab's adapter and the online pager all exist.
     */
    final void updateCounter() {
        if (counterView == null
                || (currentTab == 0 && localAdapter == null)
                || (currentTab == 1 && onlineAdapter == null)
                || onlineAdapter.getPager() == null) {
            return;
        }
        
        int count;
        if(currentTab == 0){
            count = localAdapter.getCount();
        }else{
            count = onlineAdapter.getCount();
        }
        int totalCount;
        if(currentTab == 0){
            totalCount = localAdapter.getTotalCount();
        }else{
            totalCount = onlineAdapter.getPager().getItemCount();
        }
        // For example, with 20 of 57 items loaded the counter shows "57", the local footer "20/57"
        // and the online footer the loading text followed by "(20/57)".
        counterView.setText(totalCount+""); 
        ((TextView) footerLoadingView.findViewById(R.id.footer_text)).setText(count+"/"+totalCount);
        
        footerTextView.setText(getString(R.string.LoadingTxt)+"("+count+"/"+totalCount+")");
    
    }

    /**
     * Shows the footer spinner, lets the footer take its natural height, and 200 ms later runs
     * ConfigLoadFinishedRunnable on the UI thread.
     */
    final void showFooterLoading() {
        footerView.findViewById(R.id.progressbar).setVisibility(
                View.VISIBLE);
        setViewHeight(footerView, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        handler.postDelayed(new ConfigLoadFinishedRunnable(this), 200);
    }
    
    private void reloadOnlineWidgets() {
        refreshOnlineWidgets( false);
    }

    /**
     * A requested height of 0 becomes 1 pixel, so a collapsed header or footer keeps 1 pixel of
     * height instead of none.
     */
    public void setViewHeight(View view, int height) {
    	ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // 传入的View可能尚未被layout，此时没有LayoutParams，因此需要检查
            params.height = height == 0 ? 1: height;
            view.setLayoutParams(params);
            view.requestLayout();
        }
    }
    
    /**
     * Binds the widget to the tapped local item without clearing its old preferences, reports
     * RESULT_OK with the id and closes. Items with a null or empty folder name are ignored, and
     * the screen stays open.
     */
    protected void onLocalItemClick(AdapterView<?> parent, View view, int position, long id) {
    	shouldFinish = false;
    	AppInfo item = localAdapter.getAppInfo(position);
		String folderName = item.folderName;
		// Both values go into the per-widget preference set named "widget" plus the id; createNew
		// is set to true.
		if (folderName != null && !"".equals(folderName)) {
			PreferenceUtil.putString("widget" + appWidgetId,
					getApplicationContext(), "folderName", folderName);

			PreferenceUtil.putBoolean("widget" + appWidgetId,
					getApplicationContext(), "createNew", true);
			Log.i(TAG, "folderName = " + folderName);
			Intent updateIntent = new Intent("com.veldavel.xanimateclock.XWAction");
			updateIntent.putExtra("com.veldavel.xanimateclock.NEED_UPDATE_WIDGET",
					true);
			updateIntent.putExtra("appWidgetId", appWidgetId);
			updateIntent.putExtra("onlyCreateDefWidget", false);
			
			Log.d(TAG, "packageContext=" + item.packageContext);
			if (item.packageContext != null) {
				PreferenceUtil.putString("widget" + appWidgetId, getApplicationContext(), "packageName", item.packageContext.getPackageName());
				updateIntent.putExtra("packageName", item.packageContext.getPackageName());
			}
			// The target class is the provider registered for this id, which makes the broadcast
			// explicit to this widget's own provider.
			updateIntent.setClassName(getApplicationContext(), AppWidgetManager
					.getInstance(getApplicationContext())
					.getAppWidgetInfo(appWidgetId).provider.getClassName());
			getApplicationContext().sendBroadcast(updateIntent);
			Intent resultValue = new Intent();
			resultValue.putExtra("appWidgetId", appWidgetId);
			setResult(RESULT_OK, resultValue);
			closeActivity();
		}
    }
    public void setListAdapter(ListAdapter adapter) {
    	onlineListView.setAdapter(adapter);
    }
    
    /**
     * Position 0 is the header row and forces an online refresh. Any other row opens
     * DownloadWidgetActivity with the feed's fields as extras; rows whose feed is missing or has
     * no title do nothing.
     */
    protected void onOnlineItemClick(ListView l, View v, int position, long id) {
		if (position == 0) {// refresh
			refreshOnlineWidgets( true);
		} else {
			FeedItem feed =  onlineAdapter
                    .getFeed(position - getOnlineListView().getHeaderViewsCount());
			if (feed != null && feed.getTitle()!= null) {
                Intent downIntent = new Intent(this, DownloadWidgetActivity.class);
                downIntent.putExtra("activity", true);
                downIntent.putExtra("id", position - 1);
                downIntent.putExtra("title", feed.getTitle());
                downIntent.putExtra("link", feed.getLink());
                downIntent.putExtra("img", feed.getImage());
                downIntent.putExtra("author", feed.getAuthor());
                downIntent.putExtra("category", feed.getCategory());
                downIntent.putExtra("updated", feed.getUpdated());
                downIntent.putExtra("rating", feed.getRating());
                downIntent.putExtra("size", feed.getSize());
                downIntent.putExtra("description", feed.getDescription());
                downIntent.putExtra("downloads", feed.getDownloads());
                startActivity(downIntent);
                shouldFinish = false;
			}
		}
    }
    
    /**
     * Loads the local widget list with the given sort type.
     */
    public void loadLocalWidgets(int sortType) {
        // The sort type is saved as the current type so that loadWidgetList later reloads with the
        // same order.
        XWidgetManager.setCurrentType(sortType);

        // The adapter, its listener and the grid wiring are created only once; later calls reuse
        // them and only reload the items.
        if (localAdapter == null) {
            localAdapter = new IconListAdapter(this, null);
            localAdapter.setListener(new ConfigStateListener(this));

            localGridView.setAdapter(localAdapter);
            localGridView.setOnScrollListener(localAdapter);
        }
        
        updateCounter();
        // Items are cleared before the background refresh, so the grid falls back to its empty
        // view, which shows the spinner and the loading text until EmptyListUpdater runs.
        localAdapter.clearItems();
        localGridView.getEmptyView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
        ((TextView) localGridView.getEmptyView().findViewById(R.id.text)).setText(R.string.LoadingTxt);
        localAdapter.refreshInBackground(sortType, new EmptyListUpdater(this));
    }
    
    /**
     * Rebinds the widget to another local item. Bounds are read before removeWidget and the
     * deletion of the preference file, then written back. Read afterwards they would come back as
     * 0, so only the size survives the reset.
     */
    protected void bindLocalWidget(AdapterView<?> parent, View view, int position, long id) {
    	// Unlike onLocalItemClick, this resets every stored setting of the widget before binding
    	// the new item, keeps only the saved bounds and sets no activity result. Items with a null
    	// or empty folder name are ignored.
    	XWidgetManager widgetManager = XWidgetManager.getInstance(getApplicationContext());
		AppInfo item = localAdapter.getAppInfo(position);
        String folderName = item.folderName;
		if (folderName != null && !"".equals(folderName)) {
			int boundWidth = PreferenceUtil.getInt("widget" + appWidgetId,
                    getApplicationContext(), "boundWidth", 0);
			int boundHeight = PreferenceUtil.getInt("widget" + appWidgetId,
                    getApplicationContext(), "boundHeight", 0);
			widgetManager.removeWidget(appWidgetId);

			// The loaded preferences are emptied too, or their next commit would write the old
			// values back. This is the file behind the "widget<appWidgetId>" SharedPreferences in
			// the app's data directory.
			getSharedPreferences("widget" + appWidgetId, MODE_PRIVATE).edit().clear().commit();
			File spFile = new File(getApplicationContext()
                                           .getFilesDir().getParentFile()
                                           .getPath() + "/shared_prefs", "widget"+ appWidgetId + ".xml");
			if (spFile.exists()) {
				spFile.delete();
			}
			// The fresh preference set holds only the new folder, createNew, the saved bounds and
			// isHotspotsInited set to true.
			PreferenceUtil.putString("widget" + appWidgetId, getApplicationContext(), "folderName", folderName);
			PreferenceUtil.putBoolean("widget" + appWidgetId, getApplicationContext(), "createNew", true);
			PreferenceUtil.putInt("widget" + appWidgetId, getApplicationContext(), "boundWidth", boundWidth);
			PreferenceUtil.putInt("widget" + appWidgetId, getApplicationContext(), "boundHeight", boundHeight);
			PreferenceUtil.putBoolean("widget" + appWidgetId, getApplicationContext(), "isHotspotsInited", true);
			
			// finish() only asks for the activity to close, so the update broadcast below is still
			// built and sent.
			closeActivity();
			Intent updateIntent = new Intent(
                    "com.veldavel.xanimateclock.XWAction");
			updateIntent.putExtra(
                    "com.veldavel.xanimateclock.NEED_UPDATE_WIDGET", true);
			updateIntent.putExtra("appWidgetId", appWidgetId);
			updateIntent.putExtra("onlyCreateDefWidget", false);
            
			if (item.packageContext != null) {
				PreferenceUtil.putString("widget" + appWidgetId, getApplicationContext(), "packageName", item.packageContext.getPackageName());
				updateIntent.putExtra("packageName", item.packageContext.getPackageName());
			}
            
			updateIntent.setClassName(
                    getApplicationContext(),
                    AppWidgetManager.getInstance(getApplicationContext())
                    .getAppWidgetInfo(appWidgetId).provider.getClassName());
			getApplicationContext().sendBroadcast(updateIntent);
		}
	}
    
    /**
     * Sets RESULT_CANCELED with the id attached, except in select-widget mode, where no result is
     * set.
     */
    public void setResultCode(int appWidgetId) {
		Intent resultValue = new Intent();
		resultValue.putExtra("appWidgetId", appWidgetId);
		if (!selectWidgetMode) {
			setResult(RESULT_CANCELED, resultValue);
		}
    }

    @Override
    public void finish() {
        Log.d(TAG, "finish");
        super.finish();
    }

    /**
     * Builds every view the pager needs. onlineListView is created in code here, and
     * initOnlineList at the end relies on it, so that call has to stay last.
     */
    @Override
    public void onInitLayout() {
        super.onInitLayout();
        counterView = (TextView) findViewById(R.id.counterView);
        mainViewPager = (ViewPager) findViewById(R.id.mainViewPager);
        cursorView = (ImageView) findViewById(R.id.img_cursor);
        localTab = (TextView) findViewById(R.id.text_local);
        onlineTab = (TextView) findViewById(R.id.text_online);

        findViewById(R.id.pagerTabLayout).setOnTouchListener(new PagerTabTouchListener(this));

        TabClickListener tabListener = new TabClickListener(this);
        localTab.setOnClickListener(tabListener);
        onlineTab.setOnClickListener(tabListener);

		ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.gray_line));
		// The online list is built in code with a 1-pixel gray divider and no divider under its
		// header.
		onlineListView = new ListView(this);
		onlineListView.setHeaderDividersEnabled(false);
		onlineListView.setBackgroundResource(R.color.silver_background);
		onlineListView.setDivider(divider);
		onlineListView.setDividerHeight(1);
		onlineListView.setOnItemClickListener(new LocalItemClickListener(this));
		onlineListView.setOnItemLongClickListener(this);

        // The local page is inflated separately; its empty view and the footer_loading view are
        // the ones loadLocalWidgets and updateCounter update.
        ViewGroup localWidgetView = (ViewGroup) getLayoutInflater().inflate(R.layout.local_widget_layout_v2, null);
        localGridView = (GridView) localWidgetView.findViewById(R.id.grid_template);
        
        localGridView.setEmptyView(localWidgetView.findViewById(R.id.empty));
        footerLoadingView = localWidgetView.findViewById(R.id.footer_loading);	
        localGridView.setBackgroundResource(R.color.silver_white_background);
        localGridView.setOnItemLongClickListener(this);
        localGridView.setOnItemClickListener(new LocalGridClickListener(this));
        searchEdit = (EditText) findViewById(R.id.searchEdit);
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
        
        View searchButton = findViewById(R.id.search_btn);
        searchButton.setOnClickListener(new SearchButtonClickListener(this));

        // The pager adapter receives the local page and the search button; the online list is
        // fetched through getOnlineListView rather than passed.
        mainViewPager.setAdapter(new ConfigPagerAdapter(this, localWidgetView, searchButton));

        mainViewPager.setOnPageChangeListener(new ConfigPageChangeListener(this, searchButton));
        
        initOnlineList();
        
        
    }

    /**
     * Reloads the local grid using whatever sort type XWidgetManager currently holds.
     */
    public void loadWidgetList() {
        loadLocalWidgets(XWidgetManager.getCurrentType());
    }
    
    /**
     * Opens the context menu that onCreate registers on the R.id.layout view.
     */
    public void imageMenuClicked(View button) {
        openContextMenu(findViewById(R.id.layout));
    }

	/**
	 * Hides both the inner layout and the footer itself; updateWidgetList makes both visible again
	 * when another page remains.
	 */
	protected void hideFooterLoading() {
		footerView.findViewById(R.id.layout).setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
	}

	/**
	 * Collapses the header to 1 pixel and hides its spinner, layout and the header view itself;
	 * loadOnlineWidgets undoes each step.
	 */
	protected void hideHeaderLoading(){
		setViewHeight(headerView, 1);
		headerView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
		headerView.findViewById(R.id.layout).setVisibility(View.GONE);
		headerView.setVisibility(View.GONE);
	}
	public void closeActivity() {
		finish();
	}
	
	public ListView getOnlineListView(){
		return onlineListView;
	}

	/**
	 * Listens for the app's own install-complete and reload actions and for system package
	 * changes, all through one PackageChangeReceiver instance.
	 */
	public void registerPackageReceiver() {
        IntentFilter pfilter = new IntentFilter("com.veldavel.xanimateclock.widgetInstallComplete");
        pfilter.addAction("com.veldavel.xanimateclock.reloadWidget");
        pfilter.addAction("android.intent.action.PACKAGE_ADDED");
        pfilter.addAction("android.intent.action.PACKAGE_CHANGED");
        pfilter.addAction("android.intent.action.PACKAGE_REMOVED");
        pfilter.addAction("android.intent.action.PACKAGE_REPLACED");
        packageReceiver = new PackageChangeReceiver(this);
        // Registered on the application context, so it has to be unregistered on the same context,
        // as unregisterPackageReceiver does.
        getApplicationContext().registerReceiver(packageReceiver, pfilter);
        // Package broadcasts carry a "package:" uri, which only a filter with that scheme matches.
        IntentFilter packageFilter = new IntentFilter(pfilter);
        packageFilter.addDataScheme("package");
        getApplicationContext().registerReceiver(packageReceiver, packageFilter);
        receiverUnregistered = false;
    }
    
    /**
     * One unregisterReceiver call removes the receiver from both filters it was registered with.
     * The flag is set first, so a second call does nothing, and any exception from the call is
     * dropped.
     */
    public void unregisterPackageReceiver() {
        if(!receiverUnregistered){
            receiverUnregistered = true;
            try {
                getApplicationContext().unregisterReceiver(packageReceiver);
            } catch (Exception e) {

            }
        }
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Flags let the screen appear over the lock screen and dismiss the keyguard. With no valid
		// widget id the activity finishes without setting a content view; otherwise it builds the
		// UI, registers the package receiver and checks for updates silently.
		super.onCreate(savedInstanceState);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        

        // Global flags in XWLib that mark the configuration activity as created and the widget as
        // active.
        XWLib.configActivityCreated = 1;
        XWLib.isWidgetActive = true;
        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_title_background));
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setIcon(R.drawable.icon);
        bar.setHomeButtonEnabled(true);

        // The action bar's home icon is the first child of the parent of the home view, looked up
        // by the app's id and then by android.R.id.home. It gets the slide-menu image and a width
        // and right margin of 0.
        ImageView homeView;
        View home = findViewById(R.id.home);
        if (home  == null) {
            home = findViewById(android.R.id.home);
        }
        ViewGroup parent = (ViewGroup) home.getParent();
        homeView = (ImageView) parent.getChildAt(0);

        homeView.setImageResource(R.drawable.slidemenu_button);
        homeView.getLayoutParams().width = 0;
        ((ViewGroup.MarginLayoutParams) homeView.getLayoutParams()).rightMargin=0;

        Intent configIntent = getIntent();
        Bundle extras = configIntent.getExtras();
        if (extras != null) {         
            // A missing "selectWidget" reads as false. A missing id becomes INVALID_APPWIDGET_ID,
            // which is 0, so the check below closes the activity.
            selectWidgetMode = extras.getBoolean("selectWidget");
            appWidgetId = extras
                .getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        }
		Log.d(TAG, "onCreate:appWidgetId="+appWidgetId);
        if (appWidgetId <= 0) {
            closeActivity();
        } else {
			// RESULT_CANCELED is set before the UI is built, so leaving by any path that sets no
			// other result reports a cancelled configuration, which the widget host treats as a
			// failed setup.
			configIntent.putExtra("appWidgetId", appWidgetId);
            if (!selectWidgetMode) {
                setResult(RESULT_CANCELED, configIntent);
            }
            setContentView(R.layout.xw_selectwidget_activity);
            
			XWLib.createAppDirectories();

			registerForContextMenu(findViewById(R.id.layout));
			registerPackageReceiver();

			// FLAG_NEEDS_MENU_KEY is looked up by reflection, so platforms that lack the field
			// simply skip it.
			try {
				Field field = android.view.WindowManager.LayoutParams.class
						.getField("FLAG_NEEDS_MENU_KEY");
				getWindow().addFlags(field.getInt(null));
			} catch (NoSuchFieldException e) {
				// field not available on this platform
			} catch (IllegalAccessException e) {
			}

            if (!selectWidgetMode) {
                setResult(RESULT_CANCELED);
            }


            // The banner loads only when ads are not disabled; a missing ad view is logged and the
            // rest of onCreate carries on.
            AdView aview = (AdView) findViewById(R.id.aview);
            if (!XWLib.isAdBannerDisabled) {
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID")
                        .build();
                
                if (aview != null) {
                    aview.setBackgroundResource(R.color.silver_white_background);
                    aview.setVisibility(View.VISIBLE);
                    aview.loadAd(adRequest);
                } else {
                    Log.e(getClass().getSimpleName(), "adView is null");
                }
            } else {
                if (aview != null) {
                    aview.setVisibility(View.GONE);
                }
            }
			checkUpdate(false);
        }
    }

    /**
     * Three debug and settings items are hidden. The menu is kept in optionsMenu for the menu key
     * handler and for the sort submenus.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		menu.findItem(R.id.action_disable_adbanners_menu).setVisible(false);
        menu.findItem(R.id.action_enaled_log).setVisible(false);
        menu.findItem(R.id.action_disable_widgets_menu).setVisible(false);
        
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}
    
    /**
     * Removes the package receiver and clears XWidgetManager's widget list before the activity is
     * torn down.
     */
    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy =====================");
        
        unregisterPackageReceiver();
        XWidgetManager.getAppInstance().clearWidgetList();
        super.onDestroy();
    }
    

    /**
     * Only local grid items react: those with a non-empty folder name open the delete dialog,
     * which gets the position through DeleteWidgetCallback. It returns true in every case, which
     * consumes the long press, so no click follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (parent != onlineListView) {
            AppInfo item = localAdapter.getAppInfo(position);
            String folderName = item.folderName;
            if (folderName != null && !"".equals(folderName)) {
                XWMainActivity.showDeleteDialog(this, item, new DeleteWidgetCallback(this, position));
            }           
        }

        return true;
    }

    /**
     * A back press first closes the visible search box. Only when the box is already hidden does
     * it set the cancel result and close. Every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!hideSearchBox()) {
                        shouldFinish = false;
                        setResultCode(appWidgetId);
                        closeActivity();
                    }
                } else {
                    handled = super.onKeyDown(keyCode, event);
                }
                break;

            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * The hardware menu key opens the action_more item of the saved options menu instead of the
     * default menu.
     */
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
            optionsMenu.performIdentifierAction(
                R.id.action_more, 0);
			handled = true;
			break;

		default:
			handled = super.onKeyUp(keyCode, event);
			break;
		}
		return handled;
	}

	/**
	 * Items that open another screen from the home button or the editor return at once. Every
	 * other case, handled or not, also goes on to the superclass after the switch.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
            // The sliding menu is toggled only if one was set up, and the info screen is opened in
            // any case.
            case android.R.id.home:
                if (slidingMenu != null) {
                    slidingMenu.toggle();
                }
                startActivity( new Intent(this, XWInfoActivity.class));
                return handled;
            case R.id.action_local_sort:
            case R.id.action_online_sort:
                // Opening a sort submenu re-runs onPrepareOptionsMenu so the check marks match the
                // current sort type.
                onPrepareOptionsMenu(optionsMenu);
                break;
            case R.id.local_sort_modify_time:
            case R.id.local_sort_title: {
                // Sorting by title stores type 2 and modify time stores 0, in XWLib and under
                // "localWidgetListSortType", then re-sorts the local adapter; a repeat choice does
                // nothing.
                int type = item.getItemId() == R.id.local_sort_title ? 2 : 0;
                if(XWLib.localSortType != type){
                    XWLib.localSortType = type;
                    PreferenceUtil.putInt(getApplicationContext(), "localWidgetListSortType", XWLib.localSortType);
                    localAdapter.sortBy(XWLib.localSortType);
                }  
                
                break;
            }
            case R.id.online_sort_modify_time:
                setOnlineSortType(0);
                break;
            case R.id.online_sort_title:
                setOnlineSortType(1);
                break;
            case R.id.online_sort_download:
                setOnlineSortType(2);
                break;
            case R.id.online_sort_rating:
                setOnlineSortType(3);
                break;
            case R.id.show_all_widgets:
                setOnlineSortType(0);
                break;
            // Refresh reloads AppList on the local tab and forces a new online download on the
            // online tab.
            case R.id.action_refresh:
                if(currentTab == 0){
                    AppList.reload(new AppListCallback(this));
                }else if(currentTab == 1){
                    refreshOnlineWidgets(true);
                }
                break;
            // An empty pager is installed first so the list shows nothing while the cache is
            // deleted. Cached files are removed only when external storage is mounted, and then a
            // non-forced reload starts.
            case R.id.action_clear_cache:{
                onlineAdapter.setPager(new ItemPager());
				onlineAdapter.notifyDataSetChanged();

				if (Environment.MEDIA_MOUNTED.equals(Environment
							.getExternalStorageState())) {
						String path = Environment.getExternalStorageDirectory()
								.getPath()
								+ "/" + XWLib.appDirName + "/Cache/widgets.xml";
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}
						path = Environment.getExternalStorageDirectory().getPath()
								+ "/" + XWLib.appDirName + "/Cache/imgs/";
						file = new File(path);
						if (file.exists()) {
							FileUtil.deleteRecursive(file);
                        }

                        path = Environment.getExternalStorageDirectory()
                            .getPath() + "/" + XWLib.appDirName + "/Cache/";
                        file = new File(path);
                        if (file.exists()) {
                            FileUtil.deleteFilesWithExtension(file, ".xwp");
                        }

                    }
                    reloadOnlineWidgets();
                    break;
                }
            // Flips the banner flag, persists it under "isDisableAdBanner" and shows or hides the
            // banner to match, loading a new ad when it is shown.
            case R.id.action_disable_adbanners_menu:
				XWLib.isAdBannerDisabled = !XWLib.isAdBannerDisabled;
				PreferenceUtil.putBoolean(getApplicationContext(),
						"isDisableAdBanner", XWLib.isAdBannerDisabled);
				AdView aview = (AdView) findViewById(R.id.aview);
				if (!XWLib.isAdBannerDisabled) {
					AdRequest adRequest = new AdRequest.Builder().build();
					if (aview != null) {
						aview.setBackgroundResource(R.color.silver_white_background);
						aview.loadAd(adRequest);
						aview.setVisibility(View.VISIBLE);
					} else {
						Log.e(TAG, "adView is null");
					}
				} else {
					if (aview != null) {
						aview.setVisibility(View.GONE);
					}
				}
				break;
			case R.id.action_enaled_log:
				XWLib.isLogEnabled = !XWLib.isLogEnabled;
				PreferenceUtil.putBoolean(getApplicationContext(),
						"isEnabledLog", XWLib.isLogEnabled);
				break;
			case R.id.action_check_update:
				checkUpdate(true);
				break;
            case R.id.action_open_editor:{
                startActivity(new Intent(this, XWidgetEditorActivity.class));
                return handled;
            }
            case R.id.action_about:
                startActivity(new Intent(getApplicationContext(), XWAboutActivity.class));
                break;
            case R.id.action_info:
                startActivity( new Intent(getApplicationContext(), XWInfoActivity.class));
                break;
            case R.id.action_exit:
                closeActivity();
                break;
            default:
                break;
            
            
        }
        handled = super.onOptionsItemSelected(item);
        return handled;
    }
    
    /**
     * Shows the clear-cache item and the online sort submenu only on the online tab, the local
     * sort submenu only on the local tab, and checks the item that matches the stored sort type.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean handled = false;
        if (menu != null) {
			menu.findItem(R.id.action_clear_cache).setVisible(currentTab == 1);
            // sort menu //
            if(currentTab == 0){
                menu.findItem(R.id.local_sort_modify_time).setChecked(XWLib.localSortType == 0);
                menu.findItem(R.id.local_sort_title).setChecked(XWLib.localSortType == 2);
                menu.findItem(R.id.action_local_sort).setVisible(true);
                menu.findItem(R.id.action_online_sort).setVisible(false);
            }else{
                menu.findItem(R.id.online_sort_modify_time).setChecked(
                        XWLib.onlineSortType == 0);
                menu.findItem(R.id.online_sort_title).setChecked(
                        XWLib.onlineSortType == 1);
                menu.findItem(R.id.online_sort_download)
                    .setChecked( XWLib.onlineSortType == 2);
                menu.findItem(R.id.online_sort_rating).setChecked(
                        XWLib.onlineSortType == 3);
                // Show-all is checked for every online sort type other than 3. With type 2, both
                // the download item and show-all are checked.
                menu.findItem(R.id.show_all_widgets).setChecked(
                        XWLib.onlineSortType != 3);
                menu.findItem(R.id.action_local_sort).setVisible(false);
                menu.findItem(R.id.action_online_sort).setVisible(true);
            }
            
			menu.findItem(R.id.action_disable_widgets_menu).setChecked(
                    XWLib.isWidgetMenuDisabled);
			menu.findItem(R.id.action_disable_adbanners_menu).setChecked(
                    XWLib.isAdBannerDisabled);
			menu.findItem(R.id.action_enaled_log).setChecked(
                    XWLib.isLogEnabled);
            handled = true;
        }
        
        return handled;
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        
        Log.i(TAG, "onRestart =====================");
    }
    
    /**
     * The id is read before super, and the stored value is used only when the bundle has one;
     * otherwise the current id is kept. The tab index defaults to 0.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        appWidgetId = savedInstanceState.getInt("appWidgetId", appWidgetId);
        Log.i(TAG, "onRestoreInstanceState ====================="+appWidgetId);
        currentTab = savedInstanceState.getInt("index");
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
		Log.i(TAG, "onResume =====================");
    }
    
    /**
     * Saves the widget id and the current tab under the keys that onRestoreInstanceState reads
     * back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState =====================");
        outState.putInt("appWidgetId", appWidgetId);
        outState.putInt("index", currentTab);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onStop() {
        Log.i(TAG, "onStop =====================");
        super.onStop();
    }
    

    
    /**
     * Returns true only when it actually hid the search box, which is what lets onKeyDown turn the
     * first back press into closing the search box.
     */
    public boolean hideSearchBox() {
        boolean hidden = false;
        if(searchEdit.getVisibility() == View.VISIBLE){
            searchEdit.setVisibility(View.GONE);
            hidden = true;
        }
        return hidden;
    }
    
}
