/*
 * Connects the cocos2d-x game to the Games API for sign-in, achievements, leaderboards, score
 * submission and quick matches. Every call shares one static activity, captured when the class
 * loads, and one GameHelper that getGameHelper creates lazily. Calls that touch the UI or the
 * helper are mostly posted to the UI thread. Match events come back through
 * GameCenterHelperListener into the handle methods, which pass them to native code on the GL
 * thread. Before the helper exists, the sign-in-dependent calls do nothing or return false.
 */
package com.rensara.tool.gamecenter;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.games.Games;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameCenter {
	private final static String TAG = "GameCenter";
	
	private static final Cocos2dxActivity activity;
    private static final String LEADERBOARD_ID = "YOUR_LEADERBOARD_ID";
	
	static {
		// The activity is read once, when the class is first used, so the cocos2d-x activity must
		// already exist by then; every UI-thread and GL-thread post goes through it.
		activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
	}
	
	/**
	 * Stays null until getGameHelper first runs. isSignedIn, signOut, onStop and onActivityResult
	 * test it so that they never create the helper themselves.
	 */
	static GameHelper mHelper = null;

	// Request codes for the achievements and leaderboard screens.
	private final static int REQUEST_ACHIEVEMENTS = 9003;
	private final static int REQUEST_LEADERBOARD = 9004;

	/**
	 * Constructs a GameCenter object.
	 */
	public GameCenter() {
	}

	public static void loginGameCenter() {
	}
	
	/**
	 * getGameHelper is called inside the posted task, so the first sign-in creates the helper and
	 * registers its listener on the UI thread before the sign-in flow begins.
	 */
	public static void signIn() {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Start the sign-in flow:
		        getGameHelper().beginUserInitiatedSignIn();
			}
		});
	}
	
	public static void signOut() {
		// With no helper there is nothing to sign out of, and returning here avoids creating one
		// only to sign it out.
		if(mHelper == null){
			return;
		}
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				getGameHelper().signOut();
			}
		});
	}
	
	public static boolean isSignedIn() {
		// The null test comes first, so asking for the sign-in state never builds the helper;
		// before one exists the answer is false.
		return mHelper != null && getGameHelper().isSignedIn();
	}
	
	////////////////////////////////////////////////////////////////
	////////////////////// achievements ///////////////////////////

	public static boolean showAchievements() {
		// Returns false at once when not signed in; true only means the achievements screen was
		// queued on the UI thread, not that it opened.
		if( !isSignedIn() ) {
			return false;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.startActivityForResult(Games.Achievements.getAchievementsIntent(getGameHelper().getApiClient()), REQUEST_ACHIEVEMENTS);
			}
		});

		return true;
	}
	
	public static void postAchievement( final String idName,
			final int percentComplete ) {

		// Only full completion is reported: 99 returns with no effect, while 100 or more unlocks
		// the achievement. Partial progress is never sent.
		if( !isSignedIn() || percentComplete < 100 )
			return;

		activity.runOnUiThread(new Runnable() {
			public void run() {
				// idName names a string resource whose value is the achievement ID; a missing
				// resource gives 0 and the unlock is skipped.
				int rId = getResourceId(idName);
				if ( rId > 0 ) {
					String googleId = activity.getResources().getString(rId);
					Games.Achievements.unlock(getGameHelper().getApiClient(), googleId);
				}
			}
		});
	}
	
	public static void clearAllAchievements() {
		// Only logs; no achievement state is changed.
		Log.v(TAG, "clearAllAchievements is not available on this platform");
	}

	
	//////////////////////////////////////////////////
	/////////////////////// score ////////////////////
	
	public static boolean showScores() {
		// Same return rule as showAchievements, but it opens the list of all leaderboards rather
		// than a single board.
		if( !isSignedIn() ) {
			return false;
		}

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activity.startActivityForResult(Games.Leaderboards
						.getAllLeaderboardsIntent(getGameHelper()
								.getApiClient()), REQUEST_LEADERBOARD);
			}
		});
		return true;
	}

	public static void postScore( final String idName, final int score ) {
		if( !isSignedIn() )
			return;
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// There is no threshold here, so any score is submitted once the leaderboard
				// resource resolves.
				int rId = getResourceId(idName);
				if ( rId > 0 ) {
					String googleId = activity.getResources().getString(rId);
					Games.Leaderboards.submitScore(getGameHelper().getApiClient(),
							googleId, score);
				}
			}
		});
	}
	
	public static void clearAllScores() {
		Log.v(TAG, "clearAllScores is not available on this platform");
	}
	
	//////////////////////////////////////////////////////
	////////////////////// leaderboard ////////////////////

	public static void showLeaderboards( final String idName ) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The sign-in check runs inside the UI task, so a toast can tell the player
				// instead of a return value; a missing resource does nothing beyond the log in
				// getResourceId.
				if( ! isSignedIn() ) {
					Toast.makeText( activity, "Game Services is not available!", Toast.LENGTH_SHORT).show();
				}
				else {
					int rId = getResourceId(idName);
					if ( rId > 0 ) {
						String googleId = activity.getResources().getString(rId);
						activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getGameHelper().getApiClient(), googleId), REQUEST_LEADERBOARD);
					}
				}
			}
		});
	}
	
	
	//////////////////////////////////////////////////////
	/////////////////////// Helper ///////////////////////

	public static void onStart() {
		// Unlike onStop and onActivityResult, this has no null check, so the activity's start is
		// where the helper and its listener are created if nothing earlier needed them.
		getGameHelper().onStart(activity);
	}

	public static void onStop() {
		if(mHelper != null){
			getGameHelper().onStop();
		}
	}
	
	public static void onActivityResult( int requestCode, int resultCode, Intent data ) {
		if(mHelper != null){
			// Every result is forwarded, including the achievement and leaderboard screen results,
			// and the helper decides what to act on.
			getGameHelper().onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private static int getResourceId( final String idName ) {
		// getIdentifier returns 0 when no string resource has this name, which is why callers test
		// rId > 0 before reading it.
		int rId = activity.getResources().getIdentifier(idName, "string", activity.getPackageName());
		if ( 0 == rId ){
			Log.v(TAG, "Unable to find resource ID for string " + idName);
		}
		return rId;
	}
	
	private static GameHelper getGameHelper(){
		if (mHelper == null ) {
			mHelper = new GameHelper( activity, 1 );
			mHelper.enableDebugLog( false );
			// Listener registration is posted to the UI thread. When the caller is already on the
			// UI thread it runs before the helper is returned; otherwise it is queued and may run
			// after the caller starts using the helper.
			activity.runOnUiThread(new GameCenterSetupTask());
		}
		return mHelper;
	}
	
	/**
	 * Starts a quick match.
	 */
	public static void findMatchWithMinPlayers() {
	    activity.runOnUiThread(new Runnable() {
		    public void run() {
		    	// A player who is not signed in gets a toast; no match is started.
		    	if( ! isSignedIn() ) {
			    	Toast.makeText( activity, "Game Services is not available!", Toast.LENGTH_SHORT) .show();
		    	}
		    	else {
		    		getGameHelper().startQuickGame(); 
		    	}
		    }		    
	    });
	}
	
	/**
	 * Ends the current match.
	 */
	public static void sendMactchOver(){
		activity.runOnUiThread(new Runnable() {
		    public void run() {
		    	// When not signed in the request is dropped silently, with no toast.
		    	if( isSignedIn() ) {
			    	getGameHelper().overGame();
		    	}
		    }		    
	    });
	}
	
	/**
	 * @return the local player's alias, or an empty string when not signed in
	 */
	public static String getLocalPlayAlias(){
		String name = "";
		if( isSignedIn() ) {
			// Runs on the caller's thread rather than being posted, because the alias must be
			// returned directly.
			name =  getGameHelper().getLocalPlayAlias();
		}
		return name;
	}
	
	/**
	 * Sends score and state through the game helper.
	 */
	public static void sendData(final int score,final int state){
		activity.runOnUiThread(new Runnable() {
		    public void run() {
		    	if( isSignedIn() ) {
			    	// Score and state are passed through unchanged, and only when signed in.
			    	getGameHelper().sendData(score, state);
		    	}
		    }		    
	    });
	}
	
	// ****************************************************************************
    // Native Function to call C++
    // ****************************************************************************
	private static native void nativeOnMatchStarted();
	private static native void nativeOnMatchEnded();
	private static native void nativeOnMatchCancel();
	private static native void nativeOnMatch(String playName,int score,int state);
    
	/**
	 * Each handle method moves the event onto the cocos2d-x GL thread so the native callback runs
	 * with the game's C++ code; when there is no activity, the event is dropped.
	 */
	public static void handleMatchStarted(){
		if (activity != null){
			activity.runOnGLThread(new Runnable(){
				@Override
				public void run()
				{
					nativeOnMatchStarted();
				}
			});
		}
	}
	
	public static void handleMatchEnded(){
		if (activity != null){
			activity.runOnGLThread(new Runnable(){
				@Override
				public void run()
				{
					nativeOnMatchEnded();
				}
			});
		}
	}
	
	public static void handleMatchCancel(){
		if (activity != null){
			activity.runOnGLThread(new Runnable(){
				@Override
				public void run()
				{
					nativeOnMatchCancel();
				}
			});
		}
	}
	
	public static void handleMatch(final String playName,final int score,final int state){
		if (activity != null){
			activity.runOnGLThread(new Runnable(){
				@Override
				public void run()
				{
					nativeOnMatch(playName,score,state);
				}
			});
		}
	}
}
