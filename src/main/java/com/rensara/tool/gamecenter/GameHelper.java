/*
 * Wraps one GoogleApiClient for Play Games sign-in and for a real-time room with a single
 * auto-matched opponent, and reports both through one GameHelperListener. setup must run before
 * onStart, onStop and the sign-in and match calls, because they use mGoogleApiClient without a
 * null check. Sign-in runs from onStart unless auto sign-in is off or a resolution screen is
 * pending. A failed connection with a resolution opens that screen under RC_RESOLVE, and
 * onActivityResult then either reconnects or gives up. A match goes through startQuickGame,
 * onRoomCreated and onRoomConnected, then 8-byte messages, and ends with overGame and onLeftRoom.
 */
package com.rensara.tool.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.nio.ByteBuffer;

/**
 * Play Games sign-in, and one quick match at a time against one auto-matched opponent.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		RoomUpdateListener, RealTimeMessageReceivedListener {

	/**
	 * Callbacks for both flows; match passes the sender's display name and the two ints that the
	 * sender's sendData packed, in the same order.
	 */
	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
		void matchStarted();
		void matchEnded();
		void matchCancel();
		void match(String playName, int score, int state);
	}

	// Request code of the screen that resolves a failed sign-in.
	private static final int RC_RESOLVE = 9001;
	/**
	 * Compared with the status codes of room callbacks; anything else counts as a failure.
	 */
	private static final int STATUS_OK = 0;

	private Activity mActivity;
	private GoogleApiClient mGoogleApiClient;
	private GameHelperListener mListener;
	// Sign in from onStart; off after signOut or a sign-in the user cancelled.
	private boolean mConnectOnStart = true;
	/**
	 * True from the start of a resolution screen until its result reaches onActivityResult, so
	 * that onStart does not connect in between.
	 */
	private boolean mExpectingResolution = false;
	/**
	 * Stored on room creation even when the status is a failure, and cleared in onLeftRoom; while
	 * it is null, sendData and overGame do nothing.
	 */
	private Room mRoom;
	/**
	 * Decides whether leaving the room reports matchEnded or matchCancel.
	 */
	private boolean mMatchStarted = false;

	/** Only the games client (1) is offered. */
	public GameHelper(Activity activity, int clientsToUse) {
		// clientsToUse is not kept; setup builds the client.
		mActivity = activity;
	}

	public void enableDebugLog(boolean enabled) {
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		// The helper is its own connection and failure callback, so onConnected and
		// onConnectionFailed below receive the results of connect().
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity, this, this).build();
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public void onStart(Activity activity) {
		// Kept up to date so that a resolution screen is started from the current activity.
		mActivity = activity;
		// While the resolution screen is up, its result decides.
		if (mConnectOnStart && !mExpectingResolution) {
			mGoogleApiClient.connect();
		}
	}

	public void onStop() {
		mGoogleApiClient.disconnect();
	}

	public void beginUserInitiatedSignIn() {
		// Turns auto sign-in back on, so later onStart calls connect again, for example after a
		// cancelled resolution.
		mConnectOnStart = true;
		if (isSignedIn()) {
			mListener.onSignInSucceeded();
		} else {
			mGoogleApiClient.connect();
		}
	}

	public void signOut() {
		// Stops onStart from reconnecting until beginUserInitiatedSignIn runs.
		mConnectOnStart = false;
		mGoogleApiClient.disconnect();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_RESOLVE) {
			return;
		}
		// Cleared before deciding, so the next onStart may connect again.
		mExpectingResolution = false;
		if (resultCode == Activity.RESULT_OK) {
			mGoogleApiClient.connect();
		} else {
			// A cancelled resolution also turns auto sign-in off, so the next onStart does not
			// reopen the screen.
			mConnectOnStart = false;
			mListener.onSignInFailed();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (result.hasResolution()) {
			// Set before the screen starts, so an onStart that the screen's own return triggers
			// does not race its result.
			mExpectingResolution = true;
			result.startResolutionForResult(mActivity, RC_RESOLVE);
		} else {
			mListener.onSignInFailed();
		}
	}

	public String getLocalPlayAlias() {
		return Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName();
	}

	public void startQuickGame() {
		// Reset so that leaving before the room connects reports matchCancel.
		mMatchStarted = false;
		// Auto-match criteria (1, 1, 0) mean at least and at most one opponent, with no exclusive
		// role bits.
		RoomConfig config = RoomConfig.builder(this).setMessageReceivedListener(this)
				.setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0)).build();
		Games.RealTimeMultiplayer.create(mGoogleApiClient, config);
	}

	@Override
	public void onRoomCreated(int statusCode, Room room) {
		mRoom = room;
		// The room is kept even on failure, so overGame can still leave it.
		if (statusCode != STATUS_OK) {
			mListener.matchCancel();
		}
	}

	@Override
	public void onRoomConnected(int statusCode, Room room) {
		// Only a connected room counts as a started match; onLeftRoom later reports it as ended
		// rather than cancelled.
		mMatchStarted = statusCode == STATUS_OK;
		if (mMatchStarted) {
			mListener.matchStarted();
		} else {
			mListener.matchCancel();
		}
	}

	public void sendData(int score, int state) {
		if (mRoom == null) {
			return;
		}
		// Eight bytes, big-endian (ByteBuffer's default): sendData(10, 1) gives 00 00 00 0A then
		// 00 00 00 01.
		byte[] message = ByteBuffer.allocate(8).putInt(score).putInt(state).array();
		// This device's participant id, used to skip itself when sending.
		String myId = mRoom.getParticipantId(Games.Players.getCurrentPlayerId(mGoogleApiClient));
		for (String participantId : mRoom.getParticipantIds()) {
			if (!participantId.equals(myId)) {
				// Reliable delivery with no send callback, once per other participant; in a
				// two-player room that is one message.
				Games.RealTimeMultiplayer.sendReliableMessage(mGoogleApiClient, null, message, mRoom.getRoomId(), participantId);
			}
		}
	}

	@Override
	public void onRealTimeMessageReceived(RealTimeMessage message) {
		// The payload is read back in the order it was written; a payload shorter than 8 bytes
		// makes getInt throw BufferUnderflowException.
		ByteBuffer data = ByteBuffer.wrap(message.getMessageData());
		String sender = mRoom.getParticipant(message.getSenderParticipantId()).getDisplayName();
		// Java evaluates arguments left to right, so the first int read is the score and the
		// second is the state.
		mListener.match(sender, data.getInt(), data.getInt());
	}

	public void overGame() {
		if (mRoom != null) {
			// The outcome arrives in onLeftRoom, with this helper as the callback.
			Games.RealTimeMultiplayer.leave(mGoogleApiClient, this, mRoom.getRoomId());
		}
	}

	@Override
	public void onLeftRoom(int statusCode, String roomId) {
		mRoom = null;
		if (mMatchStarted) {
			mListener.matchEnded();
		} else {
			mListener.matchCancel();
		}
		// Reset after reporting, so a later leave without a new start reports matchCancel.
		mMatchStarted = false;
	}
}
