/*
 * Posts a single reminder notification when the game stays unopened for growing spans of hours.
 * Its state lives in a preferences file that EntryActivity also writes: exit hour, opening flag,
 * opened and checked counts, last network type, and whether the notification was cleared.
 * Connectivity broadcasts act as the clock tick: each change to a new connected type compares the
 * hours since exit with the next interval, then notifies and advances the count. Dismissing the
 * notification, or opening the game through updateOpenGameStatus, sets the cleared flag so another
 * reminder can be posted.
 */
package com.drasavia.main.lib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;

import com.drasavia.games.push.msg.R;

public class PushInfoReceiver extends BroadcastReceiver {
	/**
	 * Hours counted from the stored exit hour, not from the last notification. Checks 0, 1 and 2
	 * wait for 4, 12 and 48 hours, and later checks use multiples of the last value.
	 */
	final static long[] PUSH_TIME_OUT = {4, 12, 48, 168};//小时	
	final static long[] TEST_PUSH_TIME_OUT = {1, 2, 3, 4};//分钟 
	final static long[] ACTIVED_TIMES_ARRAY = PUSH_TIME_OUT;
	final static boolean mDebug = false;
	/**
	 * Used as a divisor: currentTimeMillis / HOUR_TO_MS gives whole hours since the epoch, the
	 * unit of every stored exit time.
	 */
	final static int HOUR_TO_MS = 1000 * 60 * 60;
	final static int ACTIVED_TIME = 1000 * 60 * 60;
	final static int SECOND_TO_MS = 1000;
	final static String TAG = PushInfoReceiver.class.getSimpleName();
	final static String CHECKED_COUNT_KEY = "CheckedCount";
	final static String LAST_EXIT_TIME_KEY = "LastExitTime";
	final static String OPENED_COUNT_KEY = "OpenedCount";
	final static String NOTIFICATION_CLEARED_KEY = "NotificationCleared";
	final static String NETWORK_TYPE_KEY = "NetworkType";
	final static String STORE_FILE_NAME = "PushTimeoutSharedPreferences";
	final static String NET_STATE_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	/**
	 * The notification's delete intent carries this action, so a dismissal comes back to
	 * onReceive.
	 */
	final static String DELETE_NOTIFICATION_ACTION = "com.mobistar.bubble.panda.DELETE_NOTIFICATION_ACTION";
	
	final static String OPENING_KEY = "Opening";
	final static int MINUTE_TO_MS = 1000 * 60;
	/**
	 * Values stored under NETWORK_TYPE_KEY; UNKNOWN_TYPE also stands for no connection.
	 */
	final static int UNKNOWN_TYPE = 0;
	final static int WIFI_TYPE = 1;
	final static int MOBILE_TYPE = 2;
	
	
	

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(STORE_FILE_NAME, context.MODE_PRIVATE);
		String actionStr = intent.getAction();
		// Setting the cleared flag here is what lets notifyUser post again.
		if(DELETE_NOTIFICATION_ACTION.equals(actionStr)) {
			boolean cleared = sharedPreferences.getBoolean(NOTIFICATION_CLEARED_KEY, false);
			if(!cleared) {
				SharedPreferences.Editor clearEditor = sharedPreferences.edit();
				clearEditor.putBoolean(NOTIFICATION_CLEARED_KEY, true);
				clearEditor.commit();
			}
			debugPrint(TAG, "pushNotify:: notify is cleared===>");
			return;
		} else if (NET_STATE_CHANGE_ACTION.equals(actionStr)) {
			boolean isOpening = sharedPreferences.getBoolean(OPENING_KEY, false);
			int openedCount = sharedPreferences.getInt(OPENED_COUNT_KEY, 0);
			debugPrint(TAG, "pushNotify::isOpening===>" + isOpening + " openedCount =" + openedCount);
			// Checks run only after the game has been opened at least once and while it is not
			// marked open; pause and back press clear the opening flag.
			if(!isOpening && openedCount != 0) {
				ConnectivityManager cm =(ConnectivityManager)context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);   
				 NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);     
				 NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				 int oldNetType = sharedPreferences.getInt(NETWORK_TYPE_KEY, UNKNOWN_TYPE);
				 int checkedCount = sharedPreferences.getInt(CHECKED_COUNT_KEY, 0);
				 // Defaults to the current hour, so with no stored exit time delayTime is 0 and no
				 // interval is reached.
				 long lastSaveTime = sharedPreferences.getLong(LAST_EXIT_TIME_KEY, System.currentTimeMillis() / HOUR_TO_MS);
				 SharedPreferences.Editor editor = sharedPreferences.edit();
				 int netWorkType = UNKNOWN_TYPE;
				 // Wi-Fi is chosen when both networks report connected.
				 if(wifiInfo != null && wifiInfo.isConnected()) {
					 netWorkType = WIFI_TYPE;
					 debugPrint(TAG, "pushNotify::wifi is connected===>");
				 } else if(mobileInfo != null && mobileInfo.isConnected()) {
					 netWorkType = MOBILE_TYPE;
					 debugPrint(TAG, "pushNotify::mobile is connected===>");
				 } 
			
