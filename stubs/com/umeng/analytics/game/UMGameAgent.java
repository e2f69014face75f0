/* Stand-in for Umeng's game analytics: each call is logged under the tag "UMGameAgent" with its
 * values.
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Unlike Umeng's SDK, which records these events and uploads them to its analytics service, this
 * stub stores and sends nothing.
 */
public class UMGameAgent {
	static final String TAG = "UMGameAgent";

	public static void startLevel(String level) { Log.i(TAG, "startLevel " + level); }
	public static void finishLevel(String level) { Log.i(TAG, "finishLevel " + level); }
	public static void failLevel(String level) { Log.i(TAG, "failLevel " + level); }
	public static void setPlayerLevel(int level) { Log.i(TAG, "setPlayerLevel " + level); }
	public static void bonus(String item, int num, double price, int trigger) {
		Log.i(TAG, "bonus " + item + " " + num + " " + price + " " + trigger);
	}
	public static void onEvent(Context context, String eventId) { Log.i(TAG, "onEvent " + eventId); }
	public static void onEvent(Context context, String eventId, String label) { Log.i(TAG, "onEvent " + eventId + " " + label); }
	public static void onEvent(Context context, String eventId, Map<String, String> map) { Log.i(TAG, "onEvent " + eventId + " " + map); }
}
