/*
 * Tests IapManager against the stub billing service; native calls land in Host.cpp. restore calls
 * restorePayments and waits for a given number of native calls. buy first restores, so that
 * billing is set up and the products are loaded, then feeds the purchase screen's result to the
 * activity.
 */
package com.rensara.tool.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.vending.billing.PlayStoreBillingService;
import com.rensara.tool.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ShadowIapManager.class)
public class IapManagerTest {
	private final Host.GameActivity activity = Host.activity();
	private PlayStoreBillingService store;

	@Before
	public void setUp() {
		// Each test gives the bridge the shared activity again.
		IapManager.setActivity(activity);
	}

	private List<String> restore(int answers) throws InterruptedException {
		Host.cpp.clear();
		IapManager.restorePayments();
		// await gives up after about five seconds, so a missing call shows up as a failed
		// assertion, not a hang.
		Host.await(() -> Host.cpp.size() == answers);
		return Host.cpp;
	}

	/** The purchase screen's result reaches the activity: paid with that payload, or cancelled. */
	private void buy(String sku, String payload) throws InterruptedException {
		// The one call from loading the products is dropped, so cpp then holds only the purchase's
		// outcome.
		restore(1).clear();
		IapManager.buyProductIdentifier(sku);
		// Cancelling sends result 0 (RESULT_CANCELED) with no data. Paying records the purchase in
		// the store with the given payload and passes its data.
		shadowOf(activity).callOnActivityResult(IapManager.RC_REQUEST, payload == null ? 0 : Activity.RESULT_OK,
				payload == null ? null : store.pay(sku, payload));
	}

	@Test
	public void consumablesAreConsumedAndRemoveAdsKeptThenHidingTheProducts() throws Exception {
		store = Host.installPlayStore();
		buy(IapManager.SKU_BOMB, IapManager.mPayload);
		Host.await(() -> !Host.cpp.isEmpty());
		assertEquals(List.of("nativeOnPurchased(com.es.games.hexblocks.bomb)"), Host.cpp);
		// A consumable is consumed after delivery, so the store no longer owns it.
		assertFalse(store.owns(IapManager.SKU_BOMB));
		buy(IapManager.SKU_ADS, IapManager.mPayload);
		assertEquals(List.of("nativeOnPurchased(com.es.games.hexblocks.removeads)"), Host.cpp);
		// Remove-ads is kept, so a later restore reports it again.
		assertEquals(List.of("nativeOnPurchased(com.es.games.hexblocks.removeads)"), restore(1));
	}

	@Test
	public void cancelledOrForeignPurchasesEndInAFailure() throws Exception {
		store = Host.installPlayStore();
		buy(IapManager.SKU_BOMB, null);
		assertEquals("Purchase cancelled No money was removed from your account.", Host.pressOk());
		// A payload from another device fails the payload check; that purchase is not consumed,
		// and the store still owns it.
		buy(IapManager.SKU_MAGIC, "another device");
		assertEquals("Error: Error purchasing. Authenticity verification failed.", Host.pressOk());
		assertEquals(List.of("nativeOnPurchaseFailed()"), Host.cpp);
		assertTrue(store.owns(IapManager.SKU_MAGIC));
	}

	@Test
	public void restoreListsProductsAndConsumesOnlyOurPurchases() throws Exception {
		store = Host.installPlayStore();
		store.pay(IapManager.SKU_MOVES, IapManager.mPayload);
		store.pay(IapManager.SKU_TIMES, "another device");
		// Restore first reports all five products, then delivers and consumes only the purchase
		// with this app's payload; moretimes stays owned.
		assertEquals(List.of("nativeOnPurchaseLoaded([bomb $0.99, magicblock $0.99, moremoves $0.99, moretimes $0.99, removeads $0.99])",
				"nativeOnPurchased(com.es.games.hexblocks.moremoves)"), restore(2));
		assertTrue(store.owns(IapManager.SKU_TIMES));
		IapManager.onDestroy();
		// onDestroy unbinds exactly the one connection that setup made.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void noBillingServiceOnTheDeviceEndsInAFailure() {
		// This test installs no store, so no service answers the bind intent and setup fails with
		// code 3.
		Host.cpp.clear();
		IapManager.requestProducts();
		assertEquals("Error: Problem setting up in-app billing: Billing service unavailable on device. (response: 3)",
				Host.pressOk());
		assertEquals(List.of("nativeOnPurchaseFailed()"), Host.cpp);
	}
}
