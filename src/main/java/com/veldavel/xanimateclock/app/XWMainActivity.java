/*
 * Runs the main screen: a ViewPager holding an online widget ListView and a local widget GridView,
 * switched by two tabs, plus a search field, an options menu and a context menu. An online load
 * goes from loadOnlineWidgets to OnlineWidgetAdapter.load, which gets result and error runnables
 * bound to this activity; applyWidgetList then takes a loaded ItemPager, sorts it and shows or
 * hides the list footer. A local load goes from loadLocalWidgets to
 * IconListAdapter.refreshInBackground. Sort choices and toggles are kept in static XWLib fields
 * and written through PreferenceUtil. A package receiver registered in onCreate is removed in
 * onDestroy, which also ends the process when XWidgetManager reports no widgets.
 */
package com.veldavel.xanimateclock.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.veldavel.xanimateclock.BaseActivity;
import com.veldavel.xanimateclock.DownloadWidgetActivity;
import com.veldavel.xanimateclock.R;
import com.veldavel.xanimateclock.UpgradeClickListener;
import com.veldavel.xanimateclock.XWAboutActivity;
import com.veldavel.xanimateclock.XWInfoActivity;
import com.veldavel.xanimateclock.XWLib;
import com.veldavel.xanimateclock.adapter.IconListAdapter;
import com.veldavel.xanimateclock.adapter.OnlineWidgetAdapter;
import com.veldavel.xanimateclock.editor.XWidgetEditorActivity;
import com.veldavel.xanimateclock.util.FeedItem;
import com.veldavel.xanimateclock.util.FileUtil;
import com.veldavel.xanimateclock.util.ItemPager;
import com.veldavel.xanimateclock.util.PreferenceUtil;
import com.veldavel.xanimateclock.util.UpdateCheckTask;

import java.io.File;

/**
 * XWMainActivity
 * 主程序Activity
 * 实现在线widget和本地widget管理
 */
