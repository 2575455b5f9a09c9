package com.veldavel.xanimateclock;

import android.content.Context;

/**
 * A city of the location grid (history or common cities): name, "country,name" and city code.
 */
public class CityItem {

	public String name;
	public String fullName;
	public String code;

	public CityItem(Context context, String name, String fullName, String code) {
		this.name = name;
		this.fullName = fullName;
		this.code = code;
	}
}
