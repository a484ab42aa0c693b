// Stand-in for the Google Play in-app billing helper: answers unpaid, keeps purchases in memory; not the real service.
package com.bririmex.engine.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * No payment service is behind it: setup succeeds, a query offers each asked SKU and lists only
 * what is owned, and a purchase flow ends unpaid (cancelled) unless a test has called
 * {@link #testPurchase}. Every listener is called before the call that takes it returns; no
 * activity is started, so handleActivityResult has nothing to handle.
 */
public class IabHelper {
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	/** The price every offered SKU shows: there is no store to ask. */
	static final String PRICE = "$0.99";

	static final String TAG = "IabHelper";

	/** Owned SKUs and the developer payload each was bought with (shared by every helper). */
	static final Map<String, String> s_owned = new HashMap<String, String>();
	/** Owned SKUs that no purchase flow has reported yet. */
	static final Set<String> s_unreported = new HashSet<String>();

	boolean m_debug = false;
	boolean m_setupDone = false;
	boolean m_disposed = false;

	public IabHelper(Context context, String base64PublicKey) {
	}

	/**
	 * For tests only: the user pays for {@code sku}, as if a purchase flow given
	 * {@code developerPayload} had succeeded. From then on queries list it owned; the next purchase
	 * flow for it succeeds with that purchase, and later flows answer "already owned" (response 7).
	 * A null payload takes the purchase back, so the sku is unpaid again. Nothing in the app calls it.
	 */
	public static void testPurchase(String sku, String developerPayload) {
		synchronized (s_owned) {
			if (developerPayload == null) {
				s_owned.remove(sku);
				s_unreported.remove(sku);
			} else {
				s_owned.put(sku, developerPayload);
				s_unreported.add(sku);
			}
		}
	}

	public void enableDebugLogging(boolean enable) {
		m_debug = enable;
	}

	public void startSetup(SetupFinishedListener listener) {
		checkNotDisposed();
		m_setupDone = true;
		logDebug("setup: no billing service, answering unpaid");
		if (listener != null) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
		}
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryListener listener) {
		checkSetupDone("queryInventory");
		Inventory inventory = new Inventory();
		if (querySkuDetails && moreSkus != null) {
			for (String sku : moreSkus) {
				inventory.addSkuDetails(new SkuDetails(sku, titleOf(sku), PRICE));
			}
		}
		synchronized (s_owned) {
			for (Map.Entry<String, String> owned : s_owned.entrySet()) {
				inventory.addPurchase(new Purchase(owned.getKey(), owned.getValue()));
			}
		}
		logDebug("inventory: " + inventory);
		if (listener != null) {
			listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
					inventory);
		}
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener,
			String extraData) {
		checkSetupDone("launchPurchaseFlow");
		IabResult result;
		Purchase purchase = null;
		synchronized (s_owned) {
			if (s_unreported.remove(sku)) {
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				purchase = new Purchase(sku, s_owned.get(sku));
			} else if (s_owned.containsKey(sku)) {
				result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned");
			} else {
				result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled: nothing was paid");
			}
		}
		logDebug("purchase of " + sku + ": " + result);
		if (listener != null) {
			listener.onIabPurchaseFinished(result, purchase);
		}
	}

	/** No purchase activity is ever started, so no result belongs to this helper. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		m_setupDone = false;
		m_disposed = true;
	}

	static String titleOf(String sku) {
		return sku.substring(sku.lastIndexOf('.') + 1);
	}

	void checkNotDisposed() {
		if (m_disposed) {
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
		}
	}

	void checkSetupDone(String operation) {
		checkNotDisposed();
		if (!m_setupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	void logDebug(String message) {
		if (m_debug) {
			Log.d(TAG, message);
		}
	}

	public interface SetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface PurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}
}
