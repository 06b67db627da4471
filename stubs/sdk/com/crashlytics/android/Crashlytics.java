// Stand-in for Crashlytics: the crash-reporting kit handed to Fabric.with.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty here; the real kit reports crashes.
 */
public class Crashlytics extends Kit {
}
