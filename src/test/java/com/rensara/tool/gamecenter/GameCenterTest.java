/*
 * Tests the GameCenter bridge, whose native calls the Host shadow records in cpp. All tests share
 * one activity. setUp clears its screens, the device account, cpp and GameCenter.mHelper, so no
 * sign-in or room carries over.
 */
package com.rensara.tool.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.rensara.tool.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ShadowGameCenter.class)
public class GameCenterTest {
	private final Host.GameActivity activity = Host.activity();

	@Before
	public void setUp() {
		activity.screens.clear();
		Host.setGoogleAccount(null);
		Host.cpp.clear();
		GameCenter.mHelper = null;
	}

	private void signIn(String account) {
		Host.setGoogleAccount(account);
		// Signing in means an account on the device plus an onStart, as when the app comes to the
		// foreground.
		GameCenter.onStart();
	}

	/** A second device, signed in to another account, that asks for a quick match. */
	static GameHelper opponent(Host.GameActivity activity, String account) {
		Host.setGoogleAccount(account);
		// 1 asks for the games client; GameHelper does not keep this argument.
		GameHelper opponent = new GameHelper(activity, 1);
		opponent.setup(new GameCenterHelperListener(null));
		opponent.onStart(activity);
		opponent.startQuickGame();
		return opponent;
	}

	@Test
	public void signInFollowsTheDeviceAccountAndTheChooser() {
		GameCenter.onStart();
		// With no account, onStart opened the 9001 resolution screen; cancelling it turns auto
		// sign-in off, so the next onStart does not sign in and the alias stays empty.
		shadowOf(activity).callOnActivityResult(9001, Activity.RESULT_CANCELED, null);
		signIn("grace@example.com");
		assertEquals("", GameCenter.getLocalPlayAlias());
		GameCenter.signIn();
		assertEquals("grace@example.com", GameCenter.getLocalPlayAlias());

		// After signOut, signIn with no account opens a second resolution screen. The onStart
		// during it does nothing, and RESULT_OK then connects with the new account; those two are
		// the only recorded screens.
		GameCenter.signOut();
		GameCenter.onStop();
		Host.setGoogleAccount(null);
		GameCenter.signIn();
		Host.setGoogleAccount("alice@example.com");
		GameCenter.onStart();
		assertFalse(GameCenter.isSignedIn());
		shadowOf(activity).callOnActivityResult(9001, Activity.RESULT_OK, null);
		assertEquals("alice@example.com", GameCenter.getLocalPlayAlias());
		assertEquals(2, activity.screens.size());
	}

	@Test
	public void screensNeedSignInAndPostsReachTheIdsNamedByStringResources() {
		// Before sign-in, both show calls return false and showLeaderboards shows a toast.
		assertFalse(GameCenter.showAchievements() || GameCenter.showScores());
		GameCenter.showLeaderboards("lb_best");
		assertEquals("Game Services is not available!", ShadowToast.getTextOfLatestToast());

		signIn("bob@example.com");
		// 99 percent does not unlock, while 100 does. Both calls arrive under the id from string
		// resources, and the board that no resource names records no score.
		GameCenter.postAchievement("ach_first_game", 99);
		GameCenter.showAchievements();
		GameCenter.postAchievement("ach_first_game", 100);
		GameCenter.postScore("lb_best", 120);
		GameCenter.postScore("no_such_board", 500);
		assertTrue(GameCenter.showAchievements() && GameCenter.showScores());
		GameCenter.showLeaderboards("lb_best");
		assertEquals(List.of("9003 Bundle[{unlocked=[]}]", "9003 Bundle[{unlocked=[YOUR_ACHIEVEMENT_ID]}]",
				"9004 Bundle[{scores={YOUR_LEADERBOARD_ID=120}}]", "9004 Bundle[{leaderboard=YOUR_LEADERBOARD_ID, score=120}]"),
				activity.screens);
	}

	@Test
	public void quickMatchAgainstAnotherPlayerOrCancelledBeforeOneJoins() {
		signIn("dave@example.com");
		// Leaving before anyone joins reports only a cancel. The second request stays open for the
		// opponent below.
		GameCenter.findMatchWithMinPlayers();
		GameCenter.sendMactchOver();
		GameCenter.findMatchWithMinPlayers();
		assertEquals(List.of("nativeOnMatchCancel()"), Host.cpp);
		GameHelper opponent = opponent(activity, "erin@example.com");
		GameCenter.sendData(30, 2);
		opponent.sendData(45, 1);
		GameCenter.sendMactchOver();
		opponent.overGame();
		// Both helpers report into the one cpp list: two starts, each message at its receiver with
		// the sender's name, then two ends.
		assertEquals(List.of("nativeOnMatchCancel()", "nativeOnMatchStarted()", "nativeOnMatchStarted()",
				"nativeOnMatch(dave@example.com, 30, 2)", "nativeOnMatch(erin@example.com, 45, 1)", "nativeOnMatchEnded()",
				"nativeOnMatchEnded()"), Host.cpp);
	}
}
