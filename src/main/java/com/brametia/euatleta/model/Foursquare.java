/*
 * Keeps a venue's name and a nested Location that Gson reads from the location object; other keys
 * are dropped. lat and lng are primitives, so a venue without coordinates reads as 0, 0 rather
 * than null.
 */
package com.brametia.euatleta.model;

import com.google.gson.annotations.SerializedName;

/**
 * A venue from the Foursquare venues search.
 */
public class Foursquare {

	@SerializedName("name")
	String name;
	@SerializedName("location")
	Location location;

	public String getName() {
		return name;
	}

	public Location getLocation() {
		return location;
	}

	public static class Location {

		@SerializedName("address")
		String address;
		@SerializedName("city")
		String city;
		@SerializedName("lat")
		double lat;
		@SerializedName("lng")
		double lng;

		public String getAddress() {
			return address;
		}

		public String getCity() {
			return city;
		}

		public double getLat() {
			return lat;
		}

		public double getLng() {
			return lng;
		}
	}
}
