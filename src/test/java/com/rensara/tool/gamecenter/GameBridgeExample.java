/*
 * Runs one scripted session through both bridges and prints what each step did. Each print waits
 * up to 0.3 s for a native call, then prints and clears the recorded screens and cpp, so each
 * block shows only that step's effects. The store and the account are set up before
 * Host.activity() creates the activity, whose onStart signs in.
 */
package com.rensara.tool.gamecenter;

import static org.robolectric.Shadows.shadowOf;

import com.rensara.tool.Host;
import com.rensara.tool.iap.IapManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Starts the game, calls the bridges as its C++ would, prints each call, its screens and what C++ got. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.ShadowIapManager.class, Host.ShadowGameCenter.class})
public class GameBridgeExample {
	private Host.GameActivity activity;

	private void print(String call) throws InterruptedException {
		// 300_000_000 ns is 0.3 s; steps that make no native call simply wait out this deadline.
		long deadline = System.nanoTime() + 300_000_000L;
		Host.await(() -> !Host.cpp.isEmpty() || System.nanoTime() > deadline);
		System.out.println(call + "\n  screens " + activity.screens + "\n  C++ got " + Host.cpp);
		activity.screens.clear();
		Host.cpp.clear();
	}

	@Test
	public void run() throws Exception {
		Host.installPlayStore();
		Host.setGoogleAccount("player@example.com");
		activity = Host.activity();
		print("signed in: " + GameCenter.isSignedIn() + ", alias " + GameCenter.getLocalPlayAlias());
		GameCenter.postAchievement("ach_first_game", 100);
		print("postAchievement(ach_first_game, 100); showAchievements() -> " + GameCenter.showAchievements());
		GameCenter.postScore("lb_best", 1200);
		print("postScore(lb_best, 1200); showScores() -> " + GameCenter.showScores());
		GameCenter.showLeaderboards("lb_best");
		print("showLeaderboards(lb_best)");
		GameCenter.findMatchWithMinPlayers();
		print("findMatchWithMinPlayers()");
		// The second device joins the quick match that findMatchWithMinPlayers started, so both
		// sides report a start.
		GameHelper opponent = GameCenterTest.opponent(activity, "opponent@example.com");
		print("opponent: startQuickGame()");
		GameCenter.sendData(10, 1);
		print("sendData(10, 1)");
		opponent.sendData(20, 2);
		print("opponent: sendData(20, 2)");
		GameCenter.sendMactchOver();
		opponent.overGame();
		print("sendMactchOver(); opponent: overGame()");
		GameCenter.signOut();
		// GameCenterTest expects the alias to be an empty string when no one is signed in.
		print("signOut(); signed in: " + GameCenter.isSignedIn() + ", alias \"" + GameCenter.getLocalPlayAlias() + "\"");

		IapManager.requestProducts();
		print("canMakePayments() -> " + IapManager.canMakePayments() + "; requestProducts()");
		IapManager.buyProductIdentifier("com.es.games.hexblocks.bomb");
		// Request code 10001 with result 0 (RESULT_CANCELED) and no data stands for a purchase
		// screen closed without paying; pressOk then reads the resulting alert.
		shadowOf(activity).callOnActivityResult(10001, 0, null);
		print("buyProductIdentifier(bomb), the screen closed unpaid; alert: " + Host.pressOk());
		IapManager.restorePayments();
		print("restorePayments()");
	}
}
