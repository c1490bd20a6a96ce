/*
 * Stand-in for the Play Store's billing service: sells the products its host sets up; the device
 * owns nothing at first. Its purchase screen takes no payment: only a test's own pay() buys.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayStoreBillingService extends IInAppBillingService.Stub {
	private final Context mContext;
	private final Map<String, String> mProducts = new LinkedHashMap<>();
	private final Map<String, JSONObject> mOwned = new LinkedHashMap<>();
	private int mOrders;

	public PlayStoreBillingService(Context context) {
		mContext = context;
	}

	public void addProduct(String sku, String title, String price, String description) {
		mProducts.put(sku, json("productId", sku, "title", title, "price", price, "description", description).toString());
	}

	public synchronized boolean owns(String sku) {
		return mOwned.values().stream().anyMatch(purchase -> sku.equals(purchase.optString("productId")));
	}

	/** Records the purchase and gives the purchase screen's RESULT_OK data. */
	public synchronized Intent pay(String sku, String developerPayload) {
		String token = "token" + ++mOrders;
		JSONObject purchase = json("productId", sku, "developerPayload", developerPayload, "purchaseToken", token);
		mOwned.put(token, purchase);
		// The data here carry no INAPP_DATA_SIGNATURE, which the Play Store's purchase result
		// includes.
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase.toString());
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (mProducts.containsKey(sku)) {
				details.add(mProducts.get(sku));
			}
		}
		Bundle response = response(0);
		response.putStringArrayList("DETAILS_LIST", details);
		return response;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent screen = new Intent("com.android.vending.billing.PURCHASE");
		Bundle response = response(0);
		response.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return response;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle response = response(0);
		ArrayList<String> purchases = new ArrayList<>();
		mOwned.values().forEach(purchase -> purchases.add(purchase.toString()));
		response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
		return response;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return mOwned.remove(purchaseToken) != null ? 0 : 8; // 8: item not owned
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	private static JSONObject json(String... pairs) {
		Map<String, String> fields = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			fields.put(pairs[i], pairs[i + 1]);
		}
		return new JSONObject(fields);
	}
}
