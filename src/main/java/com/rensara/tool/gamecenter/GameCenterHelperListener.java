/*
 * Receives GameHelper's callbacks for the game center bridge. Sign-in outcomes are only logged.
 * Each match event is logged and passed to the matching GameCenter.handle method, which carries it
 * to native code on the GL thread.
 */
package com.rensara.tool.gamecenter;

import android.util.Log;

class GameCenterHelperListener implements GameHelper.GameHelperListener {
	private static final String TAG = "GameCenter";

	final GameCenterSetupTask outer;
	
	GameCenterHelperListener(GameCenterSetupTask setupTask){
		outer=setupTask;
	}
	
	@Override
	public void onSignInFailed() {
		Log.v(TAG, "onSignInFailed");
	}

	@Override
	public void onSignInSucceeded() {
		Log.v(TAG, "onSignInSucceeded");
	}

	@Override
	public void matchStarted() {
		Log.v(TAG, "matchStarted");
		GameCenter.handleMatchStarted();
	}

	@Override
	public void matchEnded() {
		Log.v(TAG, "matchEnded");
		GameCenter.handleMatchEnded();
	}

	@Override
	public void matchCancel() {
		Log.v(TAG, "matchCancel");
		GameCenter.handleMatchCancel();
	}

	@Override
	public void match(String playName, int score, int state) {
		Log.v(TAG, "match");
		// The player name, score and state go on unchanged.
		GameCenter.handleMatch(playName,score,state);
	}
}
