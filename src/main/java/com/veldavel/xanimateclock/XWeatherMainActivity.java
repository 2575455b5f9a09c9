/*
 * Shows current conditions and 15 forecast entries for one widget's weather core. Each value is
 * looked up by wrapping its name as a ${name} placeholder. onCreate copies the core's city,
 * language and unit settings, starts an update, and registers a receiver for the core's update
 * broadcast, which onDestroy unregisters. A context menu, opened from the more button or the menu
 * key, handles refresh, location change, and unit, interval and language choices; the last three
 * are saved on the core. A location change comes back through onActivityResult, which posts a
 * delayed refresh.
 */
package com.veldavel.xanimateclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import com.veldavel.xanimateclock.core.WeatherCore;

/**
 * Weather screen whose displayed values all come from the WeatherCore returned by getCommandHandler().
 * Without a core the activity finishes in onCreate.
 */
public class XWeatherMainActivity extends BaseCoreActivity {

	private String	logTag = "WeatherCoreTest";
	private TextView currentTempView;
	private ListView forecastListView;
	private String cityCode = "";
	private String cityName = "";
	private String fullCityName = "";
	private String language;
	private final int defaultIntervalMinutes = 10;
    private ArrayList forecastList;
    private WeatherForecastAdapter forecastAdapter;
	private boolean metricUnit = true;
	public Handler handler = new Handler();
	private WeatherCore core = null;
	private BroadcastReceiver updateReceiver;
	/**
	 * Maps each language menu title to its language code. It is rebuilt every time the context
	 * menu is created and read when a language item is picked.
	 */
	private HashMap weatherLangMap;
	
	/**
	 * Scales dp by the display density and adds 0.5 so the int cast rounds. For example, 15 dp at
	 * density 1.33 gives 19.95 + 0.5, which truncates to 20.
	 */
	public int dpToPx(float dp) {
	    return (int) (dp * getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Returns null in three cases: a null name, the name built when the icon number resolves to
	 * empty, or an asset that cannot be opened (the IOException is only printed). It also returns
	 * null when the data cannot be decoded.
	 */
	public Bitmap loadAssetBitmap(Context context, String filename) {
		if (filename == null || filename.equalsIgnoreCase("weather_icons/.png")) 
			return null;
		Bitmap bitmap = null;
		AssetManager assetManager = context.getAssets();
		try {
			InputStream inputStream = assetManager.open(filename);
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * "curTemp" becomes "${curTemp}" for the core to resolve. Without a core, every lookup yields
	 * an empty string.
	 */
	public String getCoreValue(String name) {
		if (core == null)
			return "";
		return core.resolveValue("${" + name + "}");
	}
	
	/**
	 * Takes minutes and stores milliseconds on the core (15 becomes 900000), then saves the core's
	 * value under "interval". Does nothing without a core.
	 */
	public void setUpdateInterval(int minutes) {
		if (core == null) {
			return;
		}
		core.setInterval(minutes * 60 * 1000);
		core.saveSetting("interval", core.getInterval());
	}

	/**
	 * Parameters come in the order left, right, top, bottom and are reordered for setMargins. The
	 * params are cast to LinearLayout.LayoutParams, so the view needs that kind of parent; null
	 * params leave the view unchanged.
	 */
	public void setViewMargins(View view, int left, int right, int top, int bottom) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		if (params != null) {
			params.setMargins(left, top, right, bottom);
			view.setLayoutParams(params);
		}
	}

	/**
	 * Updates the core's unit, saves labels and settings, then recomputes and relabels the
	 * displayed values. The weather update at the end starts even when there is no core.
	 */
	public void setMetricUnit(boolean useMetric) {
		metricUnit = useMetric;
		if (core != null) {
			core.useMetric = metricUnit;
			core.saveLabels();
			core.saveSettings();
			core.updateDisplayedValues();
			core.refreshLabels();
		}
		startWeatherUpdate();
	}

	/**
	 * Sets forceRefresh on the core before requesting an update. With no core, only the city label
	 * and the updating state change.
	 */
	public void refreshCityAndWeather() {
		((TextView)findViewById(R.id.text_city)).setText(getCoreValue("fullCityName"));
		findViewById(R.id.pbar_updating).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.txt_lastupdate)).setText(getString(R.string.updateing_weather));
		if (core != null) {
			core.forceRefresh = true;
			core.requestUpdate();
		}
	}
	/**
	 * Shows the updating state, redraws from the values the core already holds, then runs
	 * WeatherUpdateTask on a new thread. With a core, updateCurrentWeatherViews hides the progress
	 * bar again at once and replaces the updating text with the last-update age.
	 */
	public void startWeatherUpdate() {
		findViewById(R.id.pbar_updating).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.txt_lastupdate)).setText(getString(R.string.updateing_weather));
		updateCurrentWeatherViews();
		
