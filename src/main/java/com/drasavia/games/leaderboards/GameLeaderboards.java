package com.drasavia.games.leaderboards;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.securepreferences.SecurePreferences;

public class GameLeaderboards implements GameHelper.GameHelperListener {
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;
	public static final int CLIENT_APPSTATE = 4;
	/**
	 * Bit flags that can be OR-ed together. 15 sets the low four bits, one more than the three
	 * named flags.
	 */
	public static final int CLIENT_ALL = 15;

	final int RC_RESOLVE = 5000;
	/**
	 * Request code for the leaderboard and achievement screens. Results are handed to the helper
	 * in onActivityResult.
	 */
	final int RC_UNUSED = 5001;
	// Google API clients requested from the game helper.
	protected int mRequestedClients = CLIENT_GAMES;
	
	// preference keys for achievements
	public final static String PRIME_ACHIEVEMENT_KEY   = "PrimeAchievement";
	public final static String HUMBLE_ACHIEVEMENT_KEY  = "HumbleAchievement";
	public final static String LEET_ACHIEVEMENT_KEY    = "LeetAchievement";
	public final static String ARROGANT_ACHIEVEMENT_KEY= "ArrogantAchievement";
	// preference key for bored steps
	public final static String BORED_STEPS_KEY = "BoredSteps";
	// preference key for best score
	public final static String BEST_SCORE_KEY  = "BestScore";
	
	// this array when use default push achievement,to foreach android string array 
	String [] mKeyArray;
	// this array when use default push achievement,to foreach android integen array 
	int  []  mValArray;
	// this string when use default push achievement,the string for leaderboard ID
	String mScoreLevelId;
	
	private boolean mRequestShowLeaderboard = false;
	private boolean mRequestShowAchievement = false;

	protected GameHelper mHelper;
	protected boolean mDebugLog = false;
	
	private Dialog mExitDialog = null;
	private Context mContext = null;
	private SharedPreferences mSecureUserData = null;
	
	/**
	 * Accomplishments this app needs to push, all wrapped into one.
	 */
	AccomplishmentsOutbox mOutbox = new AccomplishmentsOutbox();
	
	boolean isDebug = false;
	
	class AccomplishmentsOutbox {
		boolean mPrimeAchievement = false;
		boolean mHumbleAchievement = false;
		boolean mLeetAchievement = false;
		boolean mArrogantAchievement = false;
		int mBoredSteps = 0;
	    int mBestScore = -1;
	    
	    /**
	     * The initial mBestScore of -1 and the loaded default of 0 both count as nothing pending.
	     */
	    boolean isEmpty() {
	        return !mPrimeAchievement && !mHumbleAchievement && !mLeetAchievement &&
	                !mArrogantAchievement && mBoredSteps <= 0 && mBestScore <= 0;
	    }
	    
	    /**
	     * Writes through the preferences created in onCreate, so it must not run before onCreate.
	     * commit() writes synchronously.
	     */
	    public void saveLocal(Context ctx) {
	    
	    	SharedPreferences.Editor editor = mSecureUserData.edit();
	    	editor.putInt(BEST_SCORE_KEY,mBestScore);	    	
	    	editor.putBoolean(PRIME_ACHIEVEMENT_KEY,mPrimeAchievement);
	    	editor.putBoolean(HUMBLE_ACHIEVEMENT_KEY,mHumbleAchievement);
	    	editor.putBoolean(LEET_ACHIEVEMENT_KEY,mLeetAchievement);
	    	editor.putBoolean(ARROGANT_ACHIEVEMENT_KEY,mArrogantAchievement);
	    	
	    	editor.putInt(BORED_STEPS_KEY,mBoredSteps);
	    	editor.commit();
	    
	    }
	    
	    public void loadLocal(Context ctx) {
	        mBestScore = mSecureUserData.getInt(BEST_SCORE_KEY, 0);
	        mBoredSteps = mSecureUserData.getInt(BORED_STEPS_KEY, 0);
	        mPrimeAchievement = mSecureUserData.getBoolean(PRIME_ACHIEVEMENT_KEY, false);
	        mHumbleAchievement = mSecureUserData.getBoolean(HUMBLE_ACHIEVEMENT_KEY, false);
	        mLeetAchievement = mSecureUserData.getBoolean(LEET_ACHIEVEMENT_KEY, false);
	        mArrogantAchievement = mSecureUserData.getBoolean(ARROGANT_ACHIEVEMENT_KEY, false);
	    }
	    
	 }
	
