// Stand-in for Google Analytics v3 Tracker: logs each hit with the fields set before it.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

	private final Map<String, String> fields = new LinkedHashMap<String, String>();

	public void set(String key, String value) {
		fields.put(key, value);
	}

	/**
	 * Only logs the hit; the library sends it.
	 */
	public void send(Map<String, String> params) {
		Map<String, String> hit = new LinkedHashMap<String, String>(fields);
		hit.putAll(params);
		Log.i("GAv3", "hit " + hit);
	}
}
