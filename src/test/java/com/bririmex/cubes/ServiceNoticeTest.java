/*
 * Checks the privacy notice that replaces the game at launch until it is accepted. Whether it
 * shows depends on the SIM country, the network country (not used on CDMA phones) or the time
 * zone, and after a first launch outside the region it no longer shows. The static time zone and
 * IgnoreCookie flag are restored after each test.
 */
package com.bririmex.cubes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.bririmex.engine.Core;
import com.bririmex.engine.GameHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ServiceNoticeTest {
	final TimeZone zone = TimeZone.getDefault();

	@After
	public void restore() {
		TimeZone.setDefault(zone);
		Core.IgnoreCookie = false;
	}

	void firstLaunch() {
		// Clearing the local preferences makes the next launch count as the first.
		RuntimeEnvironment.getApplication().getSharedPreferences("localPreferences", 0).edit().clear().commit();
	}

	/** launches App; true when the notice shows instead of the game */
	boolean notice() {
		Core.core = null;
		ShadowAlertDialog.reset();
		GameHost.launch(App.class);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The core is created only when no notice is shown.
		assertEquals(d == null, Core.core != null);
		return d != null && d.isShowing();
	}

	@Test
	public void noticeShowsInsteadOfTheGameUntilAccepted() {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		Core.core = null;
		GameHost host = GameHost.launch(App.class);
		assertNull(host.core);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The neutral button opens the policy page, and the positive button accepts and restarts
		// the App activity.
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		host.idle();
		Intent i = shadowOf(host.activity).getNextStartedActivity();
		assertEquals("https://studio.example/PrivacyPolicy.html", i.getDataString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.idle();
		i = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, i.getAction());
		assertEquals(App.class.getName(), i.getComponent().getClassName());
		host = GameHost.launch(App.class);
		// After acceptance, the launch creates the core on the new activity.
		assertSame(host.activity, host.core.context());
	}

	@Test
	public void regionFromSimNetworkOrZoneOnTheFirstLaunchOnly() {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimCountryIso("de");
		assertTrue(notice());
		shadowOf(tm).setSimCountryIso("us");
		shadowOf(tm).setNetworkCountryIso("fr");
		assertTrue(notice());
		// On a CDMA phone the network country is not used, and the SIM country us does not bring
		// the notice.
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		assertFalse(notice());
		firstLaunch();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Minsk"));
		assertFalse(notice());
		// the check is done after a first launch outside the region
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		assertFalse(notice());
		firstLaunch();
		// IgnoreCookie suppresses the notice even on a first launch.
		Core.IgnoreCookie = true;
		assertFalse(notice());
		Core.IgnoreCookie = false;
		firstLaunch();
		assertTrue(notice());
	}
}
