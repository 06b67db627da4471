// Stand-in for litesuits android-common Log: hands on to android.util.Log.
package com.litesuits.android.log;

public class Log {

	// A null message (e.getMessage()) is dropped, since android.util.Log refuses it.
	public static void d(String tag, String msg) {
		if (msg != null) {
			android.util.Log.d(tag, msg);
		}
	}
}
