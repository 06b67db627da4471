/*
 * Immutable cluster item that builds one LatLng in the constructor and returns that same instance
 * on every getPosition call.
 */
package com.brametia.euatleta.helper;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A point handed to the map's cluster manager.
 */
public class MyItem implements ClusterItem {

	private final LatLng mPosition;

	public MyItem(double lat, double lng) {
		mPosition = new LatLng(lat, lng);
	}

	@Override
	public LatLng getPosition() {
		return mPosition;
	}
}
