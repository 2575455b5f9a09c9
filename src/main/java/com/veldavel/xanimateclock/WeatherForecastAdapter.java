package com.veldavel.xanimateclock;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The rows of the weather screen's forecast list, one per WeatherForecastItem.
 */
public class WeatherForecastAdapter extends BaseAdapter {

	final Context context;
	final XWeatherMainActivity activity;
	private ArrayList items = new ArrayList();

	public WeatherForecastAdapter(Context context, XWeatherMainActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null)
			v = LayoutInflater.from(context).inflate(R.layout.item_weather_forecast, parent, false);
		WeatherForecastItem item = (WeatherForecastItem) items.get(position);
		((TextView) v.findViewById(R.id.txt_fc_day)).setText(item.epochDate == 0 ? ""
				: DateFormat.format("EEE MM-dd", item.epochDate * 1000).toString());
		((ImageView) v.findViewById(R.id.img_fc_icon)).setImageBitmap(activity.loadAssetBitmap(context,
				"weather_icons/" + item.iconNum + ".png"));
		((TextView) v.findViewById(R.id.txt_fc_text)).setText(item.weatherText);
		((TextView) v.findViewById(R.id.txt_fc_rain)).setText("".equals(item.rainProbability) ? ""
				: item.rainProbability + "%");
		((TextView) v.findViewById(R.id.txt_fc_temp)).setText(item.temperature);
		return v;
	}
}
