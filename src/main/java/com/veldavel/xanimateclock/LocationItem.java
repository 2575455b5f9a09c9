package com.veldavel.xanimateclock;

/**
 * A city of the location search results: name, "country,name" and city code.
 */
public class LocationItem {

	public String name;
	public String fullName;
	public String code;

	public LocationItem(String name, String fullName, String code) {
		this.name = name;
		this.fullName = fullName;
		this.code = code;
	}
}
