package com.veldavel.xanimateclock;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceDataStore;

import com.veldavel.xanimateclock.app.WidgetBase;
import com.veldavel.xanimateclock.app.XWidgetManager;

/**
 * Settings of one placed widget (the widget menu's Settings), over the values it reads back from
 * its "widget<id>" preferences: scale, rotate, rotateCenterX/Y, opacity, align, isClickOpenClock
 * and onClick. A change is stored, handed to the widget and the widget redrawn.
 */
public class WidgetPreference extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	WidgetBase widget;
	private final Handler handler = new Handler();

	/**
	 * Reads and writes the settings in the widget's own preferences. The rotation center is kept
	 * there as a fraction (0.5 = middle) and shown by its seek bar in percent.
	 */
	private final PreferenceDataStore store = new PreferenceDataStore() {
		@Override
		public int getInt(String key, int defValue) {
			if (key.startsWith("rotateCenter"))
				return Math.round(widget.readFloat(key, 0.5f) * 100);
			return widget.readInt(key, defValue);
		}

		@Override
		public void putInt(String key, int value) {
			if (key.startsWith("rotateCenter"))
				getSharedPreferences("widget" + widget.getWidgetId(), Context.MODE_PRIVATE).edit()
						.putFloat(key, value / 100f).commit();
			else
				widget.writeInt(key, value);
		}

		@Override
		public String getString(String key, String defValue) {
			return widget.readString(key, defValue);
		}

		@Override
		public void putString(String key, String value) {
			// an empty command is no command: the tap opens the widget menu again
			widget.writeString(key, "".equals(value) ? null : value);
		}

		@Override
		public boolean getBoolean(String key, boolean defValue) {
			return widget.readBoolean(key, defValue);
		}

		@Override
		public void putBoolean(String key, boolean value) {
			widget.writeBoolean(key, value);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		widget = XWidgetManager.getInstance(getApplicationContext()).getWidget(appWidgetId);
		if (widget == null) {
			finish();
			return;
		}
		setTitle(R.string.action_settings);
		getPreferenceManager().setPreferenceDataStore(store);
		addPreferencesFromResource(R.xml.widget_preference);
		String[] keys = {"scale", "rotate", "rotateCenterX", "rotateCenterY", "opacity", "align", "isClickOpenClock", "onClick"};
		for (int i = 0; i < keys.length; i++) {
			findPreference(keys[i]).setOnPreferenceChangeListener(this);
		}
	}

	/**
	 * Hands the new value to the widget; the redraw is posted, so it runs once the value is
	 * stored.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		if ("scale".equals(key)) {
			widget.scale = Math.max(10, (Integer) newValue);
		} else if ("rotate".equals(key)) {
			widget.rotation = (Integer) newValue;
		} else if ("opacity".equals(key)) {
			widget.opacity = (Integer) newValue;
		} else if ("rotateCenterX".equals(key)) {
			widget.setPivotX((Integer) newValue / 100f);
		} else if ("rotateCenterY".equals(key)) {
			widget.setPivotY((Integer) newValue / 100f);
		} else if ("align".equals(key)) {
			widget.align = Integer.parseInt(((String) newValue).trim());
		} else if ("isClickOpenClock".equals(key)) {
			widget.openClockOnClick = (Boolean) newValue;
		} else if ("onClick".equals(key)) {
			String command = (String) newValue;
			widget.setClickCommand("".equals(command) ? null : command);
		}
		if (preference instanceof com.veldavel.xanimateclock.android.SeekBarPreference)
			handler.post(new WidgetPreferenceSeekBarRefreshTask(this));
		else
			handler.post(new WidgetPreferenceRefreshTask(this));
		return true;
	}
}