				 // Only a change to a connected type that differs from the stored one counts. A
				 // disconnect stores UNKNOWN_TYPE, so the next connect counts again.
				 if(netWorkType != UNKNOWN_TYPE && oldNetType != netWorkType) {
						 long delayTime = System.currentTimeMillis() / HOUR_TO_MS - lastSaveTime;
						 
						 debugPrint(TAG, "pushNotify::delayTime===>" + delayTime + "m" + " checkout =" + checkedCount + " Network type = " + netWorkType);
						 	 long checkPointValue = ACTIVED_TIMES_ARRAY[ACTIVED_TIMES_ARRAY.length - 1];
						 	 long baseTime = 0;
						 	 // With 4 entries, counts 0, 1 and 2 give 4, 12 and 48 hours. Count 3
						 	 // gives delayNum 1 and 168 hours, count 4 gives delayNum 2 and 336,
						 	 // and each further count adds 168.
						 	 if(checkedCount < (ACTIVED_TIMES_ARRAY.length - 1)) {
						 		 baseTime = ACTIVED_TIMES_ARRAY[checkedCount];
						 	 } else {
						 		 // past the table, repeat the last interval
						 		 int delayNum = checkedCount - (ACTIVED_TIMES_ARRAY.length - 1 - 1);
						 		 baseTime = checkPointValue + (delayNum - 1) * checkPointValue;
						 	 }
						 	 
				    	if(delayTime >= baseTime) {
						debugPrint(TAG, "pushNotify::over delayTime===>");
						notifyUser(context);
						debugPrint(TAG, "pushNotify::save checkout count===>");
						// The count advances whenever the interval is reached, even when
						// notifyUser posts nothing because the previous notification was not
						// cleared.
						editor.putInt(CHECKED_COUNT_KEY, ++checkedCount);
					}
						 
				}  
				
				// The current type is stored on every change, including UNKNOWN_TYPE.
				editor.putInt(NETWORK_TYPE_KEY, netWorkType);
				editor.commit();
			}
		 }
	}

	/**
	 * Called from EntryActivity.onResume. It removes notification id 1, marks the game open and
	 * counts the opening. It also resets the check count and removes the exit time, so the
	 * interval schedule restarts from the next exit.
	 */
	static void updateOpenGameStatus(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(1);
		debugPrint(TAG, "pushNotify::updateOpenGameStatus===========>");
		SharedPreferences sharedPreferences = context.getSharedPreferences(STORE_FILE_NAME, context.MODE_PRIVATE);
		int openedCount = sharedPreferences.getInt(OPENED_COUNT_KEY, 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(OPENING_KEY, true);
		editor.putInt(OPENED_COUNT_KEY, ++openedCount);
		editor.putInt(CHECKED_COUNT_KEY, 0);
		editor.putBoolean(NOTIFICATION_CLEARED_KEY, true);
		editor.remove(LAST_EXIT_TIME_KEY);
		editor.commit();
	}
	
	 /**
	  * Has an empty body, so the debug messages passed in are built but never printed.
	  */
	 static void debugPrint(String tag, String content) {
	}

	private void notifyUser(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(STORE_FILE_NAME, context.MODE_PRIVATE);
		// Defaults to true, so the first reminder can be posted before this key has ever been
		// written.
		boolean notificationCleared = sharedPreferences.getBoolean(NOTIFICATION_CLEARED_KEY, true);
		debugPrint(TAG, "pushNotify::notificationCleared =  " + notificationCleared);
		if(notificationCleared) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent = new Intent(context, EntryActivity.class);
			// Tapping the notification opens EntryActivity. FLAG_UPDATE_CURRENT reuses any
			// existing PendingIntent with request code 0 and updates it.
			PendingIntent contentIntent = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent delIntent = PendingIntent.getBroadcast(context, 0, new Intent(DELETE_NOTIFICATION_ACTION), 0);
	        
		      NotificationCompat.Builder nb = new NotificationCompat.Builder(context);

		      nb.setDefaults(Notification.DEFAULT_ALL);//设置提示音，震动，闪光  
		      nb.setTicker(context.getString(R.string.app_name));
		      nb.setSmallIcon(com.bubble.shoot.shooter.mania.free.R.mipmap.ic_launcher);
		      Bitmap bt = BitmapFactory.decodeResource(context.getResources(), com.bubble.shoot.shooter.mania.free.R.mipmap.ic_launcher);
		      nb.setLargeIcon(bt);
		      nb.setContentTitle(context.getString(R.string.app_name));
		      nb.setContentText(context.getString(com.bubble.shoot.shooter.mania.free.R.string.push_txt));
		      nb.setContentIntent(contentIntent);
		      // This later call replaces the defaults set above, so only sound and lights apply.
		      nb.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
		      nb.setAutoCancel(true);
		      nb.setDeleteIntent(delIntent);
		      nb.setNumber(1);
		      nb.setWhen(System.currentTimeMillis());
		      Notification notif = nb.build();
		      // The fixed id 1 matches the cancel in updateOpenGameStatus, and a new post replaces
		      // any reminder still shown.
		      nm.notify(1, notif);
			
			SharedPreferences.Editor notifyEditor = sharedPreferences.edit();
			// Marking it not cleared blocks further posts until a dismissal or the next game
			// opening sets it back to true.
			notifyEditor.putBoolean(NOTIFICATION_CLEARED_KEY, false);
			notifyEditor.commit();
			debugPrint(TAG, "pushNotify::notifyUser===>to send");
		}		
		
	}
	
	
	
}
