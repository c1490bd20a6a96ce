/*
 * Connects in-app billing to the native game code. setActivity has to run first: it stores the
 * activity, builds the developer payload and creates the billing helper. requestProducts sets the
 * helper up if needed and queries five products. The inventory listener then reports product
 * details and consumes or grants owned purchases. buyProductIdentifier runs a purchase, which the
 * purchase and consume listeners finish. Results reach native code through the handle methods on
 * the GL thread. A single shared progress dialog covers each request until its listener closes it.
 */
package com.rensara.tool.iap;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.rensara.tool.iap.util.Base64;
import com.rensara.tool.iap.util.IabHelper;
import com.rensara.tool.iap.util.IabResult;
import com.rensara.tool.iap.util.Inventory;
import com.rensara.tool.iap.util.Purchase;
import com.rensara.tool.iap.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class IapManager {
    // Debug tag, for logging
    static final String TAG = "IapManager";
    /**
     * Null until setActivity runs; the handle methods check it so that callbacks are dropped when
     * no activity is set.
     */
    private static Cocos2dxActivity mActivity = null;
    // The helper object
	static IabHelper mHelper;

    // Product SKUs
    static final String SKU_MOVES = "com.es.games.hexblocks.moremoves";
    static final String SKU_TIMES = "com.es.games.hexblocks.moretimes";
    static final String SKU_BOMB = "com.es.games.hexblocks.bomb";
    static final String SKU_MAGIC = "com.es.games.hexblocks.magicblock";
    static final String SKU_ADS = "com.es.games.hexblocks.removeads";
    
    // request code for the purchase flow
    static final int RC_REQUEST = 10001;
    
    /**
     * Sent with every purchase and compared by verifyDeveloperPayload; it is built once, in
     * setActivity.
     */
    static String mPayload;
    
    public static Cocos2dxActivity getActivity() {
		return mActivity;
	}

	/**
	 * The only place where the activity, payload and helper are assigned, so it must come before
	 * every other billing call, and again after onDestroy clears the helper.
	 */
	public static void setActivity(Cocos2dxActivity mActivity) {
		IapManager.mActivity = mActivity;
        
		final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		TelephonyManager tm = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
	
		String imei = tm.getDeviceId();
		// The payload is the first ten characters of the key followed by the Base64 of the device
		// ID bytes. substring needs a key of at least ten characters, and a null device ID is
		// encoded as zero bytes instead of throwing.
		mPayload = base64EncodedPublicKey.substring(0, 10)+Base64.encode(imei==null?"".getBytes():imei.getBytes());

		// Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper." );
        // The helper is only constructed here; billing setup waits until the first
        // requestProducts.
        mHelper = new IabHelper( mActivity, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging( false );
	}
	
	public static void requestProducts(){
        mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
		        // The dialog opened here is closed by mGotInventoryListener or by the
		        // setup-failure branch.
		        showProgressDialog();
		        Log.d(TAG, "Starting setup.");
		        final ArrayList<String> skuList = new ArrayList<String>();
				skuList.add(SKU_BOMB);
				skuList.add(SKU_MAGIC);
				skuList.add(SKU_MOVES);
				skuList.add(SKU_TIMES);
				skuList.add(SKU_ADS);
				// Setup runs only while the helper is not yet set up; after that, calls go
				// straight to the query. Both paths end in mGotInventoryListener.
				if (mHelper.isSetupDone()){
			        Log.d(TAG, "Querying inventory.");
			        mHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
				}
				else{
					mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener(){
				            public void onIabSetupFinished(IabResult result) {
						        Log.d(TAG, "Setup finished.");
						        if (!result.isSuccess()) {
						            // Oh noes, there was a problem.
						            complain("Problem setting up in-app billing: " + result);
						            // On setup failure no query follows, so the dialog has to be
						            // closed here; dismissing the error alert also reports a
						            // purchase failure to native code.
						            dismissProgressDialog();
						            return;
						        }
							
						        // IAB is fully set up. Now, let's get an inventory of stuff we own.
						        Log.d(TAG, "Setup successful. Querying inventory.");
						        mHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
				            }
				     });
				}
			}
		});
	}
	
	public static void buyProductIdentifier(final String productIdentifier){
	    mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
		    	showProgressDialog();
		    	// The dialog stays up until the purchase or consume listener dismisses it, and
		    	// mPayload goes with the purchase so verifyDeveloperPayload can match it later.
		    	mHelper.launchPurchaseFlow(mActivity, productIdentifier, RC_REQUEST, mPurchaseFinishedListener,mPayload);
			}
		});
	}
	
	public static boolean canMakePayments(){
		return true;
	}

    public static void restorePayments() {
		Log.d(TAG, "restorePayments....");
    	// Restoring is the normal product query: owned purchases are granted again in
    	// consumePurchase.
    	requestProducts();
    }
    
    // Listener that's called when we finish querying the items and subscriptions we own
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        	// The dialog is dismissed before any checks, so failures close it too.
        	dismissProgressDialog();
	        Log.d(TAG, "Query inventory finished.");
	
	    
	        // Is it a failure?
	        if (result.isFailure()) {
	            complain("Failed to query inventory: " + result);
	            return;
	        }
	
	        Log.d(TAG, "Query inventory was successful.");
	
	        // Check whether the remove-ads item is owned.
	        boolean isRestoreAds = false;
        	List<Purchase> purchases = inventory.getAllPurchases();
        	for (Purchase purchase : purchases) {
        		Log.d(TAG, "purchase size:" + purchase.getSku());
            	if(purchase != null && SKU_ADS.equals(purchase.getSku())) {
            		isRestoreAds = true;
            		break;
            	}
			}
	        
	        // When remove-ads is already owned, the product list is never sent to native code, and
	        // only the granting in consumePurchase follows.
	        if(!isRestoreAds) {
	        	// report the available products
	        	SkuDetails[] skuDetails = getSkuDetails(inventory.getAllSkuDetails());
	        	handlePurchaseLoaded(skuDetails);
	        }
	        // Runs whether or not remove-ads was found, so every owned item with a matching
	        // payload is handled.
	        consumePurchase(purchases);
	        
	    
	        Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };
    
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase){
        	Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			if (result.isFailure()) {
				// A cancellation shows a plain alert; other failures go through complain. Both
				// report a purchase failure once their dialog is dismissed.
				if(IabHelper.IABHELPER_USER_CANCELLED == result.getResponse()) {
					alert("Purchase cancelled No money was removed from your account.");
				}
				else {
					complain("Error purchasing: " + result);
				}
		        dismissProgressDialog();
		        return;
		    }
		    
		    // A purchase whose payload does not match mPayload is neither consumed nor granted.
		    if (!verifyDeveloperPayload(purchase)) {
		        complain("Error purchasing. Authenticity verification failed.");
		        dismissProgressDialog();
		        return;
		    }
		    
		    Log.d(TAG, "Purchase successful.");


	        // consumable item, so consume it.
	        if(!SKU_ADS.equals(purchase.getSku())) {
		        // Consumable items are granted only after consumption succeeds, in
		        // mConsumeFinishedListener, which also closes the dialog.
		        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	        }
	        else{
	        	// remove-ads purchase is not consumed
	        	dismissProgressDialog();
	            handlePurchased(purchase.getSku());
	            Log.d(TAG, "Removes ads successful. Provisioning.");
	        }
		    
        }
    };
    
    // Called when consumption is complete
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // Dismissed before the result is checked, so both success and failure close the
            // dialog.
            dismissProgressDialog();
            
            if (result.isSuccess()) {
                // successfully consumed, so provision the item
                handlePurchased(purchase.getSku());
                Log.d(TAG, "Consumption successful. Provisioning.");
            }
            else {
                complain("Error while consuming: " + result);
            }
	        Log.d(TAG, "End consumption flow.");
        }
    };
    
	private static SkuDetails[] getSkuDetails(List<SkuDetails> skuDetailsList) {
		int size = skuDetailsList.size();
		Log.d(TAG, "Query inventory skuDetails size:" + size);
		// Copied into an array for the native call; an empty list gives a zero-length array.
		SkuDetails[] skuDetails = new SkuDetails[size];
		for (int i = 0; i < size ; i ++) {
			skuDetails[i] = skuDetailsList.get(i);
		}
		return skuDetails;
	}
	
	private static void consumePurchase(List<Purchase> purchases) {
    	for (Purchase purchase : purchases) {
        	// Purchases with a foreign payload are skipped without any message. Remove-ads is
        	// never consumed, so it is granted again on every query; this is how restorePayments
        	// brings it back.
        	if(purchase != null && verifyDeveloperPayload(purchase)) {
        		 Log.d(TAG, "We have gas. Consuming it.");
                 // consumable item, so consume it.
                 if(!SKU_ADS.equals(purchase.getSku())) {
                	 mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                 }
                 else{
                     handlePurchased(purchase.getSku());
                     Log.d(TAG, "Removes ads successful. Provisioning.");
                 }
        	}
		}
    }

	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		    // Pass on the activity result to the helper for handling
		if (!mHelper.isSetupDone() || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by the billing helper
			return true;
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
			return false;
		}
	}

    public static void onDestroy() {
		// very important:
		Log.d(TAG, "Destroying helper.");
		// After this, mHelper is null, and requestProducts, buyProductIdentifier and
		// onActivityResult need setActivity to run again first.
		if (mHelper != null) {mHelper.dispose();}
		mHelper = null;
	}
	

    // Checks that the purchase carries our developer payload.
    static boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        // An exact match with the payload built in setActivity: a purchase whose payload came from
        // another key prefix or device ID gives false.
        return mPayload.equals(payload);
    }

    static void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    static void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Every alert, including setup, query, payload and consume errors, reports a
				// purchase failure to native code when it is closed.
				handlePurchaseFailed();
				Log.d(TAG, "Close alert dialog: ");
			}
		});
        // Not cancelable, so the OK button is the only way out and the failure callback always
        // fires.
        bld.setCancelable(false);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    private static boolean isNetWorkConnect(){
        boolean connected = true;
        ConnectivityManager connectivityManager = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if ((networkInfo == null) || (!networkInfo.isConnected()))
                connected = false;
        return connected;
    }
    
    private static native void nativeOnPurchased(String productIdentifier);
    
    private static native void nativeOnPurchaseFailed();
    
    private static native void nativeOnPurchaseLoaded(SkuDetails[] skuDetails);
    
    public static void handlePurchased(final String productIdentifier){
        if (mActivity != null){
	        mActivity.runOnGLThread(new Runnable(){
	        	@Override
	            public void run()
	            {
	            	// The product identifier is the purchased SKU, passed unchanged to native code
	            	// on the GL thread.
	            	nativeOnPurchased(productIdentifier);
	            }
	        });
        }
	}
	
	public static void  handlePurchaseFailed(){
		if (mActivity != null){
	        mActivity.runOnGLThread(new Runnable(){
	        	@Override
	            public void run()
	            {
	            	nativeOnPurchaseFailed();
	            }
	        });
		}
   }
	
	public static void handlePurchaseLoaded(final SkuDetails[] products){
		if (mActivity != null){
	        mActivity.runOnGLThread(new Runnable(){
	        	@Override
	            public void run()
	            {
	            	// The array itself is handed to native code on the GL thread.
	            	nativeOnPurchaseLoaded(products);
	            }
	        });
		}
   }
	
	private static ProgressDialog mProgressDialog;
	static void showProgressDialog(){
		// The null test keeps overlapping requests from stacking dialogs; only the first opens
		// one.
		if(mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(mActivity, null, "Loading...", true);
		}
	}
	
	static void dismissProgressDialog(){
		if(mProgressDialog != null) {
			// Errors from dismiss are printed and ignored, and the field is cleared anyway so the
			// next show creates a fresh dialog.
			try{
				mProgressDialog.dismiss();
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			mProgressDialog = null;
		}
	}
}
