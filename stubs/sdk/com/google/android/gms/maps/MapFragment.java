// Stand-in for Google Maps Android API v2: a fragment with a plain view and the GoogleMap that keeps what is drawn on it.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (map == null) {
			map = new GoogleMap(this);
		}
		// A plain FrameLayout, so no map is shown, unlike the real MapFragment.
		return new FrameLayout(getActivity());
	}

	@Override
	public void onDestroy() {
		if (map != null) {
			map.setOnMyLocationChangeListener(null);
		}
		super.onDestroy();
	}

	public GoogleMap getMap() {
		return map;
	}
}