		new Thread(new WeatherUpdateTask(this)).start();
	}
    
	public void updateCurrentWeatherViews(){
		if (core == null)
			return;
		findViewById(R.id.pbar_updating).setVisibility(View.GONE);
		String curTempStr = getCoreValue("curTemp");

		// Values of up to two characters, such as "7" or "-5", get size 300 with negative margins.
		// Longer ones, like "-12" or "105", drop to 200 with positive margins.
		if (curTempStr.length() <= 2) {
			currentTempView.setTextSize(300);
			setViewMargins(findViewById(R.id.current_layout), 0, 0, dpToPx(-45), dpToPx(-10));
		} else {
			currentTempView.setTextSize(200);
			setViewMargins(findViewById(R.id.current_layout), 0, 0, dpToPx(10), dpToPx(15));
		}

		currentTempView.setText(curTempStr);
		
		((TextView)findViewById(R.id.current_text)).setText(getCoreValue("curWeatherText"));
		((ImageView)findViewById(R.id.current_icon)).setImageBitmap(loadAssetBitmap(getApplicationContext(), "weather_icons/" + getCoreValue("curWeatherIconNum") + ".png"));
		((TextView)findViewById(R.id.current_realfeel)).setText(" " + getCoreValue("curRealFeel") + "°" + getCoreValue("TempUnit"));
		((TextView)findViewById(R.id.current_humidity)).setText(" " + getCoreValue("curHumidity") + "%");
		((TextView)findViewById(R.id.current_wind)).setText(" " + getCoreValue("curWindSpeed") + getCoreValue("windSpeedUnit") + " " + getCoreValue("curWindDirection"));
		final int _SINGLE_SECOND = 1000;					// 1 second
		long minutesAgo = 0;
		// If this value is empty or not an integer, minutesAgo is never set, and the label below
		// shows 0.
		String updateEpochTime = getCoreValue("updateEpochTime");
		if (updateEpochTime != null && !"".equals(updateEpochTime)) {
			try {
				// The epoch is in seconds, so it is scaled to milliseconds, subtracted from now
				// and integer-divided by 60000. An update 150000 ms ago shows 2.
				minutesAgo = (System.currentTimeMillis() - (Long.parseLong(getCoreValue("updateEpochTime")) * _SINGLE_SECOND)) / (60 * _SINGLE_SECOND);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		((TextView)findViewById(R.id.txt_lastupdate)).setText(getString(R.string.lastupdatemin).replace("%s", "" + minutesAgo));
	}
	/**
	 * Rebuilds the list from scratch with exactly 15 entries from the core's numbered keys,
	 * EpochDate1 to EpochDate15 and the like. A day whose epoch is empty or non-numeric gets epoch
	 * 0 but keeps its other fields, and temperatures read like "12°/20°". Afterwards the adapter
	 * is notified and the list replaces the loading indicator.
	 */
	public void updateForecastViews() {
		forecastList.clear();
		for (int i=1;i<=15;i++) {
			long epoch = 0;
			try {
				epoch = Long.parseLong(getCoreValue("EpochDate" + i));
			} catch (NumberFormatException e) {
				
				e.printStackTrace();
			}
			forecastList.add(new WeatherForecastItem(this, 
						epoch,  
						getCoreValue("lowTemp" + i) + "°" + "/" + getCoreValue("highTemp" + i) + "°",
						getCoreValue("weatherText" + i), 
						getCoreValue("weatherIconNum" + i),
						getCoreValue("RainProbability" + i) ));
		}
		forecastAdapter.notifyDataSetChanged();
		findViewById(R.id.layout_pbar).setVisibility(View.GONE);
		forecastListView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * v may be null, since the context menu calls this that way. The picker gets the current city
	 * fields, widget id and core key under request code 8. refreshPending is cleared here and set
	 * again in onActivityResult.
	 */
	public void locationClicked(View v) {
		Intent intent = new Intent(this,
				XWeatherChangeLocationActivity.class);
		intent.putExtra("cityName", cityName);
		intent.putExtra("fullCityName", fullCityName);
		intent.putExtra("cityCode", cityCode);
		intent.putExtra("appWidgetId", this.appWidgetId);
		intent.putExtra("core", this.coreKey);
		refreshPending = false;
		startActivityForResult(intent, 8);
	}
	
	/**
	 * Opens the same menu the menu key opens, anchored on the view registered for it in onCreate.
	 */
	public void menumoreClicked(View v) {
		openContextMenu(findViewById(R.id.img_menu_more));
	}

	/**
	 * Handles every result, whatever the request or result code. Missing extras set cityName and
	 * fullCityName to null, and the code changes only when a different non-null one returns. Even
	 * with no data, the updating state is shown and a refresh is posted 10 ms later.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			cityName = data.getStringExtra("name");
			fullCityName = data.getStringExtra("fullname");
			String code = data.getStringExtra("code");
			if (code != null && !code.equals(cityCode)) {
				cityCode = code;
			}

		} else {
			Log.e(logTag, "result data is null");
		}
		
		((TextView)findViewById(R.id.text_city)).setText(fullCityName);
		findViewById(R.id.pbar_updating).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.txt_lastupdate)).setText(getString(R.string.updateing_weather));
		refreshPending = true;
		new Handler().postDelayed(new WeatherDelayedRefresh(this), 10);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		String title = (String) item.getTitle();
	    // The ids match onCreateContextMenu: 0 refresh, 1 location, 2 and 3 units, 5 to 11 the
	    // intervals from 15 to 1440 minutes, and 20 and up the languages. The submenu headers 4
	    // and 19 fall through to default and return false.
	    switch (id) {
	    case 0:
        	refreshCityAndWeather();
	    	break;
	    case 1:
	    	locationClicked(null);
	    	break;
	    case 2:
	    	setMetricUnit(true);
	    	break;
	    case 3:
	    	setMetricUnit(false);
	        break;
	    case 5:
	    	setUpdateInterval(15);
	    	break;
	    case 6:
	    	setUpdateInterval(30);
	    	break;
	    case 7:
	    	setUpdateInterval(60);
	    	break;
	    case 8:
	    	setUpdateInterval(180);
	    	break;
	    case 9:
	    	setUpdateInterval(360);
	    	break;
	    case 10:
	    	setUpdateInterval(720);
	    	break;
	    case 11:
	    	setUpdateInterval(1440);
	    	break;
	    default:
			/* 检查是否选钟的的语言菜单 */
			if (id >= 20) {
				// The title is the language's display name, used as the map key when the menu was
				// built. A pick without a core returns false.
				String langCode = (String) weatherLangMap.get(title);
				if (langCode != null && ! "".equals(langCode)) {
					if (this.core != null) {
						core.language = langCode;
						core.saveLabels();
						core.saveSettings();
						// Reloads the core's data for the new language before forcing the refresh.
						core.loadWeatherData();
						refreshCityAndWeather();
						return true;
					}
				}
			}
	    	return false;
	    }
		return true;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xweather_main);
        this.core = (WeatherCore)getCommandHandler();
        if (this.core == null) {
        	finish();
        	return;
        }
        XWLib.weatherActivityCreated = 1;
        weatherLangMap = new HashMap();
        try {
			// The flag constant is looked up by reflection. When the field is missing or
			// inaccessible, the exception is ignored and the flag is not set.
			getWindow().addFlags(WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
		} catch (NoSuchFieldException e) {

		} catch (IllegalAccessException e) {
		}
        this.cityName = this.core.cityName;
        this.fullCityName = this.core.fullCityName;
        this.cityCode = this.core.cityCode;
        this.language = this.core.language;
        this.metricUnit = this.core.useMetric;
        registerForContextMenu(findViewById(R.id.img_menu_more));
        ((TextView)findViewById(R.id.text_city)).setText(this.fullCityName);
        this.currentTempView = (TextView)findViewById(R.id.current_temp);
        Typeface font = Typeface.createFromAsset( getAssets(), "fonts/kravitz.ttf" );  
        this.currentTempView.setTypeface(font);
        this.currentTempView.setTextSize(300);
        
        TextView degreeView = ((TextView)findViewById(R.id.current_temp_degree));
        degreeView.setTextSize(100);
        degreeView.setTypeface(font);
        
        this.forecastListView = (ListView)findViewById(R.id.lv_fc);
        this.forecastList = new ArrayList();
        this.forecastAdapter = new WeatherForecastAdapter(this, this);
        this.forecastAdapter.setItems(this.forecastList);
        this.forecastListView.setAdapter(forecastAdapter);
        // Stays hidden until updateForecastViews fills the list and shows it.
        this.forecastListView.setVisibility(View.GONE);
        startWeatherUpdate();
    	IntentFilter intentFilter = new IntentFilter("com.veldavel.xanimateclock.weathercoreUpdated");
    	this.updateReceiver = new WeatherUpdateReceiver(this);
    	// Registered on the application context, which onDestroy also uses to unregister it.
    	getApplicationContext().registerReceiver(updateReceiver, intentFilter);
    }
    
    /**
     * Items 0 and 1 always appear; the unit, interval and language items need a core. An interval
     * is checked when the core's millisecond value matches it exactly, so 1800000 checks 30
     * minutes and other values check none.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,View v,ContextMenu.ContextMenuInfo menuInfo){
    	super.onCreateContextMenu(menu, v, menuInfo);
    	menu.setHeaderTitle(this.getResources().getString(R.string.weather_option));
        menu.add(0, 0, 0, R.string.update_weather);
        menu.add(0, 1, 1, R.string.change_location);
		if (this.core != null) {
	        MenuItem metric = menu.add(1, 2, 2, R.string.unit_metric).setCheckable(true);
	        metric.setChecked(core.useMetric);
	        MenuItem imperial = menu.add(1, 3, 3, R.string.unit_imperial).setCheckable(true);
	        imperial.setChecked(! core.useMetric);
	        SubMenu interval = menu.addSubMenu(0, 4, 4, R.string.update_interval_setting);
	        MenuItem interval15min = interval.add(2, 5, 0, R.string.update_weather15).setCheckable(true);
	        interval15min.setChecked(this.core.getInterval() == 15 * 60 * 1000);
	        MenuItem interval30min = interval.add(2, 6, 1, R.string.update_weather30).setCheckable(true);
	        interval30min.setChecked(this.core.getInterval() == 30 * 60 * 1000);
	        MenuItem interval60min = interval.add(2, 7, 2, R.string.update_weather60).setCheckable(true);
	        interval60min.setChecked(this.core.getInterval() == 60 * 60 * 1000);
	        MenuItem interval180min = interval.add(2, 8, 3, R.string.update_weather180).setCheckable(true);
	        interval180min.setChecked(this.core.getInterval() == 180 * 60 * 1000);
	        MenuItem interval360min = interval.add(2, 9, 4, R.string.update_weather360).setCheckable(true);
	        interval360min.setChecked(this.core.getInterval() == 360 * 60 * 1000);
	        MenuItem interval720min = interval.add(2, 10, 5, R.string.update_weather720).setCheckable(true);
	        interval720min.setChecked(this.core.getInterval() == 720 * 60 * 1000);
	        MenuItem interval1440min = interval.add(2, 11, 6, R.string.update_weather1440).setCheckable(true);
	        interval1440min.setChecked(this.core.getInterval() == 1440 * 60 * 1000);
			SubMenu langMenu = menu.addSubMenu(0, 19, 5, R.string.weather_lang);
			
			String[] langs = getResources().getStringArray(R.array.weather_lang_list);
			weatherLangMap.clear();
			for (int i=0;i<langs.length;i++) {

				String item = langs[i];
				if (item != null && ! "".equals(item)) {
					// Entries must read "name|code" with both parts non-empty. Skipped entries
					// still use up their index, so item id i + 20 always follows the array
					// position.
					String[] vals = item.split("\\|");
					if (vals.length == 2 && ! "".equals(vals[0]) && ! "".equals(vals[1])) {
						weatherLangMap.put(vals[0], vals[1]);
						MenuItem langItem = langMenu.add(3, i + 20, i, vals[0]).setCheckable(true);
						langItem.setChecked(core.language.equals(vals[1]));
					}
				}
		    }
		}
    }
    
    /**
     * The receiver is null when onCreate returned early. An IllegalArgumentException from
     * unregistering is printed and swallowed.
     */
    @Override
	protected void onDestroy() {
    	try {
    		if (this.updateReceiver != null)
    			getApplicationContext().unregisterReceiver(updateReceiver);
    	} catch (IllegalArgumentException iae) {
    		iae.printStackTrace();
    	}
		super.onDestroy();
	}
    
    /**
     * A menu-key press opens the weather context menu and consumes the event; other keys get the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
    		openContextMenu(findViewById(R.id.img_menu_more));
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }

	/**
	 * Click handler giving the same forced refresh as menu item 0.
	 */
	public void updateClicked(View v) {
    	refreshCityAndWeather();
		return;
	}
}
