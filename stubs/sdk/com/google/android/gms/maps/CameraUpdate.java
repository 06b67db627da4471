// Stand-in for Google Maps Android API v2: a camera move (new target, new zoom, or a box to fit).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	private final LatLng target;
	private final Float zoom;
	private final LatLngBounds bounds;

	CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}

	CameraPosition apply(CameraPosition from) {
		if (bounds != null) {
			LatLng sw = bounds.southwest;
			LatLng ne = bounds.northeast;
			LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
			// Closest zoom whose visible box (see GoogleMap.getProjection) still holds the whole box.
			double scale = Math.min(360 / (ne.longitude - sw.longitude), 180 / (ne.latitude - sw.latitude));
			// Zoom is taken from degrees only, not screen pixels as in Maps: a 10x5 degree box
			// gives a scale of 36, so log2 36 is about 5.17.
			return new CameraPosition(center, (float) Math.min(GoogleMap.MAX_ZOOM, Math.log(scale) / Math.log(2)));
		}
		return new CameraPosition(target != null ? target : from.target, zoom != null ? zoom : from.zoom);
	}
}
