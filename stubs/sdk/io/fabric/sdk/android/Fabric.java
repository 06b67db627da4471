// Stand-in for Fabric: starts the given kits by logging them.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

	/**
	 * Kits are only logged, never initialized as real Fabric does.
	 */
	public static void with(Context context, Kit... kits) {
		for (Kit kit : kits) {
			Log.i("Fabric", "started " + kit.getClass().getSimpleName());
		}
	}
}
