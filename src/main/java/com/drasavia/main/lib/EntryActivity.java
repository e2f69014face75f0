/*
 * Main activity of the game. At creation it sets up the static ad bridge and the ad SDK, then
 * forwards lifecycle calls to the SDK. It also forwards them, by reflection, to a leaderboard
 * object when that class can be loaded. It shares the push-timing preferences with
 * PushInfoReceiver: it marks the game open on resume, and records an hour-based exit time on pause
 * and on back press. The receiver later measures its notification intervals against that exit
 * time.
 */
package com.drasavia.main.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.appgo.lib.SDK;
import com.appgo.lib.ads.AdBannerType;
import com.appgo.lib.ads.AdNativeType;
import com.bubble.shoot.shooter.mania.free.R;
import com.facebook.AppEventsLogger;

import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;

public class EntryActivity extends Cocos2dxActivity {
	String TAG = "EntryActivity";
	Object mLeaderboardObj = null;
	SharedPreferences mSharedPreferences = null;
	/**
	 * Created with the activity on the main thread, so runnables posted to it run there in the
	 * order they were posted.
	 */
	Handler mHandler = new Handler();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxAdvertisement.init(this);
		
		SDK.setNativeAdType(AdNativeType.SQUARE);
		SDK.useUmengGame(true);
		SDK.onCreate(this);
		SDK.showFullScreen(this);
		SDK.adRequestBanner(this, AdBannerType.CENTER_BOTTOM);
		// PushInfoReceiver reads this same file, so the keys written here drive its notification
		// timing.
		mSharedPreferences = getSharedPreferences(PushInfoReceiver.STORE_FILE_NAME, MODE_PRIVATE);
		InitLeaderboard(savedInstanceState);
		SDK.hideBanner(this);
	}
	
	/**
	 * A failure in class lookup or instantiation returns early and leaves mLeaderboardObj null,
	 * which makes later lifecycle forwarding skip it. If only the reflective onCreate call fails,
	 * the object stays set and later forwarding is still attempted.
	 */
	void InitLeaderboard(Bundle savedInstanceState) {
		Class<?> tmpCls = null;
		try {
			tmpCls = Class.forName("com.drasavia.games.leaderboards.GameLeaderboards");
		} catch (Exception e) {
			Log.e(TAG, "MainActivity:: Can't found GameLeaderboards cls name!");
			return;
		}
		
	
		try {
			mLeaderboardObj = tmpCls.newInstance();
		} catch (Exception e) {
			return;
		}
		
		try {
			Method onCreateMethod = mLeaderboardObj.getClass().getMethod("onCreate", Bundle.class, Activity.class, String.class);
			onCreateMethod.invoke(mLeaderboardObj, savedInstanceState, this, getString(R.string.leaderboard_high_levels));
		} catch (Exception e) {
			Log.e(TAG, "MainActivity:: on init leader board error msg " + e.getMessage());
		}
	}
	@Override
	public void onBackPressed() {
		// There is no call to super, so a back press only records state here. The ad bridge's exit
		// handler calls this before ending the main loop.
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Stored in whole hours since the epoch, the unit of the receiver's intervals; for example
		// 7,200,000 ms becomes 2.
		editor.putLong(PushInfoReceiver.LAST_EXIT_TIME_KEY, System.currentTimeMillis() / PushInfoReceiver.HOUR_TO_MS);
		editor.putBoolean(PushInfoReceiver.OPENING_KEY, false);
		editor.commit();
		PushInfoReceiver.debugPrint("activity", "pushNotify::on back pressed  so save time");
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		if(mLeaderboardObj != null) {
			try {
				Method onStartMethod = mLeaderboardObj.getClass().getMethod("onStart", Activity.class);
				onStartMethod.invoke(mLeaderboardObj, this);
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	protected void onResume() {
		Log.e("EntryActivity", "onResume:==========1==>");
		super.onResume();
		SDK.onResume(this);
		SDK.getDevAdSwitch();
		AppEventsLogger.activateApp(this);
		// Posted rather than run inline, so it runs after any exit write that onPause posted
		// earlier. A quick pause and resume therefore still leaves the game marked open.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				PushInfoReceiver.updateOpenGameStatus(EntryActivity.this);
				
			}
		});
		Log.e("EntryActivity", "onResume:=======2=====>");
	}

	@Override
	protected void onPause() {
		// Repeats the back-press write, so leaving by either path records the exit hour and clears
		// the opening flag.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putLong(PushInfoReceiver.LAST_EXIT_TIME_KEY, System.currentTimeMillis() / PushInfoReceiver.HOUR_TO_MS);
				editor.putBoolean(PushInfoReceiver.OPENING_KEY, false);
				editor.commit();
				PushInfoReceiver.debugPrint("activity", "pushNotify::on pause  so save time");
			}
		});
		SDK.onPause(this);
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onStop() {
		super.onStop();	
		if(mLeaderboardObj != null) {
			try {
				Method onStopMethod = mLeaderboardObj.getClass().getMethod("onStop");
				onStopMethod.invoke(mLeaderboardObj);
			} catch (Exception e) {
				
			}
		}
	}

	@Override
	protected void onDestroy() {
		SDK.onDestroy(this);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mLeaderboardObj != null) {
			// Exceptions, including a missing method, are swallowed here as in onStart and onStop.
			try {
				Method onActivityResultMethod = mLeaderboardObj.getClass().getMethod("onActivityResult", int.class, int.class, Intent.class);
				onActivityResultMethod.invoke(mLeaderboardObj, requestCode, resultCode, data);
			} catch (Exception e) {
				
			}
		}
	}
	
}
