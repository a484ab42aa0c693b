/*
 * Plays the App activity through GameHost's simulated frames, taps and keys, and checks the pages:
 * the main page with its banner, a run and its game-over screen, pause and resume, the yes/no
 * choice after a run, settings, the about dialog and the share chooser. Helpers place rows of
 * cubes directly on the GL thread, so a run scores or ends at a chosen frame. Other helpers read
 * the rendered screen through GpuShadow and compare it with the image atlas. Preferences are
 * seeded inside launch before the activity starts, so every test calls launch first, and created
 * media players are collected there for the sound checks.
 */
package com.bririmex.cubes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririmex.engine.GameHost;
import com.bririmex.engine.GpuShadow;
import com.bririmex.engine.R;
import com.bririmex.engine.Rect2;
import com.bririmex.engine.TextureRegion;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/** Cube Race's pages and buttons, played through the launched App activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayPagesTest {
	GameHost host;
	App app;
	/**
	 * Every MediaPlayer the app creates, in creation order, filled by the create listener that
	 * launch installs.
	 */
	ArrayList<MediaPlayer> players = new ArrayList<MediaPlayer>();

	/** launches App with the interstitial already skipped that many times (from 3 on it shows) */
	void launch(int skipped) {
		Context c = RuntimeEnvironment.getApplication();
		// The skip count is written before launch so the app reads it on start; commit writes
		// synchronously.
		c.getSharedPreferences("ASSettings", 0).edit().putInt("ad_interstitial_count", skipped).commit();
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
		host = GameHost.launch(App.class);
		app = (App) host.core.m_app;
	}

	@After
	public void reset() {
		// The create listener is set statically, so it is removed here to keep later tests from
		// adding players to this list.
		ShadowMediaPlayer.setCreateListener(null);
	}

	void tap(int button) {
		host.tap(app.m_buttonPositions[button]);
	}

	/** row i of the host's game at pos, its gap on lane gap, cubes on the others */
	static void row(GameHost host, int i, float pos, int gap) {
		App app = (App) host.core.m_app;
		// The rows are changed on the GL thread so the write does not race a frame in progress.
		host.gl(() -> {
			for (int j = 0; j < 3; j++) {
				app.m_rows[i][j].pos = app.m_rows[i][j].lPos = pos;
				// Id -1 marks the gap lane; the other two lanes get a cube.
				app.m_rows[i][j].id = j == gap ? -1 : app.CUBE;
			}
		});
	}

	void until(int page) {
		// Gives up after 100 frames, so a page that never comes fails on the assert instead of
		// looping forever.
		for (int i = 0; i < 100 && app.m_page != page; i++) {
			host.frames(1);
		}
		assertEquals(page, app.m_page);
	}

	/** a run that ends on the cube coming at the ball's lane */
	void crash() {
		tap(app.BUTTON_PLAY);
		// The ball starts on lane 1 at 0.2, so a row at 0.25 that leaves only lane 0 free reaches
		// it within a few frames.
		row(host, 0, 0.25f, 0);
		until(app.PAGE_GAME_OVER);
	}

	void later(int ms) {
		// Advances the main looper's clock by ms so timed effects such as the touch lock-out and
		// blinking move on, then renders one frame to show them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		host.frames(1);
	}

	int setting(String key) {
		// The default of -1 tells a missing key apart from a stored 0.
		return host.core.loadSetting(key, -1);
	}

	/** the screen shows img stretched over r: the colours at (fx, fy) of both match */
	void shows(TextureRegion img, Rect2 r, float fx, float fy) throws Exception {
		// Reads the private src rectangle, the region's place in the atlas image.
		Field f = TextureRegion.class.getDeclaredField("src");
		f.setAccessible(true);
		Rect2 s = (Rect2) f.get(img);
		// The atlas is decoded from the raw resource to serve as a reference independent of what
		// the GL side uploaded.
		Bitmap atlas = BitmapFactory.decodeResource(host.activity.getResources(), R.raw.images);
		// The same fractional point is taken in the atlas region and in the screen rectangle; for
		// example, fx 0.5 on a 216 px wide button lands at X + 108.
		int a = atlas.getPixel((int) (s.X + s.Width * fx), (int) (s.Y + s.Height * fy));
		int b = GpuShadow.pixel((int) (r.X + r.Width * fx), (int) (r.Y + r.Height * fy));
		// Compares blue, green and red (shifts 0, 8 and 16) within 4 levels to allow for filtering
		// and blending; alpha is not compared.
		for (int k = 0; k < 24; k += 8) {
			assertEquals(img.name, (a >> k) & 255, (b >> k) & 255, 4);
		}
	}

	/** white (digit) pixels on the score panel, inside its border, from top to top + 0.2 of its height */
	int white(float top) {
		Rect2 r = app.m_buttonPositions[app.TEXT_SCORE];
		int n = 0;
		// Skips the outer tenth on each side to stay off the border; for example, a panel at X 100
		// with width 400 is scanned from 140 to 459.
		for (int x = r.X + r.Width / 10; x < r.X + r.Width * 9 / 10; x++) {
			for (int y = (int) (r.Y + r.Height * top); y < r.Y + r.Height * (top + 0.2f); y++) {
				// Keeps only the high nibble of each channel, so a pixel counts as white when
				// every channel is at least 0xF0.
				n += (GpuShadow.pixel(x, y) & 0xF0F0F0) == 0xF0F0F0 ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void launchShowsMainPageAndBanner() throws Exception {
		launch(0);
		assertEquals(app.PAGE_MAIN, app.m_page);
		shows(app.m_background, app.m_backgroundRect, 0.1f, 0.5f);
		for (int b : new int[] { app.BUTTON_PLAY, app.BUTTON_SETTINGS, app.BUTTON_SHARE, app.BUTTON_LEADERBOARD,
				app.BUTTON_EXIT }) {
			assertTrue(app.m_visibleButtons[b]);
			shows(app.m_buttonImages[b], app.m_buttonPositions[b], 0.5f, 0.15f);
		}
		// On the main page the core reports both the score and the exit features as enabled.
		assertTrue(host.core.canShowScore() && host.core.showExit());
		// The GL view and the banner share one layout; the banner is child 1, visible, has a
		// height, and its bottom meets the layout's bottom.
		ViewGroup layout = (ViewGroup) host.core.m_view.getParent();
		View ad = layout.getChildAt(1);
		assertTrue(ad instanceof AdView);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertTrue(ad.getHeight() > 0);
		assertEquals(layout.getHeight(), ad.getBottom());
	}

	@Test
	public void runScoresAndEndsOnACube() {
		launch(0);
		tap(app.BUTTON_PLAY);
		assertEquals(app.PAGE_GAME, app.m_page);
		int last = -1;
		// Checks every generated row: its ids sum to 1, and its gap lane differs from the previous
		// row's gap lane.
		for (int i = 0; i < app.m_rowCount; i++) {
			int gap = 0, sum = 0;
			for (int j = 0; j < 3; j++) {
				sum += app.m_rows[i][j].id;
				gap = app.m_rows[i][j].id == -1 ? j : gap;
			}
			assertEquals("one gap a row", 1, sum);
			assertNotEquals("the gap moves", last, gap);
			last = gap;
		}
		float start = app.m_rows[0][0].pos;
		// A 40 px upward swipe, more than a twentieth of 720, moves the ball from lane 1 to lane
		// 0.
		host.swipe(300, 400, 300, 360);
		host.frames(6);
		assertEquals(0, app.m_ballLine);
		// Rows move toward the ball, so pos decreases from frame to frame.
		assertTrue(app.m_rows[0][0].pos < start);
		// Putting the last row behind the track ends the round, and the next round runs faster
		// than 1.
		row(host, app.m_rowCount - 1, -0.3f, 0);
		host.frames(1);
		assertTrue(app.m_speed > 1);
		// Row 0 at 0.17, already behind the ball at 0.2, scores 1; row 1 at 0.3 leaves only lane 2
		// free, so it hits the ball on lane 0.
		row(host, 0, 0.17f, 0);
		row(host, 1, 0.3f, 2);
		until(app.PAGE_GAME_OVER);
		assertEquals(1, app.m_score);
		assertEquals(1, app.m_bestScore);
		assertEquals(1, setting("AS_SCORE_BEST_" + App.LEADERBOARD));
		Vibrator v = (Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE);
		// The crash vibrates for 35 ms.
		assertEquals(35, shadowOf(v).getMilliseconds());
		// Waits until the next whole second of the core's clock so the blink phase is aligned
		// before sampling.
		later(1000 - (int) (host.core.currentMilliSecond() % 1000));
		assertTrue("the score shows", white(0.25f) > 0);
		// The best-score line blinks: of two samples one second apart, one is blank and the other
		// is not.
		int best = white(0.5f);
		later(1000);
		assertTrue("a new best blinks", (best == 0) != (white(0.5f) == 0));
	}

	@Test
	public void pauseAndResume() {
		launch(0);
		tap(app.BUTTON_PLAY);
		host.frames(2);
		// On the game page the exit slot holds the pause button.
		tap(app.BUTTON_EXIT);
		assertEquals(app.PAGE_GAME_PAUSE, app.m_page);
		float pos = app.m_rows[0][0].pos;
		host.frames(5);
		// While paused, the rows do not move at all over five frames.
		assertEquals(pos, app.m_rows[0][0].pos, 0);
		tap(app.BUTTON_BACK);
		assertEquals(app.PAGE_GAME, app.m_page);
		assertTrue(app.m_rows[0][0].pos < pos);
		// Back pauses a run as well.
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(app.PAGE_GAME_PAUSE, app.m_page);
		tap(app.BUTTON_BACK);
		// Stopping the activity pauses a running game, and starting and resuming it keeps the game
		// paused.
		host.controller.pause().stop();
		host.frames(1);
		assertEquals(app.PAGE_GAME_PAUSE, app.m_page);
		host.controller.start().resume();
		host.frames(1);
		assertEquals(app.PAGE_GAME_PAUSE, app.m_page);
		tap(app.BUTTON_EXIT);
		assertEquals(app.PAGE_MAIN, app.m_page);
		// Leaving a run for the main page raises the interstitial skip count from 0 to 1.
		assertEquals(1, setting("ad_interstitial_count"));
	}

	@Test
	public void afterARunYesOrNo() {
		// With a skip count of 3, the next exit from a run is due to show the interstitial.
		launch(3);
		crash();
		// Row 3 is placed close to the ball so the test can see that the new run moves it away.
		row(host, 3, 0.1f, 0);
		tap(app.BUTTON_YES);
		assertEquals("a touch right at the end is ignored", app.PAGE_GAME_OVER, app.m_page);
		// Half a second later, touches are accepted again.
		later(500);
		tap(app.BUTTON_YES);
		assertEquals(app.PAGE_GAME, app.m_page);
		assertEquals(0, app.m_score);
		// Starting again lays out fresh rows, and row 3 now lies beyond 1.6.
		assertTrue(app.m_rows[3][0].pos > 1.6f);
		row(host, 0, 0.25f, 0);
		until(app.PAGE_GAME_OVER);
		later(500);
		tap(app.BUTTON_NO);
		// Because the interstitial is due, No stays on the game-over page for that frame, and the
		// main page follows two frames later.
		assertEquals("the interstitial comes first", app.PAGE_GAME_OVER, app.m_page);
		host.frames(2);
		assertEquals(app.PAGE_MAIN, app.m_page);
	}

	@Test
	public void settings() {
		launch(0);
		// The first player created at launch is playing.
		assertEquals(State.STARTED, shadowOf(players.get(0)).getState());
		tap(app.BUTTON_SETTINGS);
		assertEquals(app.PAGE_GAME_SETTINGS, app.m_page);
		tap(app.BUTTON_SOUND);
		assertEquals(0, setting("sound"));
		assertEquals("button_sound_off", app.m_buttonImages[app.BUTTON_SOUND].name);
		// Turning sound off ends that player.
		assertEquals(State.END, shadowOf(players.get(0)).getState());
		tap(app.BUTTON_SOUND);
		assertEquals(1, setting("sound"));
		// Turning sound on again creates new players, and the third one created is playing.
		assertEquals(State.STARTED, shadowOf(players.get(2)).getState());
		tap(app.BUTTON_VIBRATION);
		assertEquals(0, setting("vibration"));
		assertEquals("button_vibration_off", app.m_buttonImages[app.BUTTON_VIBRATION].name);
		tap(app.BUTTON_BACK);
		assertEquals(app.PAGE_MAIN, app.m_page);
		crash();
		Vibrator v = (Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE);
		// With vibration off, the crash vibrates for 0 ms.
		assertEquals(0, shadowOf(v).getMilliseconds());
	}

	@Test
	public void aboutDialog() {
		launch(0);
		tap(app.BUTTON_SETTINGS);
		tap(app.BUTTON_ABOUT);
		host.idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("Cube Race", ((TextView) d.findViewById(R.id.about_title)).getText().toString());
		String text = ((TextView) d.findViewById(R.id.about_text)).getText().toString();
		assertTrue(text, text.contains("Version: 1.0") && text.contains("Copyright \u00a9"));
		// The about dialog switches the activity to portrait, and closing it restores landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.getRequestedOrientation());
		d.findViewById(R.id.policy).performClick();
		Intent i = shadowOf(host.activity).getNextStartedActivity();
		// The policy button opens a view intent whose data ends with the policy anchor.
		assertTrue(i.getDataString().endsWith("#PrivacyPolicy"));
		d.findViewById(R.id.more_games).performClick();
		i = shadowOf(host.activity).getNextStartedActivity();
		assertTrue(i.getDataString().startsWith("market://search"));
		d.findViewById(R.id.ok).performClick();
		host.idle();
		assertFalse(d.isShowing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity.getRequestedOrientation());
	}

	@Test
	public void shareChooser() {
		launch(0);
		tap(app.BUTTON_SHARE);
		// Share starts a chooser that wraps a SEND intent carrying the store text.
		Intent i = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		Intent send = i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("https://publisher.example/index.php?id=com.bririmex.cubes",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
