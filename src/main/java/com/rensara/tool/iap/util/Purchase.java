/*
 * Parses the purchase JSON once, in the constructor. optString gives an empty string for a missing
 * key, so only malformed JSON throws a JSONException, which IabHelper turns into a failure code.
 */
package com.rensara.tool.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item, read from the purchase data JSON the billing service gives.
 */
public class Purchase {
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}
}
