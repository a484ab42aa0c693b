/*
 * Checks that scores reach the leaderboard only after the player agrees, and only until sign-out.
 * runEnds sets a score on the GL thread, calls gameOver and presses back. board reads the player's
 * score from the games library's leaderboard intent, and setting reads a stored core setting.
 * clearBoards empties the library's static best-score map before and after each test, so a score
 * from one test cannot show up in the next.
 */
package com.bririmex.cubes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.bririmex.engine.GameHost;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServiceScoresTest {
	GameHost host;
	App app;

	@Before
	@After
	public void clearBoards() throws Exception {
		// s_best is a private static field, so it is reached by reflection; get(null) reads the
		// static value.
		Field f = Leaderboards.class.getDeclaredField("s_best");
		f.setAccessible(true);
		((Map<?, ?>) f.get(null)).clear();
	}

	void launch() {
		host = GameHost.launch(App.class);
		// m_app is the running game; the cast gives access to App's score and button fields.
		app = (App) host.core.m_app;
	}

	/** a run ends with the given score; back to the main page */
	void runEnds(final int score) {
		host.gl(new Runnable() {
			public void run() {
				app.m_score = score;
				app.gameOver();
			}
		});
		host.key(KeyEvent.KEYCODE_BACK);
	}

	/** the player's score on the board, -1 when none */
	long board() {
		// -1 is the default returned when the intent carries no score extra.
		return Games.Leaderboards.getLeaderboardIntent(new GoogleApiClient("local_player"), App.LEADERBOARD).getLongExtra("score", -1);
	}

	int setting(String key) {
		return host.core.loadSetting(key, -1);
	}

	@Test
	public void scoresSignsInSubmitsTheBestAndOpensTheBoard() {
		launch();
		assertTrue(app.m_visibleButtons[app.BUTTON_LEADERBOARD]);
		runEnds(150);
		// Before the leaderboard button is tapped the player has not agreed, so 150 is not on the
		// board.
		assertEquals(-1, board());
		host.tap(app.m_buttonPositions[app.BUTTON_LEADERBOARD]);
		Intent i = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(App.LEADERBOARD, i.getStringExtra("leaderboard_id"));
		// The tap signs in, sends the best score so far (150) and opens the board for
		// App.LEADERBOARD.
		assertEquals(150, i.getLongExtra("score", -1));
		// The agreement is stored as 1 under AS_SCORE_USE_SERVICE, so the next run's 200 goes
		// straight to the board.
		assertEquals(1, setting("AS_SCORE_USE_SERVICE"));
		runEnds(200);
		assertEquals(200, board());
	}

	@Test
	public void agreementIsKeptUntilSignOut() {
		// Storing the flag before launch starts the app already agreed, so the first score is sent
		// without a tap.
		RuntimeEnvironment.getApplication().getSharedPreferences("ASSettings", 0).edit()
				.putInt("AS_SCORE_USE_SERVICE", 1).commit();
		launch();
		runEnds(70);
		assertEquals(70, board());
		// signed out on stop: the next score waits for a new sign-in
		host.controller.pause().stop().restart().start().resume();
		runEnds(80);
		assertEquals(80, board());
		// signed out in the games screen: nothing is sent any more
		shadowOf(host.activity).callOnActivityResult(5001, 10001, null);
		// The sign-out is stored: the agreement flag now reads 0.
		assertEquals(0, setting("AS_SCORE_USE_SERVICE"));
		runEnds(90);
		assertEquals(80, board());
	}
}
