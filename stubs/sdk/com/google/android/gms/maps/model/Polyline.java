// Stand-in for Google Maps Android API v2: a line on the map, kept in the map's list until removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	public final List<LatLng> points;
	public final float width;
	public final int color;
	private final List<Polyline> onMap;

	public Polyline(PolylineOptions options, List<Polyline> onMap) {
		points = new ArrayList<LatLng>(options.points);
		width = options.width;
		color = options.color;
		this.onMap = onMap;
	}

	public void remove() {
		onMap.remove(this);
	}
}
