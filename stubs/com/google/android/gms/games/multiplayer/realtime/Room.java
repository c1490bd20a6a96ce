/* Stand-in for a Play Games real-time room: its participants, each with its client's room configuration. */
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Room {
	final String mRoomId;
	final int mSize;
	final Map<String, RoomConfig> mParticipants = new LinkedHashMap<>();

	Room(String roomId, int size) {
		mRoomId = roomId;
		mSize = size;
	}

	public String getRoomId() {
		return mRoomId;
	}

	public ArrayList<String> getParticipantIds() {
		return new ArrayList<>(mParticipants.keySet());
	}

	public String getParticipantId(String playerId) {
		for (String participantId : mParticipants.keySet()) {
			if (mParticipants.get(participantId).mPlayerId.equals(playerId)) {
				return participantId;
			}
		}
		return null;
	}

	public Player getParticipant(String participantId) {
		// Gives a Player named by the participant's player id, where Play Games gives a
		// Participant.
		return new Player(mParticipants.get(participantId).mPlayerId);
	}
}
