/* Stand-in for a Play Games player or room participant, named after its Google account. */
package com.google.android.gms.games;

public class Player {
	private final String mDisplayName;

	public Player(String displayName) {
		mDisplayName = displayName;
	}

	public String getDisplayName() {
		return mDisplayName;
	}
}
