/*
 * Parses one product-details JSON in the constructor and keeps four strings. A missing key gives
 * an empty string through optString, and malformed JSON throws a JSONException. Price stays the
 * display text the service sent, such as "$0.99", not a number.
 */
package com.rensara.tool.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details, read from the JSON the billing service gives. C++ reads them through JNI.
 */
public class SkuDetails {
	private final String mSku;
	private final String mTitle;
	private final String mPrice;
	private final String mDescription;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.optString("productId");
		mTitle = o.optString("title");
		mPrice = o.optString("price");
		mDescription = o.optString("description");
	}

	public String getSku() {
		return mSku;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getDescription() {
		return mDescription;
	}
}
