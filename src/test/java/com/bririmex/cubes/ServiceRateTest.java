/*
 * Drives the app's rate prompt through the launch counters kept in shared settings. seed writes a
 * start count and a start day, launch starts App fresh and returns the alert dialog that launch
 * showed (or null), and click presses one dialog button and then idles the main looper. Each test
 * chains seed, launch and click, and reads the counters back after a launch, so that a later seed
 * keeps the count the app stored.
 */
package com.bririmex.cubes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.bririmex.engine.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ServiceRateTest {
	final SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("ASSettings", 0);
	GameHost host;

	void seed(int count, int day) {
		// commit writes synchronously, so the next launch already reads these values.
		settings.edit().putInt("social_media_start_counts", count).putInt("social_media_start_day", day).commit();
	}

	/** launches App: the rate dialog shown, or null */
	AlertDialog launch() {
		// Clearing the recorded dialogs means getLatestAlertDialog reports only what this launch
		// showed, so null means no prompt.
		ShadowAlertDialog.reset();
		host = GameHost.launch(App.class);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d == null || d.isShowing());
		return d;
	}

	void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		host.idle();
	}

	@Test
	public void rateOpensTheStoreAndEndsThePrompt() {
		seed(14, 0);
		click(launch(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.bririmex.cubes",
				shadowOf(host.activity).getNextStartedActivity().getDataString());
		// Keeps the stored count but moves the day to 1; the null launch shows that after Rate the
		// prompt stays away.
		seed(settings.getInt("social_media_start_counts", 0), 1);
		assertNull(launch());
	}

	@Test
	public void laterWaitsARoundNoStopsForGood() {
		seed(13, 0);
		assertNull(launch());
		// With 13 seeded, the first launch shows nothing and the second shows the prompt; Later
		// then hides it on the following launch.
		click(launch(), AlertDialog.BUTTON_NEUTRAL);
		assertNull(launch());
		// eight days on
		seed(settings.getInt("social_media_start_counts", 0), settings.getInt("social_media_start_day", 0) - 8);
		click(launch(), AlertDialog.BUTTON_NEGATIVE);
		// Unlike Rate, the negative button starts no store activity.
		assertNull(shadowOf(host.activity).getNextStartedActivity());
		seed(settings.getInt("social_media_start_counts", 0), 1);
		assertNull(launch());
	}
}
