/* Stand-in for Play Games' client, playing the service on one device. A player not yet signed in
 * gets a "sign-in required" failure whose resolution starts a sign-in screen. The user's part on that
 * screen is signInOnScreen: the player is then signed in, the next connect succeeds, and the player
 * stays signed in until Games.signOut. A screen closed without it leaves the player signed out. The
 * client holds the player's sign-in: it lasts as long as this client (GameHelper.setup builds a new one).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		final ConnectionCallbacks mCallbacks;
		final OnConnectionFailedListener mFailedListener;
		boolean mGamesApi = false;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			mCallbacks = callbacks;
			mFailedListener = failedListener;
		}

		public Builder addApi(Object api) {
			mGamesApi |= api == Games.API;
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	final Builder mBuilder;
	boolean mConnected = false;
	boolean mSignedIn = false;
	boolean mSignInShown = false;

	GoogleApiClient(Builder builder) {
		mBuilder = builder;
	}

	public void connect() {
		Log.i(Games.TAG, "connect");
		if (mConnected) {
			return;
		}
		if (!mBuilder.mGamesApi) {
			mBuilder.mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.API_UNAVAILABLE, null));
			return;
		}
		if (mSignedIn) {
			mConnected = true;
			mBuilder.mCallbacks.onConnected(null);
		} else {
			mBuilder.mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, this));
		}
	}

	public void disconnect() {
		Log.i(Games.TAG, "disconnect");
		mConnected = false;
	}

	public void reconnect() {
		disconnect();
		connect();
	}

	public boolean isConnected() {
		return mConnected;
	}

	/** For ConnectionResult: the sign-in screen was started. */
	public void signInScreenShown() {
		mSignInShown = true;
	}

	/** The user signs in on the sign-in screen that was started. */
	public void signInOnScreen() {
		mSignedIn |= mSignInShown;
		mSignInShown = false;
	}

	/** For Games.signOut. */
	public void signOutPlayer() {
		mSignedIn = false;
	}
}
