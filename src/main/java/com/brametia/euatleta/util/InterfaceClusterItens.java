/*
 * Contract for items that have a map position, given as a LatLng.
 */
package com.brametia.euatleta.util;

import com.google.android.gms.maps.model.LatLng;

public interface InterfaceClusterItens {
	
	public LatLng getPosition();

}
