/*
 * Checks the two ways out of the app: Exit on the main page finishes the activity at once, while
 * Back first returns from settings to the main page and only a second Back finishes it.
 */
package com.bririmex.cubes;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import com.bririmex.engine.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceExitTest {
	@Test
	public void exitButtonAndBackOnTheMainPageCloseTheApp() {
		GameHost host = GameHost.launch(App.class);
		App app = (App) host.core.m_app;
		assertTrue(app.m_visibleButtons[app.BUTTON_EXIT]);
		host.tap(app.m_buttonPositions[app.BUTTON_EXIT]);
		assertTrue(host.activity.isFinishing());

		// A fresh launch is needed because the first activity is already finishing.
		host = GameHost.launch(App.class);
		app = (App) host.core.m_app;
		host.tap(app.m_buttonPositions[app.BUTTON_SETTINGS]);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(app.PAGE_MAIN, app.m_page);
		assertFalse(host.activity.isFinishing());
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.activity.isFinishing());
	}
}
