// Stand-in for Google Maps Android API v2: a marker on the map, holding what its options gave it.
package com.google.android.gms.maps.model;

public final class Marker {
	public final LatLng position;
	public final String title;
	public final BitmapDescriptor icon;

	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		icon = options.icon;
	}

	public String getTitle() {
		return title;
	}
}
