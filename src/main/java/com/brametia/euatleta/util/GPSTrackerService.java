/*
 * Registers this one listener with whichever of the network and GPS providers the device has, and
 * seeds the shared fix with the newer of their last known locations. After that, every update from
 * either provider overwrites the same field and is broadcast locally. The getters read that field
 * and return null until some fix exists. Updates keep arriving until stopUsingGPS unregisters the
 * listener; the banner helpers touch only the TextView passed to them.
 */
package com.brametia.euatleta.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

/**
 * Follows the device position through the GPS and network providers. It keeps the latest fix and
 * announces each new one with the local broadcast ACTION (extras LATITUDE and LONGITUDE, as
 * strings). Call stopUsingGPS when done.
 */
public class GPSTrackerService implements LocationListener {

	private static final String ACTION = "com.brametia.euatleta.services.gps.REQUEST_LOCATION";

	// minimum time (ms) and distance (m) between updates
	private static final long MIN_TIME = 10000;
	private static final float MIN_DISTANCE = 10;

	private final Context mContext;
	private final LocationManager locationManager;
	/**
	 * The single fix shared by the constructor, onLocationChanged and the getters; it stays null
	 * until a provider reports one.
	 */
	private Location location;

	public GPSTrackerService(Context context, Activity activity) {
		mContext = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// Both providers get the same listener. For the seed fix the strictly newer timestamp
		// wins: a network fix at time 1000 loses to a GPS fix at 2000, and on equal times the
		// network fix, checked first, stays.
		for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
			if (locationManager.getAllProviders().contains(provider)) {
				locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null && (location == null || last.getTime() > location.getTime())) {
					location = last;
				}
			}
		}
	}

	public void stopUsingGPS() {
		// One call unregisters from both providers because the same listener was registered for
		// both; the stored fix is kept, so the getters go on returning it.
		locationManager.removeUpdates(this);
	}

	/** Null while there is no fix. */
	public Double getLatitude() {
		return location == null ? null : location.getLatitude();
	}

	/** Null while there is no fix. */
	public Double getLongitude() {
		return location == null ? null : location.getLongitude();
	}

	/** Shows the "no GPS" banner. */
	public static void alertaGPS(TextView faixa) {
		if (faixa != null) {
			faixa.setText("SEM SINAL DE GPS");
			faixa.setVisibility(View.VISIBLE);
		}
	}

	public void removeAlertas(TextView faixa) {
		if (faixa != null) {
			faixa.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLocationChanged(Location loc) {
		// Whichever provider reports last replaces the fix, since no timestamps are compared here.
		location = loc;
		Intent intent = new Intent(ACTION);
		// Coordinates are sent as strings, so receivers must parse them back into numbers.
		intent.putExtra("LATITUDE", String.valueOf(loc.getLatitude()));
		intent.putExtra("LONGITUDE", String.valueOf(loc.getLongitude()));
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
