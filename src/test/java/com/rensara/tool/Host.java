/*
 * Plays the device and the C++ side for Robolectric tests. Shadows replace the native methods of
 * IapManager and GameCenter and record each call as a string in cpp, which tests clear and
 * compare. installPlayStore registers the stub billing service for the bind intent, so
 * IabHelper.startSetup binds it. setGoogleAccount controls which account the device has. await and
 * pressOk pump the main looper, so results posted from worker threads arrive.
 */
package com.rensara.tool;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;
import com.rensara.tool.gamecenter.GameCenter;
import com.rensara.tool.iap.IapManager;
import com.rensara.tool.iap.util.SkuDetails;

import org.cocos2dx.cpp.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part: the device (Google account, Play Store) and C++, whose native calls go to cpp. */
public class Host {
	/**
	 * Native calls in the order they were made; it is shared by all tests, so each test clears it.
	 */
	public static final List<String> cpp = new ArrayList<>();
	private static GameActivity sActivity;

	/** GameCenter keeps the first activity it sees: all tests share this one, which keeps its screens. */
	public static GameActivity activity() {
		if (sActivity == null) {
			// setup() runs onCreate, onStart and onResume, so the first call also wires the
			// bridges through AppActivity.
			sActivity = Robolectric.buildActivity(GameActivity.class).setup().get();
		}
		return sActivity;
	}

	public static class GameActivity extends AppActivity {
		public final List<String> screens = new ArrayList<>();

		@Override
		public void startActivityForResult(Intent intent, int requestCode) {
			// Nothing is launched: each screen is only recorded as "requestCode extras", for
			// example "9003 Bundle[{unlocked=[]}]", and no result returns unless a test calls
			// callOnActivityResult.
			screens.add(requestCode + " " + intent.getExtras());
		}
	}

	/** Leaves one Google account, or none, on the device as the activity (once there) sees it. */
	public static void setGoogleAccount(String name) {
		// Before the activity exists, the application's AccountManager is used.
		AccountManager accounts = AccountManager.get(sActivity != null ? sActivity : RuntimeEnvironment.getApplication());
		shadowOf(accounts).removeAllAccounts();
		if (name != null) {
			// Type "com.google" marks a Google account.
			shadowOf(accounts).addAccount(new Account(name, "com.google"));
		}
	}

	public static PlayStoreBillingService installPlayStore() {
		Application app = RuntimeEnvironment.getApplication();
		PlayStoreBillingService store = new PlayStoreBillingService(app);
		// Five products: "bomb" becomes sku "com.es.games.hexblocks.bomb" with title "bomb", price
		// "$0.99" and an empty description.
		for (String sku : new String[] {"bomb", "magicblock", "moremoves", "moretimes", "removeads"}) {
			store.addProduct("com.es.games.hexblocks." + sku, sku, "$0.99", "");
		}
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Makes queryIntentServices find a service, so startSetup binds instead of answering 3.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, new ResolveInfo());
		// Binding this intent hands over the store object itself, which the stub's asInterface
		// casts back.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), store);
		return store;
	}

	public static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds. It returns even if done never holds, so
		// the caller's assertion reports the failure.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Presses OK on the alert, giving its message. */
	public static String pressOk() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The neutral button is the one pressed; idling then runs whatever the click posted.
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(alert).getMessage().toString();
	}

	@Implements(IapManager.class)
	public static class ShadowIapManager {
		@Implementation
		protected static void nativeOnPurchased(String productIdentifier) {
			cpp.add("nativeOnPurchased(" + productIdentifier + ")");
		}

		@Implementation
		protected static void nativeOnPurchaseFailed() {
			cpp.add("nativeOnPurchaseFailed()");
		}

		@Implementation
		protected static void nativeOnPurchaseLoaded(SkuDetails[] skuDetails) {
			// Each detail becomes "title price", for example "bomb $0.99".
			cpp.add("nativeOnPurchaseLoaded(" + Arrays.stream(skuDetails).map(d -> d.getTitle() + " " + d.getPrice()).toList() + ")");
		}
	}

	@Implements(GameCenter.class)
	public static class ShadowGameCenter {
		@Implementation
		protected static void nativeOnMatchStarted() {
			cpp.add("nativeOnMatchStarted()");
		}

		@Implementation
		protected static void nativeOnMatchEnded() {
			cpp.add("nativeOnMatchEnded()");
		}

		@Implementation
		protected static void nativeOnMatchCancel() {
			cpp.add("nativeOnMatchCancel()");
		}

		@Implementation
		protected static void nativeOnMatch(String playName, int score, int state) {
			cpp.add("nativeOnMatch(" + playName + ", " + score + ", " + state + ")");
		}
	}
}
