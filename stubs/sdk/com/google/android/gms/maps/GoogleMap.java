// Stand-in for Google Maps Android API v2: keeps the markers, lines and camera it is given and calls back on the main thread.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	static final float MAX_ZOOM = 21;

	public final List<Marker> markers = new ArrayList<Marker>();
	public final List<Polyline> polylines = new ArrayList<Polyline>();
	public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	public boolean myLocationEnabled;
	public OnMarkerClickListener onMarkerClickListener;

	private final MapFragment fragment;
	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnMapLoadedCallback onMapLoadedCallback;
	private OnCameraChangeListener onCameraChangeListener;
	private boolean cameraChangePending;
	private LocationListener locationListener;

	GoogleMap(MapFragment fragment) {
		this.fragment = fragment;
		locationManager = (LocationManager) fragment.getActivity().getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options, polylines);
		polylines.add(polyline);
		return polyline;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	// Called once, after the map has drawn; a callback set again before that replaces the first.
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		onMapLoadedCallback = callback;
		// Fires on the next turn of the main looper rather than after map tiles load, since this
		// stub draws no map.
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnMapLoadedCallback loaded = onMapLoadedCallback;
				onMapLoadedCallback = null;
				if (loaded != null) {
					loaded.onMapLoaded();
				}
			}
		});
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera);
		// Moves made in one go are reported once, with the camera where they left it.
		if (!cameraChangePending) {
			cameraChangePending = true;
			handler.post(new Runnable() {
				@Override
				public void run() {
					cameraChangePending = false;
					if (onCameraChangeListener != null) {
						onCameraChangeListener.onCameraChange(camera);
					}
				}
			});
		}
	}

	public void animateCamera(CameraUpdate update) {
		// Jumps at once with no animation, unlike Maps.
		moveCamera(update);
	}

	// The visible box around the target: 360 degrees of longitude and 180 of latitude at zoom 0, halved per zoom level.
	public Projection getProjection() {
		double scale = Math.pow(2, camera.zoom);
		double halfLat = 90 / scale;
		double halfLng = 180 / scale;
		LatLng target = camera.target;
		return new Projection(new VisibleRegion(new LatLngBounds(
				new LatLng(target.latitude - halfLat, target.longitude - halfLng),
				new LatLng(target.latitude + halfLat, target.longitude + halfLng))));
	}

	// The newest last known fix of any provider.
	public Location getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		Location newest = null;
		for (String provider : locationManager.getAllProviders()) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}

	// The passive provider hears every fix any provider gets.
	public void setOnMyLocationChangeListener(final OnMyLocationChangeListener listener) {
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
			locationListener = null;
		}
		if (listener != null) {
			locationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (myLocationEnabled) {
						listener.onMyLocationChange(location);
					}
				}
			};
			locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, locationListener,
					Looper.getMainLooper());
		}
	}

	public void snapshot(final SnapshotReadyCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The snapshot is the fragment's own view drawn into a bitmap (256x256 when the
				// view has no size), not map tiles as in Maps.
				View view = fragment.getView();
				int width = view != null && view.getWidth() > 0 ? view.getWidth() : 256;
				int height = view != null && view.getHeight() > 0 ? view.getHeight() : 256;
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				if (view != null) {
					view.draw(new Canvas(bitmap));
				}
				callback.onSnapshotReady(bitmap);
			}
		});
	}
}
