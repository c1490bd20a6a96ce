/* Stand-in for Play services' ConnectionResult: a failed sign-in and the screen resolving it. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public class ConnectionResult {
	private final Intent mResolution;

	public ConnectionResult(Intent resolution) {
		mResolution = resolution;
	}

	public boolean hasResolution() {
		return mResolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) {
		// In this stub, the Intent opens as a plain activity, unlike Play services, which launches
		// a PendingIntent and can throw SendIntentException.
		activity.startActivityForResult(mResolution, requestCode);
	}
}
