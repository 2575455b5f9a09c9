package com.veldavel.xanimateclock;

import android.view.View;
import android.widget.CompoundButton;

import com.veldavel.xanimateclock.core.WeatherCore;
import com.veldavel.xanimateclock.util.PreferenceUtil;

/**
 * The "auto-location at each update" switch: keeps the choice on the core and in the preferences,
 * hides the search while it is on, and locates at once when turned on.
 */
public class AutoLocationSwitchListener implements CompoundButton.OnCheckedChangeListener {

	final XWeatherChangeLocationActivity activity;

	public AutoLocationSwitchListener(XWeatherChangeLocationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		WeatherCore core = (WeatherCore) activity.getCommandHandler();
		if (core == null)
			return;
		core.autoLocateEachUpdate = isChecked;
		PreferenceUtil.putBoolean(activity.getApplicationContext(),
				"accuweather.isEnabledAutolocationEachUpdate", isChecked);
		activity.searchBackground.setVisibility(isChecked ? View.GONE : View.VISIBLE);
		if (isChecked)
			core.requestUpdate();
	}
}