	public GameLeaderboards() {
		
	}
	
	public GameLeaderboards(int requestedClients){
		setRequestedClients(requestedClients);
	}
	protected void setRequestedClients(int requestedClients) {
		mRequestedClients = requestedClients;
	}
	
	/**
	 * The helper is created once. Changing mRequestedClients or mDebugLog afterwards does not
	 * affect it.
	 */
	public GameHelper getGameHelper(Activity activity) {
		if (mHelper == null) {
			mHelper = new GameHelper(activity, mRequestedClients);
			mHelper.enableDebugLog(mDebugLog);
		}
		return mHelper;
	}
	

	public void onCreate(Bundle savedInstanceState,Activity activity,String LevelId){
		onCreate(savedInstanceState, activity, LevelId, null, null);
	}
	public void onCreate(Bundle savedInstanceState,Activity activity,String LevelId,String[] keyArray,int[] valArray) {
		Log.d(TAG,"onCreate:=============>exe 1");
		mContext = activity;
		// Static reference to the instance most recently set up. getLeaderboardsObj returns null
		// before the first onCreate.
		mSelfObj = this;
		mKeyArray = keyArray;
		mValArray = valArray;
		mScoreLevelId = LevelId;
		if (mSecureUserData == null) {
			mSecureUserData = new SecurePreferences(mContext);
		}
		Log.d(TAG,"onCreate:=============>exe 2");
		if (mHelper == null) {
			getGameHelper(activity);
		} 
		Log.d(TAG,"onCreate:=============>exe 3");
		mHelper.setup(this);
		Log.d(TAG,"onCreate:=============>exe 4");
		// Sign-in only starts from a BEGIN_SIGN_IN message, i.e. when the user asks to see a
		// leaderboard or achievements.
		mHelper.setConnectOnStart(false);
		Log.d(TAG,"onCreate:=============>exe 5");
		// Posted rather than called directly, so the stored outbox is loaded on the handler thread
		// before any update that is queued after onCreate.
		mHandler.sendEmptyMessage(LOAD_LOCAL_DATA_MSG);
		Log.d(TAG,"onCreate:=============>exe 6");
	}
	public void onStart(Activity activity) {
		mHelper.onStart(activity);
	}
	public void onStop() {
		mHelper.onStop();
	}
	public void onActivityResult(int request, int response, Intent data) {
		mHelper.onActivityResult(request, response, data);
	}
	
	protected GoogleApiClient getApiClient() {
		return mHelper.getApiClient();
	}

	protected boolean isSignedIn() {
		return mHelper.isSignedIn();
	}
    
	protected void beginUserInitiatedSignIn() {
		mHelper.beginUserInitiatedSignIn();
	}

	protected void signOut() {
		mHelper.signOut();
	}

	protected void showAlert(String message) {
		mHelper.makeSimpleDialog(message).show();
	}
	
	protected void showAlert(String title, String message) {
		mHelper.makeSimpleDialog(title, message).show();
	}
	
	/**
	 * Has no effect until the helper exists. Before that, mDebugLog is what the helper is created
	 * with.
	 */
	protected void enableDebugLog(boolean enabled) {
		if (mHelper != null) {
			mHelper.enableDebugLog(enabled);
		}
	}
	/** Obsolete. Use enableDebugLog(boolean) instead. */
	@Deprecated
	protected void enableDebugLog(boolean enabled, String tag) {
		Log.w("GameLeaderboards", "GameLeaderboards.enabledDebugLog(bool,String) is deprecated. "
				+"Use enableDebugLog(boolean)");
		enableDebugLog(enabled);
	}
	
	protected String getInvitationId() {
		return mHelper.getInvitationId();
	}

	protected void reconnectClient() {
		mHelper.reconnectClient();
	}
	
	protected boolean hasSignInError() {
		return mHelper.hasSignInError();
	}

