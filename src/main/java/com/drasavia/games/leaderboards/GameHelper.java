/*
 * Drives a GoogleApiClient through Play Games sign-in and reports how it ended to a single
 * GameHelperListener. setup builds the client with this object as both of its connection
 * callbacks, and adds Games.API only when the CLIENT_GAMES bit is set in the requested mask. setup
 * must run before onStart, beginUserInitiatedSignIn or any other call that uses mGoogleApiClient.
 * A connect ends in onConnected, which clears any earlier failure and reports success, or in
 * onConnectionFailed, which either starts the sign-in screen with RC_RESOLVE or fails at once. The
 * screen's answer returns through onActivityResult: OK connects again, and any other result
 * records a SignInFailureReason, disconnects and reports failure.
 */
package com.drasavia.games.leaderboards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Connects GameLeaderboards to Play Games: builds the client, runs the sign-in the user starts
 * and tells the listener how it ended.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	static final String TAG = "GameHelper";
	/** Request code of the sign-in screen. */
	static final int RC_RESOLVE = 9001;
	/**
	 * Key under which onConnected looks for an invitation id in the connection hint bundle.
	 */
	static final String EXTRA_INVITATION_ID = "invitation_id";

	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	/** Why a sign-in failed: the service's error code and the sign-in screen's result code. */
	public static class SignInFailureReason {
		final int mServiceErrorCode;
		final int mActivityResultCode;

		SignInFailureReason(int serviceErrorCode, int activityResultCode) {
			mServiceErrorCode = serviceErrorCode;
			mActivityResultCode = activityResultCode;
		}

		public int getServiceErrorCode() {
			return mServiceErrorCode;
		}

		public int getActivityResultCode() {
			return mActivityResultCode;
		}
	}

	/**
	 * Replaced on every onStart, so the resolution screen and the dialogs always use the activity
	 * that was started last.
	 */
	Activity mActivity;
	/**
	 * Bit mask of clients; setup tests only the GameLeaderboards.CLIENT_GAMES bit.
	 */
	final int mRequestedClients;
	boolean mDebugLog = false;
	boolean mConnectOnStart = true;
	GoogleApiClient mGoogleApiClient;
	GameHelperListener mListener;
	/**
	 * Last failed connection, kept so that signInFailed can read its error code after the sign-in
	 * screen returns.
	 */
	ConnectionResult mConnectionResult;
	SignInFailureReason mSignInFailureReason;
	String mInvitationId;

	public GameHelper(Activity activity, int clients) {
		mActivity = activity;
		mRequestedClients = clients;
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	void debugLog(String message) {
		if (mDebugLog) {
			Log.d(TAG, message);
		}
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
		if ((mRequestedClients & GameLeaderboards.CLIENT_GAMES) != 0) {
			builder.addApi(Games.API);
		}
		mGoogleApiClient = builder.build();
	}

	public void setConnectOnStart(boolean connectOnStart) {
		mConnectOnStart = connectOnStart;
	}

	public void onStart(Activity activity) {
		mActivity = activity;
		if (mConnectOnStart) {
			debugLog("onStart: connecting");
			mGoogleApiClient.connect();
		}
	}

	public void onStop() {
		debugLog("onStop: disconnecting");
		mGoogleApiClient.disconnect();
	}

	/**
	 * Results with other request codes are left to the caller. On OK, connect runs again and ends
	 * in onConnected or onConnectionFailed as before.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_RESOLVE) {
			return;
		}
		debugLog("onActivityResult: sign-in screen returned " + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			mGoogleApiClient.connect();
		} else {
			signInFailed(resultCode);
		}
	}

	/** Ends the sign-in as failed: the last connection failure and the screen's result are kept to read. */
	void signInFailed(int activityResultCode) {
		// Expects onConnectionFailed to have stored mConnectionResult first; both paths into here
		// run after a failed connection.
		mSignInFailureReason = new SignInFailureReason(mConnectionResult.getErrorCode(), activityResultCode);
		mGoogleApiClient.disconnect();
		mListener.onSignInFailed();
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		// False before setup, when there is no client yet.
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public void beginUserInitiatedSignIn() {
		// When already connected, the listener hears of success at once and no new connect starts.
		if (isSignedIn()) {
			mListener.onSignInSucceeded();
			return;
		}
		debugLog("beginUserInitiatedSignIn: connecting");
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		debugLog("onConnected");
		mSignInFailureReason = null;
		// A null hint leaves mInvitationId null; a hint without the key gives null as well.
		mInvitationId = connectionHint == null ? null : connectionHint.getString(EXTRA_INVITATION_ID);
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		debugLog("onConnectionFailed: " + result.getErrorCode());
		mConnectionResult = result;
		// With a resolution, the sign-in screen starts and its result comes back through
		// onActivityResult under RC_RESOLVE. Without one, the sign-in fails with RESULT_CANCELED
		// as the screen result.
		if (result.hasResolution()) {
			result.startResolutionForResult(mActivity, RC_RESOLVE);
		} else {
			signInFailed(Activity.RESULT_CANCELED);
		}
	}

	public void signOut() {
		// Does nothing when not connected.
		if (isSignedIn()) {
			Games.signOut(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		}
	}

	public void reconnectClient() {
		mGoogleApiClient.reconnect();
	}

	public boolean hasSignInError() {
		return mSignInFailureReason != null;
	}

	public SignInFailureReason getSignInError() {
		return mSignInFailureReason;
	}

	public String getInvitationId() {
		return mInvitationId;
	}

	public Dialog makeSimpleDialog(String text) {
		return makeSimpleDialog(null, text);
	}

	public Dialog makeSimpleDialog(String title, String text) {
		// The one-argument form passes a null title. The OK button has no listener, so a click
		// only dismisses the dialog. The dialog is created here but not shown.
		return new AlertDialog.Builder(mActivity).setTitle(title).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
	}
}
