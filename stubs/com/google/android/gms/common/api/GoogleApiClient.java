/* Stand-in for Play services' client: signs in the device's first Google account, else offers a chooser. */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient mClient = new GoogleApiClient();

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			mClient.mContext = context;
			mClient.mCallbacks = callbacks;
			mClient.mFailedListener = failedListener;
		}

		public GoogleApiClient build() {
			return mClient;
		}
	}

	private Context mContext;
	private ConnectionCallbacks mCallbacks;
	private OnConnectionFailedListener mFailedListener;
	private String mAccountName;

	/**
	 * In this stub, connect() runs the callbacks before it returns, unlike Play services, which
	 * connects asynchronously and calls back later.
	 */
	public void connect() {
		Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
		if (accounts.length == 0) {
			mFailedListener.onConnectionFailed(new ConnectionResult(
					AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null)));
		} else {
			mAccountName = accounts[0].name;
			mCallbacks.onConnected(null);
		}
	}

	public void disconnect() {
		mAccountName = null;
	}

	public boolean isConnected() {
		return mAccountName != null;
	}

	public String getAccountName() {
		return mAccountName;
	}
}
