/* Stand-in for Play Games' room configuration: one client's listeners and how many opponents it wants. */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

public class RoomConfig {
	RoomUpdateListener mRoomUpdateListener;
	RealTimeMessageReceivedListener mMessageReceivedListener;
	int mOpponents;
	String mPlayerId;

	public static Builder builder(RoomUpdateListener listener) {
		Builder builder = new Builder();
		builder.mRoomUpdateListener = listener;
		return builder;
	}

	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
		Bundle criteria = new Bundle();
		// In this stub, only the minimum is kept and the maximum and exclusive bit mask are
		// ignored, unlike Play Games, which uses them in matching.
		criteria.putInt("min", minAutoMatchPlayers);
		return criteria;
	}

	public static final class Builder extends RoomConfig {
		public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
			mMessageReceivedListener = listener;
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle criteria) {
			mOpponents = criteria.getInt("min");
			return this;
		}

		public RoomConfig build() {
			return this;
		}
	}
}
