/* Stand-in for the Play Store's billing service interface (v3); the service is local, so is its Stub. */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

public interface IInAppBillingService {
	int isBillingSupported(int apiVersion, String packageName, String type);

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle);

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

	int consumePurchase(int apiVersion, String packageName, String purchaseToken);

	abstract class Stub extends Binder implements IInAppBillingService {
		/**
		 * Casts the binder directly; a real AIDL stub wraps a remote binder in a proxy.
		 */
		public static IInAppBillingService asInterface(IBinder binder) {
			return (IInAppBillingService) binder;
		}
	}
}
