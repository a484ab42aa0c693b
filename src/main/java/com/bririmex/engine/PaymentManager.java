/*
 * Tracks whether the user owns the pro upgrade and drives the in-app billing helper for it. init
 * derives the SKU and payload from the package name, restores the saved flag, checks the billing
 * permission and starts the helper. On setup success it queries inventory, and the inventory
 * listener sets PRO_AVAILABLE and mIsPremium. getPro launches a purchase whose result comes back
 * through onActivityResult to the purchase listener. The listener paths that change mIsPremium
 * call updateUi, which saves the flag and notifies the core.
 */
package com.bririmex.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bririmex.engine.billing.IabHelper;
import com.bririmex.engine.billing.IabResult;
import com.bririmex.engine.billing.Inventory;
import com.bririmex.engine.billing.Purchase;

import java.util.ArrayList;
import java.util.List;

/** PaymentManager controlling in-app purchases (google billing) */
public class PaymentManager {
	// Debug tag, for logging
	static final String TAG = "PaymentManager";

	// Does the user have the premium upgrade?
	boolean mIsPremium = false;

	// SKU for our subscription (premium)
	static String SKU_PREMIUM = "autoset";

	// request code for the purchase flow
	static final int RC_REQUEST = 10001;

	// The helper object
	IabHelper mHelper;

	/**
	 * Static, so alerts and preferences reach the activity set by the most recent init call.
	 */
	static Activity m_activity = null;

	static Core m_core = null;

	/** if pro is available for purchase in this market */
	public boolean PRO_AVAILABLE = false;

	/**
	 * Set by getPro and cleared by setWaitScreen(false) in the listeners; while it is true, getPro
	 * returns without launching a purchase.
	 */
	boolean m_waiting = false;

	/**
	 * Built in init; verifyDeveloperPayload accepts a purchase only if its developer payload
	 * contains this string.
	 */
	String payload = "";

