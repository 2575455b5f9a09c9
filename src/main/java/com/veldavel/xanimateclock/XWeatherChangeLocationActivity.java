/*
 * Lets the user set the weather location of the WeatherCore returned by getCommandHandler. A grid
 * shows recent cities from the "history_citys" preference followed by common cities from a
 * resource array, with no city name listed twice. A list shows results of a text search
 * (SearchTask) or of auto-location (AutoLocationTask), both run off the UI thread while a progress
 * dialog shows. selectCity records the choice in history, writes it into the core, requests an
 * update and finishes. When opened for a widget, it reads the current city from the core and hides
 * the back button.
 */
package com.veldavel.xanimateclock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavel.xanimateclock.android.Switch;
import com.veldavel.xanimateclock.core.WeatherCore;
import com.veldavel.xanimateclock.core.location.LocationFuture;
import com.veldavel.xanimateclock.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class XWeatherChangeLocationActivity extends BaseCoreActivity{ 

	public String logTag="XWeatherChangeLocationActivity";
	/**
	 * Text searches use searchLanguage: defaultLanguage, or "en" for queries made only of Latin
	 * letters.
	 */
	public String defaultLanguage="zh-cn";
	public String searchLanguage="en";
	/**
	 * Cleared only when a widget launch finds no widget data.
	 */
	private boolean allowFinish = true;

	public String cityCode;
	public String cityName;
	public String fullCityName;

	public GridView gridView;
	public ListView searchResultList;
	public EditText searchEdit;

	public JSONObject resultJson;
	public JSONArray resultArray;

	LinearLayout searchBackground;
	Switch autoLocationSwitch;
	ArrayList searchResults;
	CityListAdapter resultAdapter;
	
	private CityGridAdapter gridAdapter;
	
	private ArrayList cityItems;
	
	private String[] commonCities;
	
	/**
	 * From the "isWidgetLocation" extra; when true, no result is returned and the back button is
	 * hidden.
	 */
	boolean isWidgetLocation=false;
	
	Handler handler=new Handler();
	private ProgressDialog progressDialog=null;
	
	/**
	 * Filled by dosearchClicked: trimmed, with spaces turned into '+'.
	 */
	public String searchQuery="";
	public String pendingQuery=null;
	
	
	/**
	 * Reloads cityItems from the adapter before indexing, so the position matches what the grid
	 * shows.
	 */
	protected void onGridItemClick(GridView grid, View v, int position,long id) {
		cityItems=gridAdapter.getItems();		
		selectCity(((CityItem)(cityItems.get(position))).name, ((CityItem)(cityItems.get(position))).fullName,((CityItem)(cityItems.get(position))).code);
	}

	protected void onListItemClick(ListView list, View v, int position,long id) {
		searchResults=resultAdapter.getItems();
		selectCity(((LocationItem)(searchResults.get(position))).name,((LocationItem)(searchResults.get(position))).fullName, ((LocationItem)(searchResults.get(position))).code);
	}
	
	
	/**
	 * The "autolocation" name-and-code pair only turns on auto-location for each update, stores
	 * that flag and requests an update. In that case nothing is added to history, no result is
	 * set, and the activity stays open.
	 */
	public void selectCity(String cityName,String fullName,String code){
		if("autolocation".equals(fullName) && "autolocation".equals(code)){
			WeatherCore wCore=(WeatherCore)getCommandHandler();
			if(wCore!=null){
				wCore.autoLocateEachUpdate=true;
				PreferenceUtil.putBoolean(getApplicationContext(),"accuweather.isEnabledAutolocationEachUpdate",wCore.autoLocateEachUpdate);
				wCore.requestUpdate();
			}
			return;
		}
		
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("weather_citys.xml", Activity.MODE_PRIVATE);
		String history = prefs.getString("history_citys", "").trim();
		
		// History entries are "name|fullName|code", newest first, joined by '#'. For example,
		// "a|b|c" before an older "d|e|f" gives "a|b|c#d|e|f". Repeats are not removed here;
		// onCreate skips them when reading.
		String newHistory=cityName + "|" + fullName+"|"+code;
		
		if(!"".equals(history)){
			newHistory=newHistory+"#"+history;	
		}

		Editor editor = prefs.edit();
		editor.putString("history_citys", newHistory);
		editor.commit();
		
		Intent data=new Intent();
		data.putExtra("name", cityName);
		data.putExtra("fullname", fullName);
		data.putExtra("code", code);
		
		WeatherCore wCore=(WeatherCore)getCommandHandler();
		
		// Without a core, the choice is already in history but the activity finishes with no
		// result.
		if(wCore==null){
			finish();
			return;
		}
		
		wCore.cityName=cityName;
	    wCore.fullCityName=fullName;
		wCore.cityCode=code;
		
		wCore.writeValue("cityName", cityName);
		wCore.writeValue("fullCityName", fullName);
		wCore.writeValue("cityCode", code);
		wCore.saveLabels();
		wCore.saveSettings();
		// forceRefresh is set before requestUpdate, so this update uses the new city.
		wCore.forceRefresh = true;
		wCore.requestUpdate();
		
		// Only a standalone launch returns the choice, as RESULT_OK with "name", "fullname" and
		// "code" extras.
		if(!isWidgetLocation) setResult(Activity.RESULT_OK, data);
		
		finish();
	}
	
	
	public void startCityLookup(boolean isDoSearch,String query){
		new Thread(new CityLookupTask(this,isDoSearch,query)).start();
	}
	
	public void autolocationClicked(View v){
		// Ignored while a search or location lookup is still showing its dialog.
		if(progressDialog!=null && progressDialog.isShowing()) return;
		
		showProgress(R.string.autolocation_loading);
		
		gridView.setVisibility(View.GONE);
		searchResultList.setVisibility(View.VISIBLE);

		LocationFuture locationFuture = new LocationFuture();

		// Without a network, a toast is shown and the dialog is dismissed, but the list stays in
		// place of the grid.
		if(!locationFuture.isNetworkAvailable()){
			dismissProgress();
			Toast.makeText(this,"No network",Toast.LENGTH_SHORT).show();
			return;
		}
		locationFuture.then(new AutoLocationTask(this,locationFuture)).execute();
	}
	
	public void backClicked(View v){
		// Goes to XWeatherMainActivity explicitly instead of simply returning.
		startActivity(new Intent(this, XWeatherMainActivity.class));
		finish();
	}
	
	public void closeActivity(){
		finish();
	}
	
	public void dosearchClicked(View v){

		searchQuery = searchEdit.getText().toString().trim();
		// An empty query shows the keyboard and runs no search.
		if(searchQuery==null || "".equals(searchQuery)){
			InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.showSoftInput(searchEdit, 0);
		    return;
		} 
		if(progressDialog!=null && progressDialog.isShowing()) return;
		
		InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		
		showProgress(R.string.search_loading);
		
		gridView.setVisibility(View.GONE);
		searchResultList.setVisibility(View.VISIBLE);
		// Latin-only queries search in "en", others in defaultLanguage. For example, "New York"
		// searches in "en" with the query "New+York".
		searchLanguage = defaultLanguage;
		
		if(isAlphabetic(searchQuery)) searchLanguage="en";
		
		searchQuery = searchQuery.replace(" ", "+");
		new Thread(new SearchTask(this)).start();
	}
	
	/**
	 * True only if query, with spaces removed, is one or more ASCII letters. "" and "  " return false.
	 */
	private boolean isAlphabetic(String query) {
		return query.replace(" ", "").matches("[a-zA-Z]+");
	}
	
	public void menumoreClicked(View v){
		// Opens the menu on img_menu_more, which onCreate registers for context menus.
		openContextMenu(findViewById(R.id.img_menu_more));
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getResources().getString(R.string.app_name));
		// Item ids 0 and 1 are handled in onContextItemSelected.
		menu.add(0, 0, 0, R.string.auto_location);
		menu.add(0, 1, 1, R.string.clear_history);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			autolocationClicked(null);
			break;
		// Clearing history rebuilds the grid from the common cities only.
		case 1: 
			SharedPreferences prefs = getApplicationContext().getSharedPreferences("weather_citys.xml", Activity.MODE_PRIVATE);
			Editor editor = prefs.edit();
			editor.putString("history_citys", "");
			editor.commit();
			
			cityItems.clear();
			for(int i=0; i<commonCities.length; i++){
				String line = commonCities[i];
				if(line==null || "".equals(line)) continue;
				String[] parts = line.split("\\|");
				if(parts.length!=3) continue; //bad line
				if("".equals(parts[0]) || "".equals(parts[1])) continue;

				// A line "a|b|c" becomes name "a", full name "b,a" and code "c".
				cityItems.add(new CityItem(this,parts[0],parts[1]+","+parts[0],parts[2]));
			}
			gridAdapter.notifyDataSetChanged();
			break;
		case 2:
             break;
		case 3:
			break;
		// Returning false lets other handlers take unknown items.
		default:
			return false;
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_xweather_change_location);

		try{
			// The flag is looked up by reflection; if the field is absent, both exceptions are
			// ignored and no flag is added.
			getWindow().addFlags(WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
		}catch(NoSuchFieldException nse){

		}catch(IllegalAccessException ae){}

		Intent intent = getIntent();
		cityName = intent.getStringExtra("cityName");
		fullCityName = intent.getStringExtra("fullCityName");
		cityCode = intent.getStringExtra("cityCode");
		isWidgetLocation=intent.getBooleanExtra("isWidgetLocation",false );
		
		if(isWidgetLocation){
			// A widget launch with no widget data closes at once; otherwise the current city is
			// taken from the core, not from the extras.
			if(getWidgetData()==null){
				allowFinish=false;
				closeActivity();
				return;
			}
			WeatherCore wCore=(WeatherCore)getCommandHandler();
			cityCode=wCore.cityCode;
			cityName=wCore.cityName;
			fullCityName=wCore.fullCityName;
		}

		if(!isWidgetLocation){
			findViewById(R.id.img_back).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_back).setClickable(true);
		} else {
			findViewById(R.id.img_back).setVisibility(View.GONE);
			findViewById(R.id.layout_back).setClickable(false);
		}

		gridView = ((GridView) findViewById(R.id.gridView1));
		searchResultList = (ListView) findViewById(R.id.listView1);
		searchEdit = (EditText)findViewById(R.id.edtsearch);
		((TextView)findViewById(R.id.txt_currentloc)).setText(getString(R.string.current_location_setting)+": "+fullCityName);

		registerForContextMenu(findViewById(R.id.imageView1));
		registerForContextMenu(findViewById(R.id.img_menu_more));
		
		
		cityItems = new ArrayList();
		
		commonCities = getResources().getStringArray(R.array.common_weather_city);
		
		HashMap hmCities = new HashMap();
		
		SharedPreferences historyPreferences = getSharedPreferences("weather_citys.xml",Activity.MODE_PRIVATE);
		
		String history = historyPreferences.getString("history_citys", "").trim();
		// Two-field entries (name|code) use the name as the full name, and three-field entries are
		// name|full|code. Other field counts and empty fields are skipped. Only the first entry
		// for a name is kept, so the newest choice of a city wins.
		String[] items = history.split("#");
		
		for(int i=0;i<items.length;i++){
			String itemStr=items[i].trim();
			if(itemStr==null || "".equals(itemStr)) continue;
			String[] itemVal = itemStr.split("\\|");
			if(itemVal.length == 2){
				if("".equals(itemVal[0]) || "".equals(itemVal[1])) continue;
				if(hmCities.get(itemVal[0])==null){
					hmCities.put(itemVal[0], itemVal[1]);
					cityItems.add(new CityItem(this,itemVal[0],itemVal[0],itemVal[1]));
				}
			} else if(itemVal.length ==3){
				if("".equals(itemVal[0]) || "".equals(itemVal[1]) || "".equals(itemVal[2])) continue;
				if(hmCities.get(itemVal[0])==null){
					hmCities.put(itemVal[0], itemVal[2]);
					cityItems.add(new CityItem(this,itemVal[0],itemVal[1],itemVal[2]));
				}
			}
		}

		// Common cities are added after history, and any name already listed is skipped.
		for(int i=0; i<commonCities.length; i++){
			String item = commonCities[i];
			if(item==null || "".equals(item)) continue;
			String[] parts = item.split("\\|");
			if(parts.length!=3) continue; //bad line
			if("".equals(parts[0]) || "".equals(parts[1])) continue;
			if(hmCities.get(parts[0])==null){
				hmCities.put(parts[0], parts[2]);
				cityItems.add(new CityItem(this,parts[0],parts[1]+","+parts[0],parts[2]));
			}
		}
		
		gridAdapter=new CityGridAdapter(this,this);
		gridAdapter.setItems(cityItems);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new GridItemClickListener(this));

		searchResults=new ArrayList();

		resultAdapter = new CityListAdapter(this, this);
		resultAdapter.setItems(searchResults);
        searchResultList.setAdapter(resultAdapter);
        searchResultList.setOnItemClickListener(new ListItemClickListener(this));
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
		searchEdit.setOnKeyListener(new SearchKeyListener(this));
		searchBackground=(LinearLayout)findViewById(R.id.layout_searchbg);
		autoLocationSwitch=(Switch)findViewById(R.id.switch_autolocation);

		WeatherCore core=(WeatherCore)getCommandHandler();
		// The switch is wired only when the core and both views exist; with auto-location on, the
		// search bar is hidden.
		if(core!=null && searchBackground!=null && autoLocationSwitch!=null){
			if(core.autoLocateEachUpdate){
				searchBackground.setVisibility(View.GONE);
			} else {
				searchBackground.setVisibility(View.VISIBLE);
			}
			autoLocationSwitch.setChecked(core.autoLocateEachUpdate);
			autoLocationSwitch.setOnCheckedChangeListener(new AutoLocationSwitchListener(this));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without a result, and Menu opens the context menu on imageView1.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN ) {
			finish();
		}else if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction()==KeyEvent.ACTION_DOWN) {
			openContextMenu(findViewById(R.id.imageView1));
		}else{
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	private void showProgress(int titleId){
		// Any dialog still showing is replaced, so only one is shown at a time; it can be
		// cancelled by the user.
		if ((progressDialog != null) && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(titleId));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}
	
	final void dismissProgress() {
		// Setting the field to null lets the isShowing guards in the click handlers allow a new
		// request.
		if ((progressDialog != null) && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
    }
	
	
}
