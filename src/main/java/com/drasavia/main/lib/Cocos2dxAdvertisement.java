/*
 * Static bridge from the game to the ad SDK class and the Umeng game analytics agent. init stores
 * the Activity that the ad, rate and event calls then use, and registers a reward listener. Ad
 * calls forward to SDK, and level, bonus and event calls forward to UMGameAgent. Several methods
 * have empty bodies. Results go back to native code through the native methods:
 * adVideoPlayCompleted runs when the SDK grants a reward, and endMainLoop runs once the user
 * confirms exit.
 */
package com.drasavia.main.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.appgo.lib.RewardListener;
import com.appgo.lib.SDK;
import com.appgo.lib.ads.canvas.listener.OnExitListener;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

public class Cocos2dxAdvertisement {
	static String TAG = Cocos2dxAdvertisement.class.getSimpleName();
	/**
	 * Set only by init; showRate skips its work while this is still null.
	 */
	static Activity mContext = null;
	static Dialog mExitDialog = null;
	public static boolean init(Activity cur) {
		Log.d(TAG, "init==============>start call ");
		mContext = cur;
		// Routes every SDK reward callback to adVideoPlayCompleted in native code.
		SDK.setRewardListener(mRewardListener);
			
	
		return true;
	}
	public static void showGameAd(int mask) {
		Log.d(TAG, "showGameAd==============>start adv " + mask + " order");
		// A negative mask such as -1 selects the gift ad; zero or above, for example 2, is passed
		// on as the game ad's mask.
		if(mask < 0)
			SDK.showGiftAd(mContext);
		else
			SDK.showGameAd(mContext, mask);
	}
	public static void showRate() {
		Log.e(TAG, "show rate!!!!");
		if(mContext != null) {
			mContext.runOnUiThread(new Runnable() {
				public void run() {
					try {
						Uri url = Uri.parse("market://details?id=" + mContext.getPackageName());
	                    Intent intent = new Intent(Intent.ACTION_VIEW, url);
	                    mContext.startActivity(intent);
					} catch (Exception e) {
						Log.e(TAG, "call market is not found!! pkg =" + mContext.getPackageName());
					}
				}
			});
		}
	}

	/**
	 * Reports the gift ad's availability, which is the ad that showGameAd shows for a negative
	 * mask.
	 */
	public static boolean isGameAdAvailable() {
		return SDK.isGiftAdAvailable(mContext);
	}
	
	public static void showMoreGameScene() {
		SDK.showMoreGames(mContext);
	}
	
	public static boolean hasMoreGame() {
		return SDK.canShowMoreGames();
	}
	public static boolean getNativeLoaded() {
		return SDK.getNativeLoaded();
	}
	public static void showBanner(boolean bShow) {
		if(bShow)
			SDK.showBanner(mContext);
		else
			SDK.hideBanner(mContext);
	}
	public static void nativeAdShow(int w, int h, int x, int y) {
		SDK.nativeAdShow(w, h, x, y);
	}
	
	public static void setResumeAdOffNextTime() {
		Log.d(TAG, "set Resume Ad Off Next Time");
		SDK.setResumeAdOffNextTime();
	}
	
	
	public static void nativeAdHide() {
		SDK.nativeAdHide();
	}
	public static boolean getNativeWithBanner() {
		return SDK.getNativeWithBanner();
	}
	public static boolean getNativeWithNgs() {
		return SDK.getNativeWithNgs();
	}
	
	public static void gameStartAgain() {
	}
	
	public static void showExitDialog() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SDK.exit(mContext, new OnExitListener() {
					// Runs when the SDK reports the exit event. The activity's back handling runs
					// first, and in EntryActivity that saves the exit hour used for push timing.
					// The SDK's extra exit step runs next, then native endMainLoop.
					public void onExitEvent() {
						mContext.onBackPressed();
						SDK.exitExtra();
						Cocos2dxAdvertisement.endMainLoop();
					}
					
				});
				
			}
		});
		
	}
	/**
	 * Called once per SDK reward. After freeAd or ShowAdVideo starts playback, this is the only
	 * path that tells native code the video completed.
	 */
	private static RewardListener
	mRewardListener = new RewardListener() {
		@Override
		public void reward() {
			Cocos2dxAdvertisement.adVideoPlayCompleted();
		}
	};
	
	//SDK free
	public static boolean getVideoAdAvailable() {
		return SDK.canPlayVideo();
	}
	public static void freeAd() {
		
		Log.d(TAG, "AdListener::freeAd==============>");
		
		SDK.playVideo(mContext);
	}
	public static boolean getDevAdSwtich() {
		return SDK.getDevAdSwitch();
	}
	public static void devAdClick() {
		SDK.devAdClick();
	}
	
	//this function no implement now
	public static void hideDevAds() {}
	
	public static void showDevAds(int pos, int order, int panelWidth, int panelHeight) {}
	
	public static void ShowAdVideo() {
		SDK.playVideo(mContext);
	}
	///////////////////////////////////////////////
	
	//umeng
	public static void gameStartPause() {
	}
	
	public static void UserPay(double cash, double coin, int source) {
	}
	
	public static void UserPayProp(double cash, String itemid, int itemNumbers
			, double price, int source) {
	}
	
	public static void EntryLevel(String levelId) {
		UMGameAgent.startLevel(levelId);
	}
	
	public static void PassLevel(String levelId) {
		UMGameAgent.finishLevel(levelId);
	}
	
	public static void FailLevel(String levelId) {
		UMGameAgent.failLevel(levelId);
	}
	
	public static void ExtraBonus(double price, int orderId) {
	}
	
	public static void ExtraBonus(String bonusId, int bonusNumber, double bonusPrice, int orderId) {
		UMGameAgent.bonus(bonusId, bonusNumber, bonusPrice, orderId);
	}
	
	public static void SetPlayerLevel(String level) {
		// The level arrives as text, so "7" records level 7. A non-numeric string such as "7a", or
		// null, makes parseInt throw NumberFormatException before anything is recorded.
		int srcLevel = Integer.parseInt(level);
		UMGameAgent.setPlayerLevel(srcLevel);
	}
	
	public static void BuyPropByCoin(String propKey, int propCount, double coinNumber) {
	}
	
	public static void UseProp(String propKey, int propCount, int orderId) {
	}
	
	public static void OnEvent(String eventKeyID, String eventAttrId) {
		UMGameAgent.onEvent(mContext, eventKeyID, eventAttrId);
	}
	public static void OnEvent(String keyId, HashMap<String, String> attributes) {
		// attributes.size() throws NullPointerException on a null map, so a null map never reaches
		// UMGameAgent.
		Log.d(TAG, "OnEvent=================>item=" + keyId + " map size = " + attributes.size());	
		UMGameAgent.onEvent(mContext, keyId, attributes);
	}


	public static void OnEvent(String eventKeyID) {
		UMGameAgent.onEvent(mContext, eventKeyID);
	}
	
	///////////////////////////////////////////////////////////
	/////umeng end
	public native static void endMainLoop();
	  /**
	   * These are implemented in native code and resolved through JNI. Calling one before its
	   * library is loaded throws UnsatisfiedLinkError.
	   */
	  public native static void pauseMainGameLoop();
	public  native static void resumeMainGameLoop();
	public native static void adVideoPlayCompleted();
	
}
