package com.veldavel.xanimateclock;

/**
 * A city of the location search results: name, "country,name" and city code.
 */
public class LocationItem extends CityItem {

	public LocationItem(String name, String fullName, String code) {
		super(null, name, fullName, code);
	}
}
