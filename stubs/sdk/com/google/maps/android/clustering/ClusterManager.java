// Stand-in for Google Maps Android utility library: holds the items given for clustering on a map.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClusterManager<T extends ClusterItem> {
	public final List<T> items = new ArrayList<T>();

	/**
	 * Ignores both arguments; unlike the library, nothing is drawn.
	 */
	public ClusterManager(Context context, GoogleMap map) {
	}

	public void addItems(Collection<T> items) {
		this.items.addAll(items);
	}
}
