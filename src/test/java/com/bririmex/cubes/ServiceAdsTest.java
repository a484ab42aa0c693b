/*
 * Checks the bottom banner and the interstitial skip count. The banner is the last child of the GL
 * view's layout, aligned to the parent's bottom and marked visible in the core's private ad state.
 * The home helper plays, pauses and leaves. The first three exits go straight to the main page,
 * and the count survives a relaunch. The fourth exit stays on the pause page while the
 * interstitial is logged, and the main page follows one frame later.
 */
package com.bririmex.cubes;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bririmex.engine.GameHost;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ServiceAdsTest {
	GameHost host;
	App app;

	/**
	 * Reads a private field by reflection; the field is looked up on the object's own class only,
	 * not on its superclasses.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	void launch() {
		host = GameHost.launch(App.class);
		app = (App) host.core.m_app;
	}

	/** Play, pause, Home: the page that comes up at once */
	int home() {
		host.tap(app.m_buttonPositions[app.BUTTON_PLAY]);
		host.tap(app.m_buttonPositions[app.BUTTON_EXIT]);
		host.tap(app.m_buttonPositions[app.BUTTON_EXIT]);
		return app.m_page;
	}

	/**
	 * The interstitial counts as shown once the AdManager tag has logged that message.
	 */
	boolean shown() {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdManager")) {
			if (item.msg.equals("show interstitial ad")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void bannerShowsInterstitialSkippedThreeTimesThenShownFirst() throws Exception {
		launch();
		ViewGroup layout = (ViewGroup) host.core.m_view.getParent();
		View banner = layout.getChildAt(layout.getChildCount() - 1);
		assertTrue(banner instanceof AdView);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(RelativeLayout.TRUE,
				((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(true, field(field(host.core, "m_ads"), "m_adVisible"));

		assertEquals(app.PAGE_MAIN, home());
		assertEquals(app.PAGE_MAIN, home());
		// the count is kept over launches
		launch();
		assertEquals(app.PAGE_MAIN, home());
		assertFalse(shown());
		assertEquals(app.PAGE_GAME_PAUSE, home());
		assertTrue(shown());
		host.frames(1);
		assertEquals(app.PAGE_MAIN, app.m_page);
	}
}
