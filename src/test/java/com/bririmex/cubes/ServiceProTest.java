/*
 * Checks the pro purchase; IabHelper.testPurchase sets what the store reports for the SKU, and the
 * app reads it at launch. A purchase with the expected payload makes the app paid, drops the
 * banner from the layout, suppresses the rate prompt and stops crash reports. The paid state is
 * kept after the store stops listing the item. Buying inside the app pays at once, hides the
 * banner and stores isPremium.
 */
package com.bririmex.cubes;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import com.bririmex.engine.GameHost;
import com.bririmex.engine.billing.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ServiceProTest {
	static final String SKU = "com.bririmex.cubes.pro";
	static final String PAYLOAD = SKU + "$1989F5569$";
	final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
	GameHost host;

	/**
	 * The store state and the default handler are static, so both are reset after each test.
	 */
	@After
	public void takeBack() {
		IabHelper.testPurchase(SKU, null);
		Thread.setDefaultUncaughtExceptionHandler(original);
	}

	ViewGroup layout() {
		return (ViewGroup) host.core.m_view.getParent();
	}

	@Test
	public void purchaseMakesTheAppPaidWithoutAdsRatePromptOrReports() throws Exception {
		host = GameHost.launch(App.class);
		assertFalse(host.core.isPayed());
		assertTrue(host.core.isPayable());
		// While unpaid, the layout holds the GL view plus the banner.
		assertEquals(2, layout().getChildCount());

		IabHelper.testPurchase(SKU, PAYLOAD);
		// A high start count that would otherwise bring up the rate dialog.
		RuntimeEnvironment.getApplication().getSharedPreferences("ASSettings", 0).edit()
				.putInt("social_media_start_counts", 14).commit();
		final LinkedBlockingQueue<Throwable> previous = new LinkedBlockingQueue<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				previous.add(e);
			}
		});
		ShadowAlertDialog.reset();
		host = GameHost.launch(App.class);
		assertTrue(host.core.isPayed());
		assertEquals(1, layout().getChildCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		final RuntimeException crash = new RuntimeException();
		// A crash on an unrelated thread goes straight to the previous handler, with no AS Bug
		// report.
		new Thread(new Runnable() {
			public void run() {
				throw crash;
			}
		}).start();
		assertSame(crash, previous.poll(30, TimeUnit.SECONDS));
		assertTrue(ShadowLog.getLogsForTag("AS Bug").isEmpty());

		// kept when the store no longer lists it
		IabHelper.testPurchase(SKU, null);
		host = GameHost.launch(App.class);
		assertTrue(host.core.isPayed());
	}

	@Test
	public void purchaseFlowPaysAtOnceOnlyWithTheRightPayload() {
		// A purchase with a different payload does not count.
		IabHelper.testPurchase(SKU, "another payload");
		host = GameHost.launch(App.class);
		assertFalse(host.core.isPayed());
		IabHelper.testPurchase(SKU, PAYLOAD);
		host.core.pay();
		host.idle();
		assertTrue(host.core.isPayed());
		// After buying during the session, the banner stays in the layout but is hidden.
		assertEquals(View.INVISIBLE, layout().getChildAt(1).getVisibility());
		assertEquals(1, host.activity.getPreferences(0).getInt("isPremium", 0));
	}
}