	protected GameHelper.SignInFailureReason getSignInError() {
		return mHelper.getSignInError();
	}

	@Override
	public void onSignInFailed() {
		// A failed sign-in drops pending show requests, so they do not open after a later
		// successful sign-in.
		mRequestShowLeaderboard = false;
		mRequestShowAchievement = false;
		boolean have = mHandler.hasMessages(START_SHOW_LEADERBOARDS_MSG);
		if (have) {
			mHandler.removeMessages(START_SHOW_LEADERBOARDS_MSG);
		}
	}

	@Override
	public void onSignInSucceeded() {
		// Flushes scores and steps kept locally while signed out, before any pending UI request
		// opens.
		if (!mOutbox.isEmpty()) {
			pushAchievements( mContext);
			pushLeaderboards( mContext);
		}
		// Shows the screen the user asked for before sign-in, then clears the request so it opens
		// once.
		if (mRequestShowLeaderboard) {
			mHandler.removeMessages(START_SHOW_LEADERBOARDS_MSG);
			mHandler.sendEmptyMessage(START_SHOW_LEADERBOARDS_MSG);
			mRequestShowLeaderboard = false;
		}
		if (mRequestShowAchievement) {
			mHandler.removeMessages(START_SHOW_ACHIEVEMENTS_MSG);
			mHandler.sendEmptyMessage(START_SHOW_ACHIEVEMENTS_MSG);
			mRequestShowAchievement = false;
		}
	}
	private final static String TAG = "GameLeaderboards";
	private static GameLeaderboards mSelfObj = null;
    public static Object getLeaderboardsObj() {
    	Log.d(TAG,"getLeaderboardsObj:==========>called "+"mSelfObj is "+((mSelfObj == null)?"null":"not null"));
    	return mSelfObj;
    }
    private static final int BEGIN_SIGN_IN_MSG = 1;
    private static final int BEGIN_SIGN_IN_AND_RECORD_MSG = 2;
    private static final int START_SHOW_LEADERBOARDS_MSG = 4;
    private static final int START_PUSH_LEADERBOARDS_MSG = 8;
    private static final int START_PUSH_ACHIEVEMENTS_MSG = 16;
    private static final int LOAD_LOCAL_DATA_MSG = 32;
    private static final int START_SHOW_ACHIEVEMENTS_MSG = 64;
    private static final int START_UNLOCK_ACHIEVEMENTS_MSG = 128;
    private static final int START_INCREMENT_ACHIEVEMENTS_MSG = 256;
    
