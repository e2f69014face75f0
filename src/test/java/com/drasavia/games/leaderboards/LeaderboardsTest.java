/*
 * Tests GameLeaderboards in Robolectric through a real EntryActivity launch. It covers scores and
 * achievements while signed out and signed in, the sign-in screen that show requests open, and the
 * object the game gets back. launch sets up the activity, drains the main looper and takes the
 * GameLeaderboards instance that the launch registered. answerSignIn plays the user on the sign-in
 * screen that GameHelper started, and nextScreen takes the next started screen and checks its
 * request code. Pending values are read from the SecurePreferences outbox, and sent calls from the
 * log under Games.TAG, through StartTest's helpers.
 */
package com.drasavia.games.leaderboards;

import static com.drasavia.main.lib.StartTest.count;
import static com.drasavia.main.lib.StartTest.idle;
import static com.drasavia.main.lib.StartTest.logged;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.drasavia.main.lib.EntryActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.securepreferences.SecurePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Leaderboards, achievements and sign-in, through EntryActivity as the game joins them. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardsTest {
	static final String LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD";
	static final String ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
	ActivityController<EntryActivity> controller;
	EntryActivity activity;
	GameLeaderboards leaderboards;
	/**
	 * Value of getLeaderboardsObj before the first launch; only leaderboardsObjectForTheGame
	 * asserts on it.
	 */
	Object beforeLaunch;

	@Before
	public void start() {
		beforeLaunch = GameLeaderboards.getLeaderboardsObj();
		launch();
	}

	void launch() {
		// setup runs create, start and resume. idle then runs the work they posted, before the
		// registered object is read.
		controller = Robolectric.buildActivity(EntryActivity.class).setup();
		activity = controller.get();
		idle();
		leaderboards = (GameLeaderboards) GameLeaderboards.getLeaderboardsObj();
	}

	/** Answers the sign-in screen that the last request started: the user signs in there on OK. */
	void answerSignIn(int result) {
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		// A sign-in screen is the resolution intent under RC_RESOLVE, the code
		// GameHelper.onActivityResult accepts.
		assertEquals(ConnectionResult.SIGN_IN_ACTION, screen.intent.getAction());
		assertEquals(GameHelper.RC_RESOLVE, screen.requestCode);
		if (result == Activity.RESULT_OK) {
			// Marks the user signed in on the client before the result is delivered, since
			// GameHelper connects again as soon as it sees RESULT_OK.
			leaderboards.getApiClient().signInOnScreen();
		}
		shadowOf(activity).receiveResult(screen.intent, result, null);
		idle();
	}

	void signIn() {
		leaderboards.beginUserInitiatedSignIn();
		answerSignIn(Activity.RESULT_OK);
		assertTrue(leaderboards.isSignedIn());
	}

	/** The screen started next, which must be for result RC_UNUSED, or null when none was. */
	String nextScreen() {
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		if (screen == null) {
			return null;
		}
		// RC_UNUSED tells leaderboard and achievement screens apart from the RC_RESOLVE sign-in
		// screen.
		assertEquals(leaderboards.RC_UNUSED, screen.requestCode);
		return screen.intent.getAction();
	}

	SharedPreferences outbox() {
		// Reads the same encrypted preferences that GameLeaderboards writes its pending best score
		// and steps to.
		return new SecurePreferences(activity);
	}

	@Test
	public void submitScore() {
		leaderboards.updateLeaderboards(120);
		idle();
		assertFalse(logged(Games.TAG, "submitScore"));
		// While signed out, the score is only kept: nothing is logged as submitted and 120 waits
		// in the outbox.
		assertEquals(120, outbox().getInt(GameLeaderboards.BEST_SCORE_KEY, 0));
		signIn();
		leaderboards.updateLeaderboards(300);
		idle();
		assertTrue(logged(Games.TAG, "submitScore high_levels 300"));
		// The default of -1 shows that the key was written back as 0 after sending, not removed.
		assertEquals(0, outbox().getInt(GameLeaderboards.BEST_SCORE_KEY, -1));
	}

	@Test
	public void outboxIsLoadedAndPushedAtSignIn() {
		leaderboards.updateLeaderboards(150);
		idle();
		launch();
		// The new launch reads the stored 150 back into the outbox, and sign-in sends it exactly
		// once.
		assertEquals(150, leaderboards.mOutbox.mBestScore);
		signIn();
		assertEquals(1, count(Games.TAG, "submitScore high_levels 150"));
		assertEquals(0, outbox().getInt(GameLeaderboards.BEST_SCORE_KEY, -1));
	}

	@Test
	public void repeatOfPendingScoreIsIgnored() {
		leaderboards.updateLeaderboards(120);
		idle();
		// Writes 5 straight to the preferences behind the object. The repeated 120 then leaves 5
		// in place, so an equal pending score is not written again, while 130 is.
		outbox().edit().putInt(GameLeaderboards.BEST_SCORE_KEY, 5).commit();
		leaderboards.updateLeaderboards(120);
		idle();
		assertEquals(5, outbox().getInt(GameLeaderboards.BEST_SCORE_KEY, 0));
		leaderboards.updateLeaderboards(130);
		idle();
		assertEquals(130, outbox().getInt(GameLeaderboards.BEST_SCORE_KEY, 0));
		// A lower score, even one sent right after, does not replace the pending best.
		leaderboards.updateLeaderboards(200);
		leaderboards.updateLeaderboards(100);
		idle();
		assertEquals(200, outbox().getInt(GameLeaderboards.BEST_SCORE_KEY, 0));
	}

	@Test
	public void showLeaderboard() {
		leaderboards.onShowLeaderboardsRequested();
		idle();
		// A show request made while signed out first opens sign-in. After OK, the leaderboard
		// screen opens carrying the high_levels leaderboard id, and only once.
		answerSignIn(Activity.RESULT_OK);
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LEADERBOARD, screen.intent.getAction());
		assertEquals(activity.getString(com.bubble.shoot.shooter.mania.free.R.string.leaderboard_high_levels),
				screen.intent.getStringExtra(Games.EXTRA_LEADERBOARD_ID));
		assertNull(nextScreen());
		// Once signed in, a request opens the leaderboard straight away.
		leaderboards.onShowLeaderboardsRequested();
		idle();
		assertEquals(LEADERBOARD, nextScreen());
		assertNull(nextScreen());
	}

	@Test
	public void leaderboardOpensAfterASignInScreenThatStopsTheGame() {
		leaderboards.onShowLeaderboardsRequested();
		idle();
		// The result arrives only after the game was stopped and restarted; the pending request
		// still opens the leaderboard after resume.
		controller.pause().stop().restart();
		answerSignIn(Activity.RESULT_OK);
		controller.resume();
		idle();
		assertEquals(LEADERBOARD, nextScreen());
	}

	@Test
	public void showAchievements() {
		leaderboards.showAchievementRequested();
		idle();
		answerSignIn(Activity.RESULT_OK);
		assertEquals(ACHIEVEMENTS, nextScreen());
		assertNull(nextScreen());
	}

	@Test
	public void failedSignInDropsTheRequest() {
		leaderboards.onShowLeaderboardsRequested();
		idle();
		// A cancelled sign-in drops the request. The error keeps SIGN_IN_REQUIRED from the failed
		// connection together with the screen's RESULT_CANCELED.
		answerSignIn(Activity.RESULT_CANCELED);
		assertNull(nextScreen());
		assertFalse(leaderboards.isSignedIn());
		assertTrue(leaderboards.hasSignInError());
		assertEquals(ConnectionResult.SIGN_IN_REQUIRED, leaderboards.getSignInError().getServiceErrorCode());
		assertEquals(Activity.RESULT_CANCELED, leaderboards.getSignInError().getActivityResultCode());
		leaderboards.showAchievementRequested();
		idle();
		answerSignIn(Activity.RESULT_OK);
		// A later successful sign-in clears the error through onConnected.
		assertFalse(leaderboards.hasSignInError());
		assertEquals(ACHIEVEMENTS, nextScreen());
		assertNull(nextScreen());
	}

	@Test
	public void unlockAndIncrement() {
		leaderboards.unlockAchievements("early");
		leaderboards.incrementAchievements("early", 1);
		idle();
		// Nothing is logged while signed out.
		assertFalse(logged(Games.TAG, "unlock"));
		assertFalse(logged(Games.TAG, "increment"));
		signIn();
		leaderboards.unlockAchievements("first_win");
		leaderboards.unlockAchievements("second_win");
		leaderboards.incrementAchievements("ten_wins", 3);
		leaderboards.incrementAchievements("ten_wins", 2);
		idle();
		assertTrue(logged(Games.TAG, "unlock first_win"));
		assertTrue(logged(Games.TAG, "unlock second_win"));
		assertTrue(logged(Games.TAG, "increment ten_wins 3"));
		assertTrue(logged(Games.TAG, "increment ten_wins 2"));
	}

	void steps(String[] keys, int[] values, int steps) {
		// Creates the object again with the step achievement names and thresholds, then signs in
		// before the steps are sent.
		leaderboards.onCreate(null, activity, "high_levels", keys, values);
		idle();
		signIn();
		leaderboards.updateAchievements(steps);
		idle();
	}

	@Test
	public void stepAchievements() {
		steps(new String[] {"five", "ten"}, new int[] {5, 10}, 10);
		// With thresholds 5 and 10 and 10 steps, only "ten" is unlocked, and afterwards no steps
		// are pending.
		assertEquals(1, count(Games.TAG, "unlock "));
		assertTrue(logged(Games.TAG, "unlock ten"));
		assertEquals(0, leaderboards.mOutbox.mBoredSteps);
		leaderboards.signOut();
		leaderboards.updateAchievements(5);
		idle();
		// Signed out, the 5 steps wait in the outbox.
		assertEquals(5, outbox().getInt(GameLeaderboards.BORED_STEPS_KEY, 0));
	}

	@Test
	public void stepAchievementsThatUnlockNothing() {
		// No names, 7 steps matching no threshold, and two names with one value all unlock
		// nothing.
		steps(null, null, 5);
		steps(new String[] {"five", "ten"}, new int[] {5, 10}, 7);
		steps(new String[] {"five", "ten"}, new int[] {5}, 5);
		assertFalse(logged(Games.TAG, "unlock"));
		leaderboards.signOut();
		leaderboards.updateAchievements(0);
		leaderboards.updateAchievements(-5);
		idle();
		// Zero and negative steps write nothing: the default 99 comes back, so the key is absent.
		assertEquals(99, outbox().getInt(GameLeaderboards.BORED_STEPS_KEY, 99));
	}

	@Test
	public void signInAndItsTools() {
		// Makes "onConnected" appear under GameHelper.TAG.
		leaderboards.enableDebugLog(true);
		signIn();
		assertTrue(logged(GameHelper.TAG, "onConnected"));
		assertNull(leaderboards.getInvitationId());
		leaderboards.reconnectClient();
		assertTrue(leaderboards.isSignedIn());
		leaderboards.signOut();
		assertFalse(leaderboards.isSignedIn());
		assertTrue(logged(Games.TAG, "signOut"));
		// After signOut, reconnectClient does not sign the user in again.
		leaderboards.reconnectClient();
		assertFalse(leaderboards.isSignedIn());
		leaderboards.showAlert("Saved", "Your score is saved");
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Your score is saved", shadowOf(alert).getMessage());
		assertEquals("Saved", shadowOf(alert).getTitle());
	}

	/** In a sandbox of its own, so GameLeaderboards starts as in a new process. */
	@Test
	@Config(instrumentedPackages = "com.drasavia.games.leaderboards.GameLeaderboards")
	public void leaderboardsObjectForTheGame() {
		// No object exists before the first launch. Each launch makes a new one, and onCreate on
		// the older object makes it the current one again.
		assertNull(beforeLaunch);
		GameLeaderboards first = leaderboards;
		assertNotNull(first);
		launch();
		assertNotSame(first, leaderboards);
		first.onCreate(null, activity, "high_levels");
		assertSame(first, GameLeaderboards.getLeaderboardsObj());
	}
}
