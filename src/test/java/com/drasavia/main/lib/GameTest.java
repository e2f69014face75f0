/*
 * Tests the Java side of the game in Robolectric: the activity lifecycle, the return reminder
 * posted by PushInfoReceiver, and the static Cocos2dxAdvertisement bridge that passes ads, rating,
 * exit and analytics on to the library stubs. NativeGame stands in for the bridge's native
 * callbacks by recording them in a list. Before each test the list is cleared and the activity is
 * launched again. Reminder tests seed PushInfoReceiver's preference file with closedGame, fire a
 * connectivity change with network, and read the outcome from CheckedCount, NetworkType and
 * notification 1.
 */
package com.drasavia.main.lib;

import static com.drasavia.main.lib.StartTest.idle;
import static com.drasavia.main.lib.StartTest.logged;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bubble.shoot.shooter.mania.free.R;
import com.drasavia.games.leaderboards.GameLeaderboards;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Lifecycle, reminder, ads, rate, exit and analytics, as the program joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameTest.NativeGame.class)
public class GameTest {
	/** Plays the game's native library: records the natives the bridge calls. */
	@Implements(Cocos2dxAdvertisement.class)
	public static class NativeGame {
		/**
		 * Static, so launch clears it before each test.
		 */
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected static void endMainLoop() {
			calls.add("endMainLoop");
		}

		@Implementation
		protected static void adVideoPlayCompleted() {
			calls.add("adVideoPlayCompleted");
		}
	}

	Context app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = app.getSharedPreferences(PushInfoReceiver.STORE_FILE_NAME, Context.MODE_PRIVATE);
	NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	ActivityController<EntryActivity> game;

	@Before
	public void launch() {
		NativeGame.calls.clear();
		game = Robolectric.buildActivity(EntryActivity.class).setup();
		idle();
	}

	static long hour() {
		// Current time in whole units of HOUR_TO_MS, the unit that LastExitTime is stored and
		// compared in.
		return System.currentTimeMillis() / PushInfoReceiver.HOUR_TO_MS;
	}

	void assertExitStored(long hourBefore) {
		// Accepts any hour from before the action up to now, so the check holds when an hour
		// boundary passes in between.
		assertTrue(prefs.getLong("LastExitTime", 0) >= hourBefore && prefs.getLong("LastExitTime", 0) <= hour());
		assertFalse(prefs.getBoolean("Opening", true));
	}

	@Test
	public void leavingTheGame() {
		long before = hour();
		game.pause();
		idle();
		assertExitStored(before);
		assertTrue(logged("SDK", "onPause") && logged("AppEventsLogger", "deactivateApp"));
		game.resume();
		idle();
		// Resuming removes the stored exit time.
		assertFalse(prefs.contains("LastExitTime"));
		game.get().onBackPressed();
		assertExitStored(before);
		// Back stores the exit the same way but does not finish the activity.
		assertFalse(game.get().isFinishing());

		GameLeaderboards leaderboards = (GameLeaderboards) GameLeaderboards.getLeaderboardsObj();
		leaderboards.onShowLeaderboardsRequested();
		idle();
		Intent signIn = shadowOf(game.get()).getNextStartedActivity();
		// Same sign-in as in LeaderboardsTest: the user signs in on the client, then OK is
		// delivered.
		leaderboards.getGameHelper(game.get()).getApiClient().signInOnScreen();
		shadowOf(game.get()).receiveResult(signIn, Activity.RESULT_OK, null);
		idle();
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD", shadowOf(game.get()).getNextStartedActivity().getAction());

		game.pause().stop();
		// Stopping the activity disconnects the Play Games client.
		assertTrue(logged("PlayGames", "disconnect"));
		game.destroy();
		assertTrue(logged("SDK", "onDestroy"));
	}

	/** A closed game, opened once, that left `hours` ago after `count` reminders. */
	void closedGame(int count, long hours) {
		// Clears the file, then seeds a closed game opened once that has already had `count`
		// reminders and left `hours` ago. cancelAll removes the notification of an earlier case.
		prefs.edit().clear().putBoolean("Opening", false).putInt("OpenedCount", 1).putInt("CheckedCount", count)
				.putLong("LastExitTime", hour() - hours).commit();
		nm.cancelAll();
	}

