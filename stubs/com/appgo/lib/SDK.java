/* Stand-in for the ad SDK: no network. Each call is logged under the tag "SDK" with its arguments;
 * a stand-in ad is always ready and the server's switches are off.
 */
package com.appgo.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.appgo.lib.ads.AdBannerType;
import com.appgo.lib.ads.AdNativeType;
import com.appgo.lib.ads.canvas.listener.OnExitListener;

import java.util.Arrays;

/**
 * Keeps one piece of shared state, the reward listener, which setRewardListener writes and
 * playVideo reads; playVideo calls reward synchronously before returning, and only if a listener
 * was set earlier, so playing a video before setRewardListener grants nothing, and no other method
 * touches the listener.
 */
public class SDK {
	static final String TAG = "SDK";
	static RewardListener sRewardListener;

	static void log(String call, Object... args) {
		Log.i(TAG, call + " " + Arrays.toString(args));
	}

	public static void setRewardListener(RewardListener listener) { log("setRewardListener"); sRewardListener = listener; }
	public static void setNativeAdType(AdNativeType type) { log("setNativeAdType", type); }
	public static void useUmengGame(boolean use) { log("useUmengGame", use); }
	public static void onCreate(Activity activity) { log("onCreate"); }
	public static void onResume(Activity activity) { log("onResume"); }
	public static void onPause(Activity activity) { log("onPause"); }
	public static void onDestroy(Activity activity) { log("onDestroy"); }
	public static void showFullScreen(Activity activity) { log("showFullScreen"); }
	public static void adRequestBanner(Activity activity, AdBannerType type) { log("adRequestBanner", type); }
	public static void showBanner(Activity activity) { log("showBanner"); }
	public static void hideBanner(Activity activity) { log("hideBanner"); }
	public static void showGameAd(Activity activity, int mask) { log("showGameAd", mask); }
	public static void showGiftAd(Activity activity) { log("showGiftAd"); }
	public static boolean isGiftAdAvailable(Activity activity) { log("isGiftAdAvailable"); return true; }
	public static void showMoreGames(Activity activity) { log("showMoreGames"); }
	public static boolean canShowMoreGames() { log("canShowMoreGames"); return true; }
	public static boolean getNativeLoaded() { log("getNativeLoaded"); return true; }
	public static void nativeAdShow(int w, int h, int x, int y) { log("nativeAdShow", w, h, x, y); }
	public static void nativeAdHide() { log("nativeAdHide"); }
	public static boolean getNativeWithBanner() { log("getNativeWithBanner"); return false; }
	public static boolean getNativeWithNgs() { log("getNativeWithNgs"); return false; }
	public static void setResumeAdOffNextTime() { log("setResumeAdOffNextTime"); }
	public static boolean getDevAdSwitch() { log("getDevAdSwitch"); return false; }
	public static void devAdClick() { log("devAdClick"); }
	public static boolean canPlayVideo() { log("canPlayVideo"); return true; }

	/** Plays a stand-in video that ends at once and rewards the player. */
	public static void playVideo(Activity activity) {
		log("playVideo");
		if (sRewardListener != null) {
			sRewardListener.reward();
		}
	}

	/** A plain exit dialog: confirm calls the listener, cancel closes it. */
	public static void exit(Activity activity, final OnExitListener listener) {
		log("exit");
		new AlertDialog.Builder(activity)
				.setMessage("Exit the game?")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onExitEvent();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	public static void exitExtra() { log("exitExtra"); }
}