	/**
	 * Handler() binds to the Looper of the thread that constructs this object, so every public
	 * request below runs in order on that thread, whichever thread called it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg){
			switch(msg.what) {
			case BEGIN_SIGN_IN_MSG:		//Game sign in
			case BEGIN_SIGN_IN_AND_RECORD_MSG:	//Game sign in
				beginUserInitiatedSignIn();
				// Only the RECORD variant stores that the user asked for sign-in. The flag is
				// written once and never cleared here.
				if (msg.what != BEGIN_SIGN_IN_MSG) {
					boolean bRecordSignIn = mSecureUserData.getBoolean(RECORD_SIG_IN_KEY, false);
					if (!bRecordSignIn) {
						SharedPreferences.Editor editor = mSecureUserData.edit();
						editor.putBoolean(RECORD_SIG_IN_KEY, true);
						editor.commit();
					}
				}
				break;
			case START_SHOW_LEADERBOARDS_MSG:	//add call from android layer
				// mContext must be the Activity given to onCreate, because the result is delivered
				// through its startActivityForResult.
				Activity activity = (Activity) mContext;
				activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
					        getApiClient(), mScoreLevelId), RC_UNUSED);
				break;
			case START_PUSH_LEADERBOARDS_MSG:	//add call from android layer
				int finalScore = msg.arg1;
				printfLog(TAG,"update leader board call from android,"
						+ "handler msg score = " + finalScore
						+ " mOutbox.mBestScore="+mOutbox.mBestScore);
				// Only a score above the pending one is kept. After a signed-in push mBestScore is
				// reset to 0, so updateLeaderboards(120) twice submits 120 twice. When signed out,
				// 120 stays in the outbox and a repeat of 120, or a lower score, is ignored.
				if (finalScore > mOutbox.mBestScore) 
				{
					mOutbox.mBestScore = finalScore;
					pushLeaderboards(mContext);
				}
				break;
			case START_PUSH_ACHIEVEMENTS_MSG:	//add call from android layer
				int finalSteps = msg.arg1;
				printfLog(TAG,"update Achievements call from android,"
						+ "handler msg finalSteps = " + finalSteps
						+ " mOutbox.mBoredSteps="+mOutbox.mBoredSteps);
				// Only a new, positive step count replaces the stored one. Zero or negative values
				// leave the outbox as it is.
				if (mOutbox.mBoredSteps != finalSteps) 
				{
					if (finalSteps > 0) 
					{
						mOutbox.mBoredSteps = finalSteps;
						pushAchievements(mContext);
					}
				}
				break;
			case LOAD_LOCAL_DATA_MSG:
				mOutbox.loadLocal(mContext);
				break;
			case START_SHOW_ACHIEVEMENTS_MSG:
				Activity act2 = (Activity) mContext;
				act2.startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()),
				RC_UNUSED);
				break;
			case START_UNLOCK_ACHIEVEMENTS_MSG:
				String id = msg.obj.toString();
				unlockAchievement(id);
				break;
			//for incremental achievement id
			case START_INCREMENT_ACHIEVEMENTS_MSG:
				// Reuses the id variable declared in the unlock case. Both cases share the
				// switch's scope.
				id = msg.obj.toString();
				int steps = msg.arg1;
				incrementalAchievement(id,steps);
				break;
			}
			super.handleMessage(msg);
		}
	};
	public void onShowLeaderboardsRequested() {
		Log.d(TAG,"onShowLeaderboardsRequested:==========>called "+"mContext is "+((mContext == null)?"null":"not null"));
		if (mContext != null) {
			if (isSignedIn()) {
				// Removing before sending collapses repeated taps into one queued message.
				// updateAchievements below does the same, so only the latest step count is handled.
				mHandler.removeMessages(START_SHOW_LEADERBOARDS_MSG);
				mHandler.sendEmptyMessage(START_SHOW_LEADERBOARDS_MSG);
			}
			else {
				mRequestShowLeaderboard = true;
				mHandler.removeMessages(BEGIN_SIGN_IN_MSG);
				mHandler.sendEmptyMessage(BEGIN_SIGN_IN_MSG);
			}
		}
	}
	/*****************Achievement Begain************************/
	
	public void showAchievementRequested() {
		if (mContext != null) {
			printfLog(TAG,"show achievement request call from android");
			if (isSignedIn()) {
				mHandler.removeMessages(START_SHOW_ACHIEVEMENTS_MSG);
				mHandler.sendEmptyMessage(START_SHOW_ACHIEVEMENTS_MSG);
			}
			else {
				mRequestShowAchievement = true;
				mHandler.removeMessages(BEGIN_SIGN_IN_MSG);
				mHandler.sendEmptyMessage(BEGIN_SIGN_IN_MSG);
			}
		}
	}
	
	/*****************Achievement End************************/

	/*****************Leaderboard Begain************************/
	public void updateLeaderboards(int finalScore) {
		Log.d(TAG,"updateLeaderboards:==========>called");
		mHandler.obtainMessage(START_PUSH_LEADERBOARDS_MSG,finalScore,0).sendToTarget();
	}
	/*****************Leaderboard End************************/
	
