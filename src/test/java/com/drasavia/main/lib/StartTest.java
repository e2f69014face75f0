/*
 * Holds the log and looper helpers the other tests share, and checks one cold start of
 * EntryActivity. count scans Robolectric's captured log for a tag and counts messages that contain
 * the text anywhere. logged is a count above zero. idle runs the tasks queued on the main looper;
 * the tests call it after actions whose work is posted rather than run at once. startsTheGame
 * seeds stale reminder state, launches the activity, and checks what the start resets.
 */
package com.drasavia.main.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.drasavia.games.leaderboards.GameLeaderboards;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The README's start command: the game launched as the host launches it, its log shown. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/** How many lines logged under the tag contain the text. */
	public static int count(String tag, String text) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// A substring match, so "unlock " counts every unlock line, whatever the name.
			if (item.msg.contains(text)) {
				n++;
			}
		}
		return n;
	}

	public static boolean logged(String tag, String text) {
		return count(tag, text) > 0;
	}

	/** Runs what the main looper has queued. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startsTheGame() {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MainGameApplication);
		assertTrue(logged("MultiDex", "Installing application"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posted before the launch, so the null at the end shows that the start cancels
		// notification 1.
		nm.notify(1, new Notification());
		SharedPreferences prefs = app.getSharedPreferences(PushInfoReceiver.STORE_FILE_NAME, Context.MODE_PRIVATE);
		// Stale state from an earlier run. The start sets Opening, raises OpenedCount from 2 to 3,
		// resets CheckedCount, marks the reminder cleared and removes LastExitTime.
		prefs.edit().putInt("OpenedCount", 2).putInt("CheckedCount", 3).putBoolean("NotificationCleared", false)
				.putLong("LastExitTime", 5).commit();

		EntryActivity activity = Robolectric.buildActivity(EntryActivity.class).setup().get();
		idle();

		assertSame(activity, Cocos2dxAdvertisement.mContext);
		// Only that each call was logged is checked, not their order.
		for (String call : new String[] {"setRewardListener", "setNativeAdType [SQUARE]", "useUmengGame [true]", "onCreate",
				"showFullScreen", "adRequestBanner [CENTER_BOTTOM]", "hideBanner", "onResume"}) {
			assertTrue(call, logged("SDK", call));
		}
		assertTrue(logged("AppEventsLogger", "activateApp"));
		assertSame(activity.mLeaderboardObj, GameLeaderboards.getLeaderboardsObj());
		assertTrue(logged("GameLeaderboards", "exe 6"));
		assertNull(shadowOf(nm).getNotification(1));
		assertTrue(prefs.getBoolean("Opening", false));
		assertEquals(3, prefs.getInt("OpenedCount", 0));
		assertEquals(0, prefs.getInt("CheckedCount", -1));
		assertTrue(prefs.getBoolean("NotificationCleared", false));
		assertFalse(prefs.contains("LastExitTime"));
	}
}
