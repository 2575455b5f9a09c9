/*
 * Backs a grid or a list with CityItem objects that the owning screen supplies through setItems.
 * Each cell shows the item's name above its full name and reuses a recycled view when one is
 * given.
 */
package com.veldavel.xanimateclock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The cells of the location grid, one per CityItem (or LocationItem).
 */
public class CityGridAdapter extends BaseAdapter {

	final Context context;
	final XWeatherChangeLocationActivity activity;
	/**
	 * Starts empty, so getCount is zero before setItems. setItems keeps the caller's list object
	 * and does not notify, so the caller must call notifyDataSetChanged itself.
	 */
	private ArrayList items = new ArrayList();

	public CityGridAdapter(Context context, XWeatherChangeLocationActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}

	public ArrayList getItems() {
		return items;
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
			v = LayoutInflater.from(context).inflate(R.layout.item_weather_city, parent, false);
		// Every element must be a CityItem or a LocationItem; any other type throws
		// ClassCastException here.
		CityItem item = (CityItem) items.get(position);
		((TextView) v.findViewById(R.id.txt_city_name)).setText(item.name);
		((TextView) v.findViewById(R.id.txt_city_fullname)).setText(item.fullName);
		return v;
	}
}