	/*****************Achievement Begain************************/
	public void updateAchievements(int steps) {
		Log.d(TAG,"updateAchievements:==========>called");
		mHandler.removeMessages(START_PUSH_ACHIEVEMENTS_MSG);
		mHandler.obtainMessage(START_PUSH_ACHIEVEMENTS_MSG,steps,0).sendToTarget();
	}
	public void unlockAchievements(String pId) {
		mHandler.obtainMessage(START_UNLOCK_ACHIEVEMENTS_MSG,0,0,pId).sendToTarget();
	}
	/**
	 * this func just for incremental achievement id
	 * @param pId 	changed achievement id
	 * @param steps  inc step number
	 */
	public void incrementAchievements(String pId,int steps) {
		mHandler.obtainMessage(START_INCREMENT_ACHIEVEMENTS_MSG,steps,0,pId).sendToTarget();
	}
	/*****************Achievement End************************/
		/**
	 * Checks whether the number is prime or not.
	 *
	 * @param num A number to check for primality.
	 * @return Whether the number is prime.
	 */
	boolean isPrime(int num) {
		// 0 and 1 are not prime. For other values, divisors are tried up to num / 2, e.g. 9 fails
		// at 3.
		if (num == 0 || num == 1) {
			return false;
		}
		for (int i = 2; i <= num / 2; ++i) {
			if (num % i == 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Sends the user a Toast telling them they unlocked an achievement.
	 *
	 * @param achievement The string name of the achievement.
	 * @param context Context used to display the Toast.
	 */
	void achievementToast(String achievement, Context context) {
		// Only show a toast when not signed in.
		if (!isSignedIn()) {
			Toast.makeText(context,
					context.getString(R.string.achievement)
							+ ": " + achievement, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Unlocks an achievement on Google Play Services with the given
	 * achievementId, if signed in.
	 *
	 * @param achievementId The String ID of the achievement from Google Play
	 * services.
	 */
	void unlockAchievement(String achievementId) {
		if (isSignedIn()) {
			Games.Achievements.unlock(getApiClient(), achievementId);
		}
	}

	/**
	 * Increments an achievement on Google Play Services with the given
	 * achievement id, if signed in.
	 *
	 * @param id The String ID of the achievement from Google Play
	 * services.
	 * @param steps Amount to increment the achievement by.
	 */
	void incrementalAchievement(String id, int steps) {
		if (isSignedIn()) {
			Games.Achievements.increment(getApiClient(),id,steps);
		}
	}
	

    private void printfLog(String tag,String content) {
    	if (isDebug) {
    		Log.d(tag, content);
    	}
    }
    
	void pushAchievements( Context context) {
	
		if (!isSignedIn()) {
			// can't push to the cloud, try again later
			printfLog(TAG,"can't push to the cloud, so save locally");
			mOutbox.saveLocal(context);
			return;
		}
		
		
		if (mKeyArray == null || mValArray == null) {
			printfLog(TAG,"if use def push ,it must supply key & val arrays");
			return;
		}
 		
		final String[] achievementsArray = mKeyArray;
		final int[] achievementValuesArray = mValArray;
		printfLog(TAG,"push achievement key arry len ="+achievementsArray.length
				+" value array len ="+achievementValuesArray.length);
 		
		// Keys and values are matched by index, so both arrays must be non-empty and of equal
		// length.
		if (achievementsArray.length != achievementValuesArray.length || achievementsArray.length == 0) {
			Log.e(TAG,"push achievement failed,key array and value array len not eq!");
			return;
		}
		// Unlocks the key whose paired value equals the step count. With keys {"a","b"}, values
		// {5,10} and steps 10, "b" is unlocked and the steps are cleared to 0.
		if (mOutbox.mBoredSteps > 0) {
			for (int i = 0;i < achievementValuesArray.length;i++) {
				int v = achievementValuesArray[i];
				printfLog(TAG,"push achievement value is "+v);
				if (v == mOutbox.mBoredSteps ) {
					unlockAchievement(achievementsArray[i]);
					mOutbox.mBoredSteps = 0;
				}
			}
			
		}
	}
	public void pushLeaderboards(Context context) {
		if (!isSignedIn()) {
			// can't push to the cloud, try again later
			printfLog(TAG,"can't push to the cloud, so save locally");
			mOutbox.saveLocal(context);
			return;
		}
		
		printfLog(TAG,"push leader board old score ="+mOutbox.mBestScore);
		// 0 means no score is pending. It is cleared and saved after submitting so the same score
		// is not sent again on the next sign-in.
		if (mOutbox.mBestScore != 0) 
		{
			Games.Leaderboards.submitScore(getApiClient(), mScoreLevelId, mOutbox.mBestScore );
			mOutbox.mBestScore  = 0;
			mOutbox.saveLocal(context);
		}
		return;
	}
	public static final String RECORD_SIG_IN_KEY = "UserRecordedSigIn";
}
