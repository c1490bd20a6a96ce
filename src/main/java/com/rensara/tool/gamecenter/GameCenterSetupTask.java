package com.rensara.tool.gamecenter;

/**
 * Posted once by getGameHelper right after the helper is created. It relies on GameCenter.mHelper
 * already being non-null.
 */
class GameCenterSetupTask implements Runnable {
	// Registers the listener that forwards sign-in and match events.
	@Override
	public void run() {
		GameCenter.mHelper.setup(new GameCenterHelperListener(this));
	}
}