public class XWMainActivity extends BaseActivity implements
        AdapterView.OnItemLongClickListener{

    //在线widget View
	public OnlineWidgetAdapter onlineAdapter;

    ViewPager mainPager;
	//本地WidgetView
	GridView localGrid;
	IconListAdapter localAdapter;
	View localFooter;
	//标签view
	TextView onlineTab, localTab;
	//下划线图标
	protected ImageView cursorImage;
    EditText searchEdit;

    /**
     * Holds 0 for the online list and 1 for the local grid; updateCounters, the refresh action and
     * onPrepareOptionsMenu branch on it, and it is kept across instance state under "index".
     */
    int currentTab;

    public View headerView, footerView, refreshHeaderView;
	private TextView headerText, loadingText;

	private TextView counterView;

    /**
     * Read from the launching intent in initViews; when a widget id is present the local page is
     * shown and no online load is started.
     */
    private int appWidgetId;

    /**
     * Starts at 0, so the first back press always shows the toast, because the current time minus
     * 0 is far above 2000 ms.
     */
    private long lastBackPressTime = 0;

    public String pendingTitle = null, pendingLink = null;

    public int selectedPosition = -1;

    int retryCount = 0;

    //header, footer 和listview
	ListView onlineList;

    //读取状态标志
	boolean hasMorePages = false, refreshing;

	Thread workerThread = null;
	
	/**
	 * Guards unregisterPackageReceiver so a second call does not unregister again, which the
	 * platform rejects with IllegalArgumentException.
	 */
	private boolean receiverUnregistered = false;

	/**
	 * Static so other activities can reuse it: the title is the confirm string plus the quoted
	 * item title and "?", and the OK button hands the item and onDelete to DeleteConfirmListener.
	 */
	public static void showDeleteDialog(final Activity parent, final AppInfo data,
			final Runnable onDelete) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				parent);
		builder.setIcon(R.drawable.icon);
		String title = parent.getResources().getString(
				R.string.comfireDeleteWidget)
				+ " \"" + data.getTitle() + "\"?";
		builder.setTitle(title);
		// The message is added only for packaged items; it names the package and passes, as a
		// string, how many placed widgets come from it.
		if(data.packageContext != null){
			int widgetCount = XWidgetManager.getAppInstance().countPackageWidgets(data.packageContext.getPackageName());
			builder.setMessage(parent.getString(R.string.comfireDeleteWidgetMsg, data.packageContext.getPackageName(), "" + widgetCount));
		}
		builder.setPositiveButton(parent.getResources().getString(R.string.OK),
				new DeleteConfirmListener(data, onDelete));
		builder.setNegativeButton(parent.getResources().getString(R.string.Cancel),
				new CancelListener());
		builder.create().show();
	}

    /**
     * A null or empty pager changes nothing, so the earlier list and footer stay as they were;
     * otherwise the new pager is sorted by the current XWLib.onlineSortType before the list is
     * redrawn.
     */
    void applyWidgetList(ItemPager pager){
        if(pager != null && pager.getItemCount() > 0){
            OnlineWidgetAdapter adapter = onlineAdapter;
            adapter.setPager(pager);
            adapter.getPager().sortBy(XWLib.onlineSortType);
            adapter.notifyDataSetChanged();
            updateCounters();
            // When no item remains past the visible end, the footer row is shown and hasMorePages
            // is cleared. Otherwise the footer is hidden and hasMorePages is set.
            if(pager.getItemCount() <= pager.getVisibleEnd()){
                hasMorePages = false;
                footerView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
                footerView.setVisibility(View.VISIBLE);
            }else{
                hideFooterLoading();
                hasMorePages = true;
            }
        }
    }

    /**
     * 读取在线widget列表
     */
    private void loadOnlineWidgets(boolean showHeader, final int sortType) {
		// A call made while the adapter is still loading is ignored, so repeated taps cannot start
		// a second load at the same time.
		if(!onlineAdapter.isLoading()){
			refreshing = true;
			headerView.setVisibility(View.VISIBLE);
			headerView.findViewById(R.id.layout).setVisibility(
					View.VISIBLE);
			headerView.findViewById(R.id.progressBar1).setVisibility(
					View.VISIBLE);
			headerText.setText(R.string.refreshing);
			// Only the header shows the refresh state.
			hideFooterLoading();
			
			// WRAP_CONTENT undoes the one-pixel height that hideHeaderLoading sets.
			setViewHeight(headerView, ViewGroup.LayoutParams.WRAP_CONTENT);

			updateCounters();
			
			onlineAdapter.load(showHeader, sortType, new DownloadResultRunnable(this), 
                    new LoadErrorRunnable(this));
		}
	}

    /**
	 * 按当前加载类型刷新在线widget列表
	 */
	private void refreshOnline(boolean showHeader) {
		// The refresh keeps the type that was last loaded.
		loadOnlineWidgets(showHeader, XWidgetManager.getLoadedType());
	}

	/**
	 * 检查软件更新
	 */
	private void checkForUpdates(boolean ismanual){
		// Called with false from onCreate for the automatic check and with true from the
		// check-update menu item.
		new UpdateCheckTask(XWMainActivity.this, ismanual).execute();
	}
	
	/**
	 * 显示Widget详细信息
	 * @param position
	 */
	private void openWidgetDetail(int position) {
		// List positions count header rows, so the header count is taken off to index the feed;
		// with one header, a tap at position 3 reads feed item 2.
		FeedItem currentItem = onlineAdapter.getFeed(
				position - getOnlineList().getHeaderViewsCount());
		if (currentItem != null && currentItem.getTitle() != null) {
			// Every field the detail screen shows is passed as an intent extra.
			Intent detailIntent = new Intent(this, DownloadWidgetActivity.class);
			detailIntent.putExtra("id", position - 1);
			detailIntent.putExtra("title", currentItem.getTitle());
			detailIntent.putExtra("link", currentItem.getLink());
			detailIntent.putExtra("img", currentItem.getImage());
			detailIntent.putExtra("author", currentItem.getAuthor());
			detailIntent.putExtra("category", currentItem.getCategory());
			detailIntent.putExtra("updated", currentItem.getUpdated());
			detailIntent.putExtra("rating", currentItem.getRating());
			detailIntent.putExtra("size", currentItem.getSize());
			detailIntent.putExtra("description", currentItem.getDescription());
			detailIntent.putExtra("downloads", currentItem.getDownloads());
			startActivity(detailIntent);
			resumeRefresh = false;
		}
	}

	/**
	 * 设置在线apk列表排列方式
	 * @param sortType
	 */
	private void setOnlineSortType(int sortType) {
		// Acts only on a real change: the new type is stored and persisted, and an already loaded
		// pager is re-sorted in place without a new download; with no pager yet, the stored type
		// is applied by the next applyWidgetList.
		if(XWLib.onlineSortType != sortType){
			XWLib.onlineSortType = sortType;
			PreferenceUtil.putInt(getApplicationContext(), "onlineWidgetListSortType", XWLib.onlineSortType);
			if(onlineAdapter != null){
				if(onlineAdapter.getPager() != null){
					onlineAdapter.getPager().sortBy(sortType);
					onlineAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * 初始化Views
	 */
	private void initViews() {
		// Both headers come from the same layout and are inflated with no parent, so their layout
		// params can be null until the list lays them out; setViewHeight skips that case.
		headerView = this.getLayoutInflater().inflate(
				R.layout.webwidgetlist_header, null);
		footerView = this.getLayoutInflater().inflate(
				R.layout.webwidgetlist_footer, null);
		refreshHeaderView =  this.getLayoutInflater().inflate(
				R.layout.webwidgetlist_header, null);

		// The footer's inner layout stays hidden until applyWidgetList finds every item shown.
		footerView.findViewById(R.id.layout).setVisibility(View.GONE);
		footerView.setOnClickListener(new FooterClickListener(this));
		loadingText = (TextView) footerView.findViewById(R.id.text1);
		headerText = (TextView) headerView.findViewById(R.id.textView2);
		
		// Header and footer are added before setOnlineAdapter because list views before API 19
		// reject header and footer views added after an adapter is set; the header becomes
		// position 0, which onOnlineItemClick treats as a refresh tap.
		getOnlineList().setOnScrollListener(new ScrollListener(this));
		getOnlineList().addHeaderView(headerView);
		getOnlineList().addFooterView(footerView);
		
		onlineAdapter = new OnlineWidgetAdapter(XWMainActivity.this);
		setOnlineAdapter(onlineAdapter);

        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if(appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID){
        	reloadOnline();
        }else{
        	// Opening the local page needs the pager adapter, which onInitLayout sets before
        	// calling initViews.
        	mainPager.setCurrentItem(1);
        }
	}
	
	public void registerPackageReceiver(){
		//注册应用安装和刷新广播接收器
		IntentFilter refreshFilter = new IntentFilter("com.veldavel.xanimateclock.widgetInstallComplete");
		refreshFilter.addAction("com.veldavel.xanimateclock.reloadWidget");
		refreshFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		refreshFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		refreshFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		refreshFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		packageReceiver = new PackageChangeReceiver(this);
		// Registered on the application context, so it is not tied to this activity's lifetime and
		// has to be removed explicitly.
		getApplicationContext().registerReceiver(packageReceiver, refreshFilter);		
		// Package broadcasts carry a "package:" uri, which only a filter with that scheme matches.
		IntentFilter packageFilter = new IntentFilter(refreshFilter);
		packageFilter.addDataScheme("package");
		getApplicationContext().registerReceiver(packageReceiver, packageFilter);
	}
	
	/**
	 * 取消广播接收的注册
	 */
	public void unregisterPackageReceiver(){
		//保证只调用一次unregister
		if(!receiverUnregistered){
			receiverUnregistered = true;
			getApplicationContext().unregisterReceiver(packageReceiver);
		}
	}
	
	private boolean resumeRefresh = true;

    boolean autoRefresh = true;
	int currentPage = 0;

    SlidingMenu slidingMenu = null;

    /**
	 * 开始加载在线widget
	 */
	private void reloadOnline() {
		refreshOnline(true);
	}

    // 设置View高度，实现显示或隐藏ListView Header
	public void setViewHeight(View v, int height) {
		// A requested 0 is raised to 1, so a collapsed view keeps a one-pixel height; a view with
		// no layout params is left as it is.
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp != null) {
			if(height == 0){
				height = 1;
			}
			lp.height = height;
			v.setLayoutParams(lp);
		}
	}

	public void setOnlineAdapter(ListAdapter adapter){
		onlineList.setAdapter(adapter);
		onlineList.setTextFilterEnabled(true);
	}
	
	/**
	 * 设置在线widget列表事件
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	protected void onOnlineItemClick(ListView parent, View view, int position, long id){
		// Position 0 is the header view and refreshes with the type last loaded; any other
		// position opens the detail screen.
		if(parent == onlineList){
			if(position == 0){
				refreshOnline(true);
				return;
			}else{
				openWidgetDetail(position);
			}
		}
	}
	
	/**
	 * 长按显示本地widget管理菜单
	 * @param position
	 */
	protected void showItemMenu(int position) {
		// No dialog is shown when the item is missing or its title is null or empty.
		final AppInfo currentItem = localAdapter.getAppInfo(position);		
		if(currentItem == null){
			return;
		}
		final String itemTitle = currentItem.title;
		if(itemTitle == null || "".equals(itemTitle)){
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(currentItem.getTitle());
		// Packaged items get only delete; others get delete and edit, so index 0 means delete in
		// both arrays passed to ItemMenuListener.
		if(currentItem.packageContext != null){
			final String[] menuItems = new String[] {
					getString(R.string.item_delete)
			};
			builder.setItems(menuItems, new ItemMenuListener(this, currentItem, itemTitle, position));
		}else{
			final String[] menuItems = new String[] {
					getString(R.string.item_delete),
					getString(R.string.item_edit)
			};
			builder.setItems(menuItems, new ItemMenuListener(this, currentItem, itemTitle, position));
		}
		builder.show();
	}
	
	/**
	 * Stores the sort type in XWidgetManager so reloadLocal repeats it, and builds the adapter and
	 * its listeners only on the first call; if a refresh is already running, only the counters
	 * update and this request is dropped.
	 */
	public void loadLocalWidgets(int sortType){
		XWidgetManager.setCurrentType(sortType);
		if(localAdapter == null){
			localAdapter = new IconListAdapter(XWMainActivity.this, null);
			localAdapter.setListener(new LocalAdapterListener(this));
			localGrid.setAdapter(localAdapter);
			localGrid.setOnScrollListener(localAdapter);
		}
		updateCounters();
		if(!localAdapter.isRefreshing()){
            // Clearing the items makes the grid show its empty view, which is switched to a
            // progress spinner and loading text while the background refresh runs.
            localAdapter.clearItems();
            localGrid.getEmptyView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
            ((TextView)localGrid.getEmptyView().findViewById(R.id.text)).setText(R.string.LoadingTxt);
            localAdapter.refreshInBackground(sortType, new LocalLoadListener(this));
		}
	}
		
	final void updateCounters() {
		// Returns early while the counter view or the current tab's adapter is not built yet, or
		// while the online pager is null.
		if(counterView == null || currentTab == 1 && localAdapter == null
				|| currentTab == 0 && onlineAdapter == null){
			return;
		}
		if(onlineAdapter.getPager() == null){
            return;
        }
        int shownCount = 0;
        if(currentTab == 1){
            shownCount = localAdapter.getCount();
        }else{
            shownCount = onlineAdapter.getCount();
        }
        int totalCount = 0;
        if(currentTab == 1){
            totalCount = localAdapter.getTotalCount();
        }else{
            totalCount = onlineAdapter.getPager().getItemCount();
        }
        // The counter shows the total, while both footers show shown/total, for example 12 loaded
        // out of 40 gives "12/40".
        counterView.setText("" + totalCount);
        ((TextView)localFooter.findViewById(R.id.footer_text)).setText(shownCount + "/" + totalCount);
		loadingText.setText(getString(R.string.LoadingTxt) + "(" + shownCount + "/" + totalCount + ")");
	}
	
	protected void hideFooterLoading(){
		// Both the inner layout and the footer row are set to GONE, so the row takes no space.
		footerView.findViewById(R.id.layout).setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
	}

    protected void hideHeaderLoading(){
        // Collapses the header to one pixel as well as hiding it; loadOnlineWidgets restores
        // WRAP_CONTENT before showing it again.
        setViewHeight(headerView, 1);
        headerView.findViewById(R.id.progressBar1).setVisibility(
                View.GONE);
        headerView.findViewById(R.id.layout).setVisibility(
                View.GONE);
        headerView.setVisibility(View.GONE);
    }

	final void showFooterLoading(){
		footerView.findViewById(R.id.progressbar).setVisibility(
				View.VISIBLE);
		setViewHeight(footerView, ViewGroup.LayoutParams.WRAP_CONTENT);

		// LoadCompleteRunnable runs 100 ms later on the handler, after the footer has been given
		// its height back.
		handler.postDelayed(new LoadCompleteRunnable(this), 100);
	}

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread.
     */
    Handler handler = new Handler();
	
	public void exitApp(){
		this.finish();
	}
	
	public ListView getOnlineList(){
		return onlineList;
	}
	
	private BroadcastReceiver packageReceiver;

    @Override
    public void onInitLayout() {
        super.onInitLayout();

        // The online list is built in code and the local grid is inflated from its own layout;
        // both are handed to LocalPagerAdapter as the pager's pages.
        mainPager = (ViewPager) findViewById(R.id.mainViewPager);
        counterView = (TextView) findViewById(R.id.counterView);
        if(mainPager == null) return;// 布局中没有ViewPager时不初始化列表
        cursorImage = (ImageView) findViewById(R.id.img_cursor);
        onlineTab = (TextView) findViewById(R.id.text_online);
        localTab = (TextView) findViewById(R.id.text_local);
        TabClickListener tabClickListener = new TabClickListener(this);
        onlineTab.setOnClickListener(tabClickListener);
        localTab.setOnClickListener(tabClickListener);
		// The online list gets a one-pixel gray divider, with no divider under its header.
		ColorDrawable listDivider = new ColorDrawable(getResources().getColor(R.color.gray_line));
		onlineList = new ListView(this);
		onlineList.setHeaderDividersEnabled(false);
		onlineList.setBackgroundResource(R.color.silver_background);
		onlineList.setDivider(listDivider);
		onlineList.setDividerHeight(1);
		onlineList.setOnItemLongClickListener(this);
		onlineList.setOnItemClickListener(new ItemClickListener(this));

		ViewGroup localLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.local_widget_layout_v2, null);
		localGrid = (GridView) localLayout.findViewById(R.id.grid_template);
		localFooter = localLayout.findViewById(R.id.footer_loading);
        // The empty view comes from the same inflated layout and is what loadLocalWidgets fills
        // with the progress spinner and loading text.
        localGrid.setEmptyView(localLayout.findViewById(R.id.empty));
		localGrid.setBackgroundResource(R.color.silver_white_background);
		localGrid.setOnItemLongClickListener(this);
		localGrid.setOnItemClickListener(new GridItemClickListener(this));
        View searchBtn = findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(new SearchClickListener(this));
        searchEdit = (EditText) findViewById(R.id.searchEdit);
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));

        mainPager.setAdapter(new LocalPagerAdapter(this, localLayout));
        mainPager.setOnPageChangeListener(new PageChangeListener(this,searchBtn));
		// initViews runs last because it adds the header and footer to onlineList and may move
		// mainPager to page 1, which needs the pager adapter already set.
		initViews();
    }
	
    public void reloadLocal(){
    	loadLocalWidgets(XWidgetManager.getCurrentType());
	}
    
    /*
     * 点击菜单按钮
     */
    public void imageMenuClicked(View v) {
        this.openContextMenu(findViewById(R.id.layout));
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// The menu is kept so onContextItemSelected can refresh checkmarks and onKeyUp can open
		// the more item.
		this.optionsMenu = menu;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			ViewConfiguration.get(getApplicationContext()).hasPermanentMenuKey();
		}
		menu.findItem(R.id.action_more).setVisible(true);
		return true;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Also serves as the fallback for onOptionsItemSelected; unknown ids return false so the
		// platform handles them.
		boolean returnFlag = true;
		switch (item.getItemId()) {
		case R.id.action_local_sort:
		case R.id.action_online_sort:
			// Reuses the saved menu to refresh checkmarks and tab-specific visibility before the
			// sort submenu opens.
			onPrepareOptionsMenu(optionsMenu);
			break;
		case R.id.local_sort_modify_time:
		case R.id.local_sort_title:
            // Title sort maps to 2 and modify-time sort to 0, the same values onPrepareOptionsMenu
            // checks.
            int sortSetting = item.getItemId() == R.id.local_sort_title ? 2 : 0;
			if(XWLib.localSortType != sortSetting){
				XWLib.localSortType = sortSetting;
				PreferenceUtil.putInt(getApplicationContext(), "localWidgetListSortType", XWLib.localSortType);
				localAdapter.sortBy(XWLib.localSortType);
				onPrepareOptionsMenu(optionsMenu);
			}
			break;
		case R.id.online_sort_modify_time:
			// Online sort codes are 0 modify time, 1 title, 2 downloads and 3 rating, matching the
			// checks in onPrepareOptionsMenu.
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
			
		case R.id.action_refresh: 
			if(currentTab == 1){
				AppList.reload(new AppListRefreshCallback(this));
			}else if(currentTab == 0){
				refreshOnline(true);
			}
			break;
		case R.id.action_clear_cache:
			// The list is emptied first; then, only when external storage is mounted, the cached
			// widgets.xml, the imgs directory and the .xwp files in the cache directory are
			// deleted, and a fresh online load runs either way.
			onlineAdapter.setPager(new ItemPager());
			onlineAdapter.notifyDataSetChanged();
            if(android.os.Environment.MEDIA_MOUNTED.equals(
                    android.os.Environment.getExternalStorageState())){
                String path = android.os.Environment.getExternalStorageDirectory().getPath() + "/" + XWLib.appDirName
                        + "/" + "Cache" + "/" + "widgets.xml";
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }

                path = android.os.Environment.getExternalStorageDirectory().getPath() + "/" + XWLib.appDirName
                        + "/" + "Cache" + "/" + "imgs" + "/";
                file = new File(path);
                if (file.exists()) {
                    FileUtil.deleteRecursive(file);
                }
                
                path = android.os.Environment.getExternalStorageDirectory().getPath() + "/" + XWLib.appDirName
                        + "/" + "Cache" + "/";
                file = new File(path);
                if (file.exists()) {
                    FileUtil.deleteFilesWithExtension(file, ".xwp");
                }
            }
			reloadOnline();
			break;
		case R.id.action_disable_widgets_menu:
			// Each toggle flips the XWLib flag and writes it under its own preference key.
			XWLib.isWidgetMenuDisabled = !XWLib.isWidgetMenuDisabled;
			PreferenceUtil.putBoolean(getApplicationContext(), "isDisableWidgetMenu", XWLib.isWidgetMenuDisabled);
			break;
		case R.id.action_disable_adbanners_menu:
			XWLib.switchAdBanners(XWMainActivity.this);
			break;
		case R.id.action_enaled_log:
			XWLib.isLogEnabled = !XWLib.isLogEnabled;
			PreferenceUtil.putBoolean(getApplicationContext(), "isEnabledLog", XWLib.isLogEnabled);
			break;
		case R.id.action_check_update:
			checkForUpdates(true);
			break;
		case R.id.action_about:
			startActivity(new Intent(getApplicationContext(), XWAboutActivity.class));
			break;
		case R.id.action_info:
			startActivity(new Intent(getApplicationContext(), XWInfoActivity.class));
			break;
		case R.id.action_exit: 
			exitApp();
			break;
		default:
			returnFlag = false;
		}
		return returnFlag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XWLib.isMainActivityCreated = true;
		setContentView(R.layout.xwmainactivity);
        View homeBtn = null;
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_title_background));
        ab.setIcon(R.drawable.icon);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        homeBtn = findViewById(R.id.home);
        // The home view is looked up first by the app id and then by the platform id.
        if(homeBtn == null){
            homeBtn = findViewById(android.R.id.home);
        }
        ViewGroup topBar = (ViewGroup) homeBtn.getParent();
        ImageView image = (ImageView) topBar.getChildAt(0);
        image.setImageResource(R.drawable.slidemenu_button);
        // The first child of the bar holding the home view gets the slide-menu image, but its zero
        // width and right margin make it take no space.
        image.getLayoutParams().width = 0;
        ((ViewGroup.MarginLayoutParams)image.getLayoutParams()).rightMargin = 0;
		XWLib.slideMenuMode = 1;
		XWLib.applySlideMenuMode();

		registerPackageReceiver();
		// On platforms without this constant the lookup throws, and the window is left unchanged.
		try {
			// 通过反射设置FLAG_NEEDS_MENU_KEY
			int needsMenuKeyFlag = WindowManager.LayoutParams.class.getField(
					"FLAG_NEEDS_MENU_KEY").getInt(null);
			getWindow().addFlags(needsMenuKeyFlag);
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
		
		AdView adView = (AdView) findViewById(R.id.aview);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("EDC333CFB78F1E58ECBB6B67AA6048D0").build();
		if(adView != null){
			adView.setBackgroundResource(R.color.silver_background);
			// The ad view's visibility follows isAdBannerDisabled, and an ad is requested whether
			// or not the view is shown.
			adView.setVisibility(XWLib.isAdBannerDisabled ? View.GONE : View.VISIBLE);
			adView.loadAd(adRequest);
		}else{
			Log.e("XWMainActivity", "adView is null");
		}

		// The prompt is shown only while isFirstRun is set; the flag is then cleared both in
		// memory and in preferences.
		if (XWLib.isFirstRun) {
			String title = getString(R.string.notice);
			String message = getString(R.string.free_version_limit);
			AlertDialog promptDialog = new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(R.string.upgrade_pro,
							new UpgradeClickListener(XWMainActivity.this))
					.create();
			promptDialog.setCanceledOnTouchOutside(true);
			promptDialog
					.setOnDismissListener(new InfoDismissListener(XWMainActivity.this));
			promptDialog.show();
		}
		checkForUpdates(false);
		XWLib.isFirstRun = false;
		PreferenceUtil.putBoolean(getApplicationContext(), "isFirstRun", false);
	}

    protected Menu optionsMenu;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// A null menu, as when the options menu has not been created yet, returns false without
		// touching any item.
		if(menu != null){
			// Only the sort submenu for the current tab is shown; the log item is always hidden,
			// though its check state is still kept up to date.
			if(currentTab == 1){
				menu.findItem(R.id.local_sort_modify_time).setChecked(XWLib.localSortType == 0);
				menu.findItem(R.id.local_sort_title).setChecked(XWLib.localSortType == 2);
				menu.findItem(R.id.action_local_sort).setVisible(true);
				menu.findItem(R.id.action_online_sort).setVisible(false);
			}else{
				menu.findItem(R.id.online_sort_modify_time).setChecked(XWLib.onlineSortType == 0);
				menu.findItem(R.id.online_sort_title).setChecked(XWLib.onlineSortType == 1);
				menu.findItem(R.id.online_sort_download).setChecked(XWLib.onlineSortType == 2);
				menu.findItem(R.id.online_sort_rating).setChecked(XWLib.onlineSortType == 3);
				menu.findItem(R.id.show_all_widgets).setChecked(XWLib.onlineSortType != 3);
				menu.findItem(R.id.action_local_sort).setVisible(false);
				menu.findItem(R.id.action_online_sort).setVisible(true);
			}
			menu.findItem(R.id.action_disable_widgets_menu).setChecked(XWLib.isWidgetMenuDisabled);
			menu.findItem(R.id.action_disable_adbanners_menu).setChecked(XWLib.isAdBannerDisabled);
			MenuItem logItem = menu.findItem(R.id.action_enaled_log);
			logItem.setChecked(XWLib.isLogEnabled);
			logItem.setVisible(false);
			return super.onPrepareOptionsMenu(menu);
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// The receiver is removed and the widget list cleared; if XWidgetManager then reports no
		// widgets, resources are released and the process ends, so super.onDestroy is reached only
		// when widgets remain.
		unregisterPackageReceiver();
		XWidgetManager mgr = XWidgetManager.getInstance(getApplicationContext());
		mgr.clearWidgetList();
		if(!mgr.hasWidgets()){
			XWLib.releaseResources();
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}else{
			super.onDestroy();
		}
	}

	@Override
		public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
			// Long clicks on the online list return false and are not consumed; a long click on
			// the local grid opens the item menu.
			if(parent == this.onlineList){
				return false;
			}
			showItemMenu(position);
			return true;
		}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        // super is called first and its result is ignored; ids not handled here go to
        // onContextItemSelected.
        super.onOptionsItemSelected(item);

        switch(item.getItemId()){
            case R.id.action_open_editor:
                startActivity(new Intent(this, XWidgetEditorActivity.class));
                break;
            case android.R.id.home:
                // The sliding menu is toggled only when one has been set; the info screen opens
                // either way.
                if(slidingMenu != null){
                    slidingMenu.toggle();
                }
                startActivity(new Intent(this, XWInfoActivity.class));
                break;
            default:
                retVal = onContextItemSelected(item);
                break;
        }

        return retVal;
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware menu key opens the more item instead of the default options panel.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			optionsMenu.performIdentifierAction(R.id.action_more, 0);
			return true;
		}else{
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 两秒内再按一次返回键退出
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				Toast.makeText(
						this.getApplicationContext(),
						this.getApplicationContext().getResources()
								.getString(R.string.clickagaintoexit),
						Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				exitApp();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity itself are never consumed.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Restores the tab index written by onSaveInstanceState.
		currentTab = state.getInt("index");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("index", currentTab);

		super.onSaveInstanceState(outState);
	}
}
