// Stand-in for the old Facebook Android SDK DialogError: a failed login dialog.
package com.facebook.android;

public class DialogError extends Throwable {
}
