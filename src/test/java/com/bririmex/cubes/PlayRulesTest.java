/*
 * Checks the rules of a run through the launched App: which rows collide with the ball, how passed
 * rows score in each round, the speed and row count of each round, where buttons land on the cell
 * grid for several surface sizes, and how touches become button presses and lane swipes. A fresh
 * App is launched before each test. Rows are placed with PlayPagesTest.row, and surface sizes are
 * forced by calling the renderer's size callback on the GL thread.
 */
package com.bririmex.cubes;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bririmex.engine.GameHost;
import com.bririmex.engine.GpuShadow;
import com.bririmex.engine.Rect2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules Cube Race's run rests on: collision, scoring, rounds, grid layout and input. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayRulesTest {
	GameHost host;
	App app;

	@Before
	public void launch() {
		host = GameHost.launch(App.class);
		app = (App) host.core.m_app;
	}

	void play() {
		host.tap(app.m_buttonPositions[app.BUTTON_PLAY]);
		assertEquals(app.PAGE_GAME, app.m_page);
	}

	String rect(int button) {
		Rect2 r = app.m_buttonPositions[button];
		return r.X + "," + r.Y + "," + r.Width + "," + r.Height;
	}

	void surface(int w, int h) {
		// Calls the renderer's size callback on the GL thread, which lays the buttons out again
		// for w by h.
		host.gl(() -> host.core.onSurfaceChanged(null, w, h));
	}

	@Test
	public void collisionOnTheBallsLaneOnly() {
		play();
		// the ball is on lane 1 at 0.2; a fast frame carries rows 0.16 along the track
		host.gl(() -> app.m_speed = 100);
		// Rows 0 and 1 both have their gap on lane 1, the ball's lane, so their cubes pass beside
		// the ball.
		PlayPagesTest.row(host, 0, 0.25f, 1);
		PlayPagesTest.row(host, 1, 0.3f, 1);
		host.frames(1);
		assertEquals("cubes beside the ball pass", app.PAGE_GAME, app.m_page);
		PlayPagesTest.row(host, 2, 0.3f, 0);
		host.frames(1);
		assertEquals("a cube jumping over the ball in one frame hits", app.PAGE_GAME_OVER, app.m_page);

		// Starts a new run on the GL thread.
		host.gl(() -> app.startGame(false));
		// A 100 px upward swipe moves the ball to lane 0.
		host.swipe(300, 400, 300, 300);
		host.frames(8);
		assertEquals(0, app.m_ballLine);
		// Row 0 is level with the ball, and its gap is on lane 0, so there is no hit.
		PlayPagesTest.row(host, 0, 0.2f, 0);
		host.frames(1);
		assertEquals(app.PAGE_GAME, app.m_page);
		// Swiping down moves the ball into row 0's cube on lane 1.
		host.swipe(300, 300, 300, 400);
		host.frames(6);
		assertEquals("moving into a cube beside the ball hits", app.PAGE_GAME_OVER, app.m_page);
	}

	@Test
	public void eachPassedRowScoresOnceAndAgainNextRound() {
		play();
		// With the ball at 0.2, rows at 0.1 and 0.12 are behind it and score, while the row at 0.2
		// is level with it and does not score yet.
		PlayPagesTest.row(host, 0, 0.1f, 1);
		PlayPagesTest.row(host, 1, 0.12f, 1);
		PlayPagesTest.row(host, 2, 0.2f, 1);
		host.frames(1);
		assertEquals("two rows behind the ball, one beside it", 2, app.m_score);
		// Later frames do not score the same rows again.
		host.frames(2);
		assertEquals(2, app.m_score);
		// Sending the last row to -0.3 ends round 1, after which rows score anew.
		PlayPagesTest.row(host, app.m_rowCount - 1, -0.3f, 1);
		host.frames(1);
		assertEquals(2, app.m_round);
		PlayPagesTest.row(host, 0, 0.1f, 1);
		host.frames(1);
		assertEquals(3, app.m_score);
	}

	@Test
	public void roundsSpeedUpAndANewRunStartsSlow() {
		play();
		// Per round, speed rises by 0.5, then by 0.25 up to 2.5, then by 0.05; rows grow by 5
		// every two rounds from the fifth round on.
		float[] speeds = { 1, 1.5f, 1.75f, 2, 2.25f, 2.5f, 2.55f, 2.6f };
		int[] rows = { 15, 15, 15, 15, 20, 20, 25, 25 };
		for (int r = 0; r < speeds.length; r++) {
			assertEquals(speeds[r], app.m_speed, 1e-4);
			assertEquals(rows[r], app.m_rowCount);
			PlayPagesTest.row(host, app.m_rowCount - 1, -0.3f, 1);
			host.frames(1);
		}
		// Back pauses and Exit returns to the main page, and the next Play starts again with the
		// first round's values.
		host.key(KeyEvent.KEYCODE_BACK);
		host.tap(app.m_buttonPositions[app.BUTTON_EXIT]);
		play();
		assertEquals(1, app.m_speed, 0);
		assertEquals(15, app.m_rowCount);
	}

	@Test
	public void buttonsSitOnTheSquareGrid() {
		// 1280x720: 36 px cells, 200 px spare width; Exit right aligned, Play centred
		assertEquals("1028,0,216,144", rect(app.BUTTON_EXIT));
		assertEquals("712,360,468,216", rect(app.BUTTON_PLAY));
		// 1366x768: 38.4 px cells, 214 px spare width
		surface(1366, 768);
		// Play spans 13 by 6 cells, which at 38.4 px truncates to 499 by 230.
		assertEquals("759,384,499,230", rect(app.BUTTON_PLAY));
		// 1200x900: 40 px cells, 100 px spare height; Play in the middle, pause at the bottom right
		surface(1200, 900);
		assertEquals("680,450,520,240", rect(app.BUTTON_PLAY));
		assertEquals("920,0,240,160", rect(app.BUTTON_EXIT));
		play();
		// During a run the same slot holds the 6 by 3 cell pause button at the bottom right, at
		// 1200 - 240 and 900 - 120.
		assertEquals("960,780,240,120", rect(app.BUTTON_EXIT));
	}

	@Test
	public void buttonsActOnReleaseAndSwipesNeedATwentiethOfTheHeight() {
		Rect2 s = app.m_buttonPositions[app.BUTTON_SETTINGS];
		// The touch point is a sixth of the way down the Settings button, where pressing visibly
		// darkens the blue channel.
		int x = s.X + s.Width / 2, y = s.Y + s.Height / 6;
		int before = GpuShadow.pixel(x, y);
		host.touch(MotionEvent.ACTION_DOWN, x, y);
		assertEquals(app.BUTTON_SETTINGS, app.m_currentButton);
		assertTrue("highlighted", Color.blue(GpuShadow.pixel(x, y)) < Color.blue(before));
		// Dragging off the button drops the highlight, and releasing there does nothing, because
		// buttons act only on a release over them.
		host.touch(MotionEvent.ACTION_MOVE, 40, 40);
		assertEquals(before, GpuShadow.pixel(x, y));
		host.touch(MotionEvent.ACTION_UP, 40, 40);
		assertEquals("released off the button", app.PAGE_MAIN, app.m_page);
		host.tap(x, y);
		assertEquals(app.PAGE_GAME_SETTINGS, app.m_page);

		host.tap(app.m_buttonPositions[app.BUTTON_BACK]);
		play();
		// a twentieth of 720 is 36 px: a swipe must be longer
		host.swipe(300, 400, 300, 364);
		// A 36 px swipe is ignored and leaves m_nextBallLine at 0.
		assertEquals(0, app.m_nextBallLine, 0);
		host.swipe(300, 400, 300, 363);
		// A 37 px upward swipe changes m_nextBallLine to -1000.
		assertEquals(-1000, app.m_nextBallLine, 0);
		host.swipe(300, 400, 300, 300);
		assertEquals("no lane above lane 0", -1000, app.m_nextBallLine, 0);
		// A 37 px downward swipe sets m_nextBallLine back to 0.
		host.swipe(300, 300, 300, 337);
		assertEquals(0, app.m_nextBallLine, 0);
	}
}
