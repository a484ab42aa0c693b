/*
 * Robolectric tests for the accelerometer listener and GameSurfaceView: render mode, thread-finish
 * notices, keys, single and multi touch, key-code mapping and stopping the update thread. Game
 * appends a code for each callback to got, followed by a thread mark. Since that mark comes from
 * comparing with the thread that ran setup, one string checks both the order and the thread of the
 * calls. Sensor events go through Robolectric's SensorManager shadow, and an empty host.gl task
 * follows each one before the asserts.
 */
package com.bririmex.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** the accelerometer, and render timing, keys and touches */
@RunWith(RobolectricTestRunner.class)
public class KitViewTest {
	/** a small game: records its callbacks; "!" marks one off the GL thread */
	public static class Game extends GameApp {
		/**
		 * Callbacks in call order; tests compare the whole string.
		 */
		public String got = "";
		/**
		 * The latest sensor values, replaced on each call.
		 */
		public float[] v;
		/**
		 * The thread that ran setup; at() compares each callback's thread with it.
		 */
		Thread gl;

		public GameApp register() { return this; }
		public void configure() { Core.core.setScreenOrientation(1); }
		public void setup() { gl = Thread.currentThread(); }
		public void resume() {}
		public void stop() {}
		public void sizeChanged(int w, int h) {}
		String at() { return Thread.currentThread() == gl ? " " : "! "; }
		public void input() {
			got += "i";
			// An i, then each pointer's x followed by a comma, then the mark: one finger at x 30
			// gives "i30, ".
			for (int i = 0; i < Core.core.inputPositions(); i++) got += Core.core.inputPositionX(i) + ",";
			got += at();
		}
		public void keyInput(int k, int a) { got += "k" + k + a + at(); }
		public void threadFinish(int id, boolean ok) { got += "t" + id + ok + at(); }
		public void sensorChanged(float x, float y, float z) { v = new float[] { x, y, z }; got += at(); }
		/**
		 * Draws the shared button list, which KitImageTest's pixel checks depend on.
		 */
		public void draw2D() { Button2.buttons.draw(); }
	}

	void send(GameHost host, Sensor s, float... xyz) {
		SensorManager sm = (SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, xyz).build());
		// Waiting on an empty GL task lets the sensor callback queued to the GL thread run before
		// the caller asserts.
		host.gl(() -> {});
	}

	AccelerometerListener acc(GameHost host, Sensor s) {
		// The sensor is registered with the shadow manager before start(), so an accelerometer is
		// found.
		shadowOf((SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE)).addSensor(s);
		AccelerometerListener acc = new AccelerometerListener();
		acc.init(host.core);
		acc.start();
		return acc;
	}

	@Test
	public void accelerometerFiltersOnGlThread() {
		GameHost host = GameHost.launch(Game.class);
		Game g = (Game) host.core.m_app;
		Sensor s = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		acc(host, s);
		send(host, s, 10, 0, 5);
		assertArrayEquals(new float[] { 10, 0, 5 }, g.v, 1e-4f);
		send(host, s, 0, 10, 5);
		// The second reading is filtered: 8 = 10 + 0.2·(0 − 10) and 2 = 0 + 0.2·(10 − 0), so 80%
		// of the old value is kept; the first reading was taken as it came.
		assertArrayEquals(new float[] { 8, 2, 5 }, g.v, 1e-4f);
		// Two sensor callbacks, both marked as on the GL thread.
		assertEquals("  ", g.got);
	}

	/** other sensors are ignored, a stopped listener gets nothing, a restart seeds anew */
	@Test
	public void accelerometerStopRestartAndOtherSensors() {
		GameHost host = GameHost.launch(Game.class);
		Game g = (Game) host.core.m_app;
		Sensor s = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		AccelerometerListener acc = acc(host, s);
		send(host, s, 10, 10, 10);
		// A gyroscope event leaves v unchanged.
		send(host, ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE), 0, 0, 0);
		assertEquals(10, g.v[0], 1e-4f);
		acc.stop();
		send(host, s, 0, 0, 0);
		assertEquals(10, g.v[0], 1e-4f);
		acc.start();
		// After a restart the first reading is used as it comes, not blended with the old 10s.
		send(host, s, 1, 2, 3);
		assertArrayEquals(new float[] { 1, 2, 3 }, g.v, 1e-4f);
	}

	@Test
	public void viewRenderModeThreadFinishKeysAndTouches() {
		GameHost host = GameHost.launch(Game.class);
		Game g = (Game) host.core.m_app;
		GameSurfaceView v = host.core.m_view;
		v.useRenderLoop(false);
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, v.getRenderMode());
		v.useRenderLoop(true);
		assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, v.getRenderMode());
		v.notifyThreadFinish(7);
		host.key(KeyEvent.KEYCODE_W);
		host.tap(30, 40);
		// The thread finish comes first, then two key entries for W, then the tap: a down with x
		// 30 and an up with no positions, all on the GL thread.
		assertEquals("t7true k41 k40 i30, i ", g.got);
	}

	MotionEvent ev(int action, float... xy) {
		// Two floats per pointer; pointer ids equal their indices, so the second finger is id 1.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = i;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** second finger down and up by action index, a move carries every pointer; unmapped keys pass */
	@Test
	public void multiTouchAndKeyMapping() {
		GameHost host = GameHost.launch(Game.class);
		Game g = (Game) host.core.m_app;
		GameSurfaceView v = host.core.m_view;
		v.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 10, 10));
		// Action index 1 shifted left by 8 fills the action's pointer-index field.
		v.onTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 10, 10, 50, 50));
		v.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 20, 10, 60, 50));
		// POINTER_UP with no index bits lifts pointer 0, leaving only the finger at 60.
		v.onTouchEvent(ev(MotionEvent.ACTION_POINTER_UP, 20, 10, 60, 50));
		// Z has no mapping, so onKeyDown returns false and the game gets no key entry.
		assertFalse(v.onKeyDown(KeyEvent.KEYCODE_Z, new KeyEvent(0, KeyEvent.KEYCODE_Z)));
		host.frames(1);
		// Four events give five input calls: the move reports each pointer's change separately, as
		// 20,50 and then 20,60.
		assertEquals("i10, i10,50, i20,50, i20,60, i60, ", g.got);
		int[] keys = { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER,
				KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_DPAD_RIGHT };
		String m = "";
		// The mapped codes are joined in list order; ENTER and DPAD_CENTER both map to 2.
		for (int k : keys) m += v.intKeyCode(k);
		assertEquals("1223456", m);
	}

	/** one update thread at a time; stopping ends it within one sleep chunk of a long interval */
	@Test
	public void updateThreadStopsWithinOneChunk() {
		GameSurfaceView v = GameHost.launch(Game.class).core.m_view;
		// A long interval, so the stop below is only quick if the sleep is split into chunks.
		v.setInterval(6000);
		v.startUpdateThread();
		GameSurfaceView.UpdateThread t = v.m_updateThread;
		// A second start while a thread runs keeps the same thread.
		v.startUpdateThread();
		assertSame(t, v.m_updateThread);
		long start = System.nanoTime();
		while (t.getState() != Thread.State.TIMED_WAITING && System.nanoTime() - start < 2000000000L) Thread.yield();
		assertEquals(Thread.State.TIMED_WAITING, t.getState());
		start = System.nanoTime();
		v.stopUpdateThread();
		assertFalse(t.isAlive());
		assertNull(v.m_updateThread);
		// The stop must return within 3 s, well inside the interval.
		assertTrue(System.nanoTime() - start < 3000000000L);
	}
}
