/* Stand-in for Play Games services: achievements and best scores per player, screens as Intents. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Games {
	public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();

	/**
	 * In this stub, unlocks and best scores live only in this process's static maps, keyed by
	 * account name, unlike Play Games, which keeps them on its servers.
	 */
	private static final Map<String, ArrayList<String>> sAchievements = new HashMap<>();
	private static final Map<String, HashMap<String, Long>> sScores = new HashMap<>();

	public static final class Achievements {
		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").putExtra("unlocked", new ArrayList<>(unlocked(client)));
		}

		public static void unlock(GoogleApiClient client, String id) {
			if (!unlocked(client).contains(id)) {
				unlocked(client).add(id);
			}
		}

		private static ArrayList<String> unlocked(GoogleApiClient client) {
			return sAchievements.computeIfAbsent(client.getAccountName(), player -> new ArrayList<>());
		}
	}

	public static final class Leaderboards {
		public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").putExtra("scores", new HashMap<>(scores(client)));
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboard", leaderboardId)
					.putExtra("score", scores(client).get(leaderboardId));
		}

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			// In this stub, the larger score is always kept, unlike Play Games, where a
			// leaderboard can be set so that lower scores rank higher.
			scores(client).merge(leaderboardId, score, Math::max);
		}

		private static HashMap<String, Long> scores(GoogleApiClient client) {
			return sScores.computeIfAbsent(client.getAccountName(), player -> new HashMap<>());
		}
	}

	public static final class Players {
		public static Player getCurrentPlayer(GoogleApiClient client) {
			return new Player(client.getAccountName());
		}

		public static String getCurrentPlayerId(GoogleApiClient client) {
			return client.getAccountName();
		}
	}
}
