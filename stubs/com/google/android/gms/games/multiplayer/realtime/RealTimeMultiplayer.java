/*
 * Stand-in for Play Games real-time multiplayer and its server: an auto-match joins the room waiting
 * for opponents or opens one, a full room connects, messages reach their recipient's listener.
 */
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class RealTimeMultiplayer {
	public interface ReliableMessageSentCallback {
	}

	private final Map<String, Room> mRooms = new HashMap<>();
	private Room mWaiting;
	private int mCount;

	public void create(GoogleApiClient client, RoomConfig config) {
		Room room = mWaiting != null ? mWaiting : new Room("room" + ++mCount, 1 + config.mOpponents);
		mRooms.put(room.mRoomId, room);
		config.mPlayerId = client.getAccountName();
		room.mParticipants.put("p" + ++mCount, config);
		mWaiting = room.mParticipants.size() < room.mSize ? room : null;
		// In this stub, both room callbacks fire inside create() on the caller's thread, unlike
		// Play Games, which reports them later and asynchronously.
		config.mRoomUpdateListener.onRoomCreated(0, room);
		if (mWaiting == null) {
			for (RoomConfig joined : room.mParticipants.values()) {
				joined.mRoomUpdateListener.onRoomConnected(0, room);
			}
		}
	}

	public int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback, byte[] messageData,
			String roomId, String recipientParticipantId) {
		Room room = mRooms.get(roomId);
		String sender = room.getParticipantId(client.getAccountName());
		// In this stub, the message reaches the recipient's listener at once on the sender's
		// thread, unlike Play Games, which delivers it over the network.
		room.mParticipants.get(recipientParticipantId).mMessageReceivedListener
				.onRealTimeMessageReceived(new RealTimeMessage(sender, messageData.clone()));
		return ++mCount;
	}

	public void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
		Room room = mRooms.get(roomId);
		room.mParticipants.remove(room.getParticipantId(client.getAccountName()));
		if (room.mParticipants.isEmpty()) {
			mRooms.remove(roomId);
			mWaiting = mWaiting == room ? null : mWaiting;
		}
		listener.onLeftRoom(0, roomId);
	}
}