	/** set up billing with the given public key */
	@SuppressLint("DefaultLocale")
	public void init(Core core, String key) {
		m_core = core;
		m_activity = m_core.context();

		// The SKU is the lower-cased package name plus ".pro"; for example, package com.Foo.Game
		// gives com.foo.game.pro.
		SKU_PREMIUM = m_activity.getPackageName() + ".pro";
		SKU_PREMIUM = SKU_PREMIUM.toLowerCase();

		// The payload is the SKU with a fixed suffix appended; it is sent with each purchase and
		// checked when the purchase returns.
		payload = SKU_PREMIUM + "$1989F5569$";

		Core.logD(TAG, "Starting setup");

		// Restores the saved flag before any billing check, so isPro reflects the last saved state
		// even if billing setup stops below.
		loadData();

		try {
			// If the billing permission is missing, or the check throws, mHelper stays null and no
			// inventory query runs.
			if (m_activity
					.checkCallingOrSelfPermission("com.android.vending.BILLING") != PackageManager.PERMISSION_GRANTED) {
				Core.logD(TAG, "no billing permission set");
				return;
			}

		} catch (Exception e) {
			Core.logD(TAG, "Creating IAB helper permission check error");
			return;
		}

		Core.logD(TAG, "Creating IAB helper");
		mHelper = new IabHelper(m_activity, key);

		mHelper.enableDebugLogging(false);

		mHelper.startSetup(new IabHelper.SetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Core.logD(TAG, "Setup finished");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Core.logE(TAG, "Error while setting up in-app billing: "
							+ result);
				} else {					
					// Skips the query once PRO_AVAILABLE has been set by an earlier inventory
					// result.
					if (!PRO_AVAILABLE) {

						Core.logD(TAG,
								"Setup successful. Querying inventory.");
						List<String> list = new ArrayList<String>();
						list.add(SKU_PREMIUM);
						try {
							// Exceptions from the query are swallowed, so a failure here leaves
							// PRO_AVAILABLE and mIsPremium unchanged.
							mHelper.queryInventoryAsync(true, list,
									mGotInventoryListener);
						} catch (Exception e) {
						}
					}
				}
			}
		});
	}

	/** show thanks message */
	private void showThanks() {
		try {
			alert("Thank you, "
					+ "Merci, "
					+ "Danke, "
					+ "Gracias, "
					+ "Tak, "
					+ "Dank je, "
					+ "Tack, "
					+ "Kiitos, "
					+ "Grazie, "
					+ "Gratias agimus, "
					+ "Obrigado, "
					+ "Teşekkür ederim,"
					+ "Mahalo, "
					+ "Köszönöm, "
					+ "谢谢, "
					+ "Arigatô, "
					+ "спасибо, "
					+ "Děkuji, "
					+ "Dziękuję, "
					+ "ευχαριστώ, "
					+ "Dankon, " + "Takk, " + "Дякую, " + "감사합니다");

		} catch (Exception e) {
		}
	}

	// Launches the purchase flow for the pro upgrade.
	public void getPro() {
		// Ignores repeated clicks while an earlier purchase flow has not yet cleared the wait
		// flag.
		if (m_waiting)
			return;

		setWaitScreen(true);

		Core.logD(TAG, "Upgrade button clicked. Launching purchase flow for upgrade.");

		// The outcome arrives in mPurchaseFinishedListener once onActivityResult passes the
		// activity result to the helper.
		mHelper.launchPurchaseFlow(m_activity, SKU_PREMIUM, RC_REQUEST,
				mPurchaseFinishedListener, payload);
	}

	/** callback for activity.onActivityResult(..) */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Core.logD(TAG, "onActivityResult(" + requestCode + "," + resultCode
				+ "," + data);

		boolean todo = false;

		try {
			// True only when the helper recognized the result; on an exception the error is logged
			// and false is returned, so the caller handles the result itself.
			todo = mHelper.handleActivityResult(requestCode, resultCode, data);
			if (todo) {
				Core.logD(TAG, "onActivityResult handled by IABUtil.");
			}
		} catch (Exception e) {
			Core.logE(TAG, "onActivityResult error :" + e.getMessage());
		}

		return todo;
	}

	/** verify developer payload */
	boolean verifyDeveloperPayload(Purchase p) {
		String developerPayload = p.getDeveloperPayload();

		// Substring match, so any payload that contains the expected string passes.
		if (!developerPayload.contains(payload)) {
			return false;
		}

		return true;
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryListener mGotInventoryListener = new IabHelper.QueryInventoryListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Core.logD(TAG, "Query inventory finished");

			// Is it a failure?
			if (result.isFailure()) {
				Core.logE(TAG, "Error while to quering inventory: " + result);
				return;
			}

			Core.logD(TAG, "Query inventory was successful");

			/*
			 * Check for items we own. Notice that for each purchase, we check
			 * the developer payload to see if it's correct! See
			 * verifyDeveloperPayload().
			 */

			// Do we have the premium upgrade?
			{
				// SKU details being present marks the product as on sale; a verified owned
				// purchase then sets mIsPremium and resets PRO_AVAILABLE to false.
				if (inventory.getSkuDetails(SKU_PREMIUM) != null) {
					PRO_AVAILABLE = true;

					Purchase premiumPurchase = inventory
							.getPurchase(SKU_PREMIUM);

					if (premiumPurchase != null) {
						// A purchase whose payload fails the check sets mIsPremium to false,
						// overriding any value restored by loadData.
						mIsPremium = verifyDeveloperPayload(premiumPurchase);

						if (mIsPremium) {

							Core.logD(TAG, "User is PREMIUM");
							PRO_AVAILABLE = false;
						}

					}

				} else {
					Core.logD(TAG, "no in app puchases avialable");
				}
			}

			// Runs on every successful query, even when no SKU details were found, so the current
			// flag is saved again.
			updateUi();
			setWaitScreen(false);
			return;
		}
	};

	// Callback for when a purchase is finished
	IabHelper.PurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.PurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Core.logD(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			if (result.isFailure()) {
				// if user try to buy already bought product
				if (result.getResponse() == 7) {
					Core.logD(TAG, "Already purchased item");
					mIsPremium = true;
					updateUi();
					setWaitScreen(false);

				} else

				{
					setWaitScreen(false);

				}

				return;
			}

			// The payload must match before the upgrade is granted; a mismatch shows an error
			// dialog and clears the wait flag.
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				setWaitScreen(false);
				return;
			}

			Core.logD(TAG, "Purchase successful");

			// A successful purchase of any other SKU leaves both mIsPremium and m_waiting
			// unchanged.
			if (purchase.getSku().equals(SKU_PREMIUM)) {
				// bought the premium upgrade!
				Core.logD(TAG, "Purchase is premium upgrade. Congratulating user.");
				showThanks();

				mIsPremium = true;

				updateUi();
				setWaitScreen(false);
			}

		}
	};

	/** clear object when game is destroing */
	public void onDestroy() 
	{
		Core.logD(TAG, "Destroying helper");

		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}

	/** class must call core.updatePro() */
	public void updateUi() {
		// Saves first, so the stored flag already matches when updatePro runs.
		saveData();

		if (m_core != null)
			m_core.updatePro();
	}

	/** use for customize game for pro version */
	public boolean isPro() {
		return mIsPremium;
	}

	void setWaitScreen(boolean set) {
		m_waiting = set;
	}

	void complain(String message) {
		Core.logE(TAG, "Error: " + message);
		alert("Error: " + message);
	}

	void alert(String message) {
		// Title and icon come from the app's label and icon when they are available; any lookup
		// error is ignored, and the dialog still shows with its message and an OK button.
		AlertDialog.Builder bld = new AlertDialog.Builder(m_activity);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);

		try {
			PackageManager pm = m_core.context().getPackageManager();
			ApplicationInfo appInfo;
			appInfo = pm.getApplicationInfo(m_core.context().getApplicationContext()
					.getPackageName(), 0);
			String appName = null;
			if (appInfo != null) {
				appName = (String) pm.getApplicationLabel(appInfo);
			} else {
				appName = "";
			}

			if (appName.length() > 0) {
				bld.setTitle(appName);
				bld.setIcon(-1);
				bld.setIcon(pm.getApplicationIcon(m_core.context()
						.getApplicationContext().getPackageName()));

			}
		}

		catch (Exception e) {
		}

		Core.logD(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	void saveData() {
		// Stores the flag as 1 or 0 in the activity's private preferences.
		SharedPreferences.Editor editor = m_activity.getPreferences(0).edit();
		if (mIsPremium)
			editor.putInt("isPremium", 1);
		else
			editor.putInt("isPremium", 0);
		editor.commit();

		Core.logD(TAG, "Saved data: is premium = " + String.valueOf(mIsPremium));

		// A second editor sets useASBugReport to 1 only for premium users; this method never
		// resets it to 0.
		SharedPreferences.Editor e = m_activity.getPreferences(0).edit();
		if (mIsPremium)
			e.putInt("useASBugReport", 1);

		e.commit();

	}

	void loadData() {
		// Any stored value other than 1, or no stored value, loads as not premium.
		mIsPremium = m_activity.getPreferences(0).getInt("isPremium", 0) == 1 ? true
				: false;
		Core.logD(TAG, "Loaded data: is premium = " + String.valueOf(mIsPremium));
	}
}
