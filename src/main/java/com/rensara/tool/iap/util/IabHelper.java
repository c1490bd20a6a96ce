/*
 * Binds the Play Store billing service and wraps its v3 calls for items of type inapp. startSetup
 * must finish first: the query, purchase and consume calls use mService, which is set only in
 * onServiceConnected, without checking it. Queries and consumption each run on a new thread and
 * post their result to the main looper through mHandler. A purchase starts the store's screen, and
 * the activity must pass the result to handleActivityResult. The request code and the listener
 * wait in fields between those two calls. dispose unbinds the service and clears the state.
 */
package com.rensara.tool.iap.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Play Store in-app billing (API version 3) for in-app items. Listeners are called on the UI thread.
 */
public class IabHelper {
	/**
	 * Codes as the billing service returns them; startSetup also uses 3 on its own when no service
	 * answers the bind intent.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	// The helper's own result codes.
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	private static final int API_VERSION = 3;
	private static final String INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

	private final Context mContext;
	private final String mPackageName;
	/**
	 * Used by the worker threads of queryInventoryAsync and consumeAsync to hand their results to
	 * the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * True only after the service answered 0 to isBillingSupported; dispose resets it.
	 */
	private boolean mSetupDone = false;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * The request code and listener of the single purchase in flight; a second launchPurchaseFlow
	 * replaces them.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/** No signature is checked with the key; the caller checks the developer payload. */
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx;
		mPackageName = ctx.getPackageName();
	}

	public void enableDebugLogging(boolean enable) {
	}

	public boolean isSetupDone() {
		return mSetupDone;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When no service resolves, the listener is called at once and nothing is bound;
		// mServiceConn stays null, so dispose skips unbinding.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
			return;
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// Runs on the main thread when the binding completes, so the setup listener is
				// never called before bindService returns.
				int response = mService.isBillingSupported(API_VERSION, mPackageName, INAPP);
				mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
				// The raw code is passed on even when it is not 0, so callers must check
				// isSuccess.
				listener.onIabSetupFinished(new IabResult(response, "Billing v3 support checked."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public void dispose() {
		// Unbinds only a connection that startSetup made.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mSetupDone = false;
		mServiceConn = null;
		mService = null;
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		// A new worker thread per query; the listener still runs on the main thread through
		// mHandler.
		new Thread(() -> {
			Inventory inv = new Inventory();
			IabResult result;
			try {
				// A null continuation token asks for the first page of owned items only; no
				// further pages are fetched.
				Bundle owned = mService.getPurchases(API_VERSION, mPackageName, INAPP, null);
				int response = owned.getInt(RESPONSE_CODE);
				if (response == BILLING_RESPONSE_RESULT_OK) {
					for (String json : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
						inv.mPurchases.add(new Purchase(json));
					}
				}
				// Details are asked for only when the owned-items call succeeded. A null moreSkus
				// throws inside the try, so the result becomes -1001.
				if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
					Bundle query = new Bundle();
					query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
					Bundle details = mService.getSkuDetails(API_VERSION, mPackageName, INAPP, query);
					// The result now carries the details code. A missing DETAILS_LIST throws in
					// the loop below, and the catch turns that into -1001.
					response = details.getInt(RESPONSE_CODE);
					for (String json : details.getStringArrayList("DETAILS_LIST")) {
						inv.mSkuDetails.add(new SkuDetails(json));
					}
				}
				result = new IabResult(response, "Inventory refresh.");
			} catch (Exception e) {
				// JSON errors from Purchase or SkuDetails end here as well. inv keeps any items
				// parsed before the failure and is still delivered.
				result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Inventory refresh failed: " + e);
			}
			IabResult finalResult = result;
			mHandler.post(() -> listener.onQueryInventoryFinished(finalResult, inv));
		}).start();
	}

	/** The purchase screen's result comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			// A refused buy comes without an intent, and fails below.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mPackageName, sku, INAPP, extraData);
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// Cleared so that a later result with the same request code is not delivered to this
			// listener.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Purchase flow failed: " + e), null);
		}
	}

	/** Returns false when the result is not the purchase screen's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Taken into a local and the field cleared before calling, so each purchase is reported
		// once, and the listener may start another purchase.
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		if (requestCode != mRequestCode || listener == null) {
			return false;
		}
		mPurchaseListener = null;
		// RESULT_CANCELED gives -1005. Any other non-OK result, or no data, gives -1002. OK data
		// without RESPONSE_CODE counts as 0.
		int response = resultCode == Activity.RESULT_CANCELED ? IABHELPER_USER_CANCELLED
				: resultCode != Activity.RESULT_OK || data == null ? IABHELPER_BAD_RESPONSE
				: data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		Purchase purchase = null;
		try {
			if (response == BILLING_RESPONSE_RESULT_OK) {
				// Malformed purchase JSON makes the response -1002 and leaves purchase null.
				purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
			}
		} catch (Exception e) {
			response = IABHELPER_BAD_RESPONSE;
		}
		listener.onIabPurchaseFinished(new IabResult(response, "Purchase finished."), purchase);
		// Every matched result reports true, success or failure.
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		new Thread(() -> {
			// Runs on its own thread; the purchase token names the item to remove, and the
			// service's code is passed on unchanged.
			int response = mService.consumePurchase(API_VERSION, mPackageName, purchase.getToken());
			IabResult result = new IabResult(response, "Consumed " + purchase.getSku());
			mHandler.post(() -> listener.onConsumeFinished(purchase, result));
		}).start();
	}
}
