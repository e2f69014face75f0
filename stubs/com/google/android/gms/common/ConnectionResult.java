/* Stand-in for Play Games' connection failure; its resolution is the stand-in's sign-in screen. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class ConnectionResult {
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int API_UNAVAILABLE = 16;
	public static final String SIGN_IN_ACTION = "com.google.android.gms.games.SIGN_IN";

	final int mErrorCode;
	final GoogleApiClient mClient;

	/** client: the client whose player signs in on the resolution screen, or null when there is none. */
	public ConnectionResult(int errorCode, GoogleApiClient client) {
		mErrorCode = errorCode;
		mClient = client;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public boolean hasResolution() {
		return mClient != null;
	}

	/** Starts the sign-in screen for result, where the player may sign in (GoogleApiClient.signInOnScreen). */
	public void startResolutionForResult(Activity activity, int requestCode) {
		mClient.signInScreenShown();
		activity.startActivityForResult(new Intent(SIGN_IN_ACTION), requestCode);
	}
}
