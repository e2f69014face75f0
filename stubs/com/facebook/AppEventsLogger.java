/* Stand-in for Facebook's app events: activation and deactivation are logged, nothing is sent. */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
	static final String TAG = "AppEventsLogger";

	public static void activateApp(Context context) { Log.i(TAG, "activateApp"); }
	public static void deactivateApp(Context context) { Log.i(TAG, "deactivateApp"); }
}
