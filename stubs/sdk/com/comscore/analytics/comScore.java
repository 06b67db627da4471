// Stand-in for comScore analytics: logs the configuration and each foreground change.
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Each call here only writes a log line; the real library sends measurement data.
 */
public class comScore {

	private static final String TAG = "comScore";

	public static void setAppContext(Context context) {
		Log.i(TAG, "setAppContext");
	}

	public static void setAppName(String name) {
		Log.i(TAG, "setAppName " + name);
	}

	public static void setCustomerC2(String c2) {
		Log.i(TAG, "setCustomerC2 " + c2);
	}

	public static void setPublisherSecret(String secret) {
		Log.i(TAG, "setPublisherSecret");
	}

	public static void onEnterForeground() {
		Log.i(TAG, "onEnterForeground");
	}

	public static void onExitForeground() {
		Log.i(TAG, "onExitForeground");
	}
}