	void network(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Sets both Wi-Fi and mobile so that only the chosen type is connected. The broadcast then
		// reaches the receiver when idle runs.
		for (int each : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			shadowOf(cm).setNetworkInfo(each, ShadowNetworkInfo.newInstance(null, each, 0, true,
					each == type && connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		}
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		idle();
	}

	@Test
	public void reminder() {
		closedGame(0, 4);
		network(ConnectivityManager.TYPE_WIFI, true);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle());
		assertEquals(app.getString(R.string.push_txt), shadowOf(n).getContentText());
		assertEquals(R.mipmap.ic_launcher, n.getSmallIcon().getResId());
		assertEquals(EntryActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(PushInfoReceiver.DELETE_NOTIFICATION_ACTION, shadowOf(n.deleteIntent).getSavedIntent().getAction());
		// CheckedCount rises from 0 to 1, NotificationCleared stays false while the reminder
		// shows, and the network type is recorded.
		assertEquals(1, prefs.getInt("CheckedCount", 0));
		assertFalse(prefs.getBoolean("NotificationCleared", true));
		assertEquals(PushInfoReceiver.WIFI_TYPE, prefs.getInt("NetworkType", 0));
	}

	@Test
	public void reminderDismissed() {
		closedGame(0, 12);
		network(ConnectivityManager.TYPE_WIFI, true);
		nm.cancelAll();
		// The delete intent's broadcast marks the reminder cleared. The later switch to mobile, a
		// type other than the recorded Wi-Fi, posts a reminder again.
		app.sendBroadcast(new Intent(PushInfoReceiver.DELETE_NOTIFICATION_ACTION));
		idle();
		assertTrue(prefs.getBoolean("NotificationCleared", false));
		network(ConnectivityManager.TYPE_MOBILE, true);
		assertNotNull(shadowOf(nm).getNotification(1));
	}

	@Test
	public void reminderSchedule() {
		// Each row is {reminders sent, hours away, 1 if one posts}. The n-th reminder needs 4, 12,
		// 48, 168 or 336 hours, and one hour less posts nothing. For example {2, 48, 1} posts and
		// CheckedCount becomes 3, while {2, 47, 0} leaves it at 2. Row {5, 504, 1} shows that a
		// sixth reminder still posts.
		long[][] cases = {{0, 3, 0}, {0, 4, 1}, {1, 11, 0}, {1, 12, 1}, {2, 47, 0}, {2, 48, 1}, {3, 167, 0}, {3, 168, 1},
				{4, 335, 0}, {4, 336, 1}, {5, 504, 1}};
		for (long[] c : cases) {
			closedGame((int) c[0], c[1]);
			network(ConnectivityManager.TYPE_WIFI, true);
			String which = "count " + c[0] + ", hours " + c[1];
			assertEquals(which, c[0] + c[2], prefs.getInt("CheckedCount", 0));
			assertEquals(which, c[2] == 1, shadowOf(nm).getNotification(1) != null);
		}
	}

	@Test
	public void reminderStaysSilent() {
		closedGame(0, 100);
		// A game still marked as open gets no reminder.
		prefs.edit().putBoolean("Opening", true).commit();
		network(ConnectivityManager.TYPE_WIFI, true);
		assertEquals("game open", 0, prefs.getInt("CheckedCount", 0));

		closedGame(0, 100);
		prefs.edit().putInt("OpenedCount", 0).commit();
		network(ConnectivityManager.TYPE_WIFI, true);
		assertEquals("never opened", 0, prefs.getInt("CheckedCount", 0));

		closedGame(0, 100);
		// Connecting to the type already recorded changes nothing. A disconnect records
		// UNKNOWN_TYPE, so connecting again posts a reminder.
		prefs.edit().putInt("NetworkType", PushInfoReceiver.WIFI_TYPE).commit();
		network(ConnectivityManager.TYPE_WIFI, true);
		assertEquals("same network", 0, prefs.getInt("CheckedCount", 0));
		network(ConnectivityManager.TYPE_WIFI, false);
		assertEquals(PushInfoReceiver.UNKNOWN_TYPE, prefs.getInt("NetworkType", -1));
		network(ConnectivityManager.TYPE_WIFI, true);
		assertEquals("connected again", 1, prefs.getInt("CheckedCount", 0));

		closedGame(0, 100);
		// While an earlier reminder is uncleared, no new one posts, even on another network.
		prefs.edit().putBoolean("NotificationCleared", false).commit();
		network(ConnectivityManager.TYPE_MOBILE, true);
		assertNull("still showing", shadowOf(nm).getNotification(1));
	}

	@Test
	public void ads() {
		Cocos2dxAdvertisement.showGameAd(3);
		Cocos2dxAdvertisement.showGameAd(0);
		// A mask of 0 or more goes to showGameAd; -1 shows the gift ad instead.
		assertTrue(logged("SDK", "showGameAd [3]") && logged("SDK", "showGameAd [0]") && !logged("SDK", "showGiftAd"));
		Cocos2dxAdvertisement.showGameAd(-1);
		assertTrue(logged("SDK", "showGiftAd"));
		Cocos2dxAdvertisement.showBanner(true);
		assertTrue(logged("SDK", "showBanner"));
		// isGameAdAvailable answers through isGiftAdAvailable.
		assertTrue(Cocos2dxAdvertisement.isGameAdAvailable() && logged("SDK", "isGiftAdAvailable"));
		Cocos2dxAdvertisement.nativeAdShow(10, 20, 30, 40);
		assertTrue(logged("SDK", "nativeAdShow [10, 20, 30, 40]"));
		Cocos2dxAdvertisement.nativeAdHide();
		assertTrue(logged("SDK", "nativeAdHide"));
		assertTrue(Cocos2dxAdvertisement.getNativeLoaded() && logged("SDK", "getNativeLoaded"));
		assertFalse(Cocos2dxAdvertisement.getNativeWithBanner() || Cocos2dxAdvertisement.getNativeWithNgs());
		assertTrue(logged("SDK", "getNativeWithBanner") && logged("SDK", "getNativeWithNgs"));
		Cocos2dxAdvertisement.setResumeAdOffNextTime();
		assertTrue(logged("SDK", "setResumeAdOffNextTime"));
		assertTrue(Cocos2dxAdvertisement.hasMoreGame() && logged("SDK", "canShowMoreGames"));
		Cocos2dxAdvertisement.showMoreGameScene();
		assertTrue(logged("SDK", "showMoreGames"));
		assertFalse(Cocos2dxAdvertisement.getDevAdSwtich());
		Cocos2dxAdvertisement.devAdClick();
		assertTrue(logged("SDK", "devAdClick"));
	}

	@Test
	public void rewardedVideo() {
		assertTrue(Cocos2dxAdvertisement.getVideoAdAvailable());
		Cocos2dxAdvertisement.freeAd();
		Cocos2dxAdvertisement.ShowAdVideo();
		// Both freeAd and ShowAdVideo end in one adVideoPlayCompleted callback each.
		assertEquals(List.of("adVideoPlayCompleted", "adVideoPlayCompleted"), NativeGame.calls);
	}

	@Test
	public void rate() {
		Cocos2dxAdvertisement.showRate();
		idle();
		Intent market = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Rating opens the store page for this package.
		assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
	}

	AlertDialog exitDialog() {
		Cocos2dxAdvertisement.showExitDialog();
		idle();
		assertTrue(logged("SDK", "exit"));
		// The dialog is the one the SDK's exit built, so it is the latest AlertDialog.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void exitConfirmed() {
		long before = hour();
		exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming stores the exit, calls exitExtra and ends the native main loop.
		assertExitStored(before);
		assertTrue(logged("SDK", "exitExtra"));
		assertEquals(List.of("endMainLoop"), NativeGame.calls);
	}

	@Test
	public void exitCancelled() {
		AlertDialog dialog = exitDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		// Cancelling closes the dialog without storing an exit or calling the native side.
		assertFalse(prefs.contains("LastExitTime") || logged("SDK", "exitExtra"));
		assertTrue(NativeGame.calls.isEmpty());
	}

	@Test
	public void analytics() {
		Cocos2dxAdvertisement.EntryLevel("7");
		Cocos2dxAdvertisement.PassLevel("7");
		Cocos2dxAdvertisement.FailLevel("8");
		Cocos2dxAdvertisement.ExtraBonus("coins", 3, 1.5, 9);
		Cocos2dxAdvertisement.SetPlayerLevel("12");
		Cocos2dxAdvertisement.OnEvent("start");
		Cocos2dxAdvertisement.OnEvent("shop", "open");
		HashMap<String, String> attributes = new HashMap<>();
		attributes.put("item", "bomb");
		Cocos2dxAdvertisement.OnEvent("buy", attributes);
		for (String line : new String[] {"startLevel 7", "finishLevel 7", "failLevel 8", "bonus coins 3 1.5 9",
				"setPlayerLevel 12", "onEvent start", "onEvent shop open", "onEvent buy {item=bomb}"}) {
			assertTrue(line, logged("UMGameAgent", line));
		}
		// The level is parsed as an int, so a non-numeric level throws.
		assertThrows(NumberFormatException.class, () -> Cocos2dxAdvertisement.SetPlayerLevel("twelve"));
	}
}
