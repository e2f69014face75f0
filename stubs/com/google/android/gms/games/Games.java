/* Stand-in for Play Games: scores, unlocks and increments are logged under the tag "PlayGames" with
 * their values, and throw IllegalStateException on a client that is not connected; the screens are
 * Intents that carry what was asked.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
	public static final String TAG = "PlayGames";
	public static final Object API = new Object();
	public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";

	/** Logs a call to the service, which needs a connected client. */
	static void log(GoogleApiClient client, String call) {
		if (!client.isConnected()) {
			throw new IllegalStateException("Play Games client not connected: " + call);
		}
		Log.i(TAG, call);
	}

	public static void signOut(GoogleApiClient client) {
		Log.i(TAG, "signOut");
		client.signOutPlayer();
	}

	public static class Leaderboards {
		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
		}

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			log(client, "submitScore " + leaderboardId + " " + score);
		}
	}

	public static class Achievements {
		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}

		public static void unlock(GoogleApiClient client, String id) {
			log(client, "unlock " + id);
		}

		public static void increment(GoogleApiClient client, String id, int numSteps) {
			log(client, "increment " + id + " " + numSteps);
		}
	}
}
