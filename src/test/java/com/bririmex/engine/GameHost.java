package com.bririmex.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Plays the renderer host's part under Robolectric, where the GL view gets no surface: surface
 * callbacks and frames are queued on the view's own GL thread, the clock moves 16 ms a frame and
 * the main looper is idled so UI posts run. Touches go through the view's handler, keys through
 * the activity, as a device delivers them.
 */
public class GameHost {
	public static final int WIDTH = 1280;
	public static final int HEIGHT = 720;

	public final ActivityController<? extends Activity> controller;
	public final Activity activity;
	public final Core core;

	GameHost(ActivityController<? extends Activity> controller) {
		this.controller = controller;
		activity = controller.get();
		core = Core.core;
	}

	/**
	 * grants the manifest's permissions as an install does, describes the packaged tone to the media
	 * player as an hour long, so that no end of the looping music falls due within a session (a
	 * looping player on a device never reports one either), launches the activity and brings its
	 * surface up; a null core (EU notice) skips the GL part
	 */
	public static GameHost launch(Class<? extends Activity> activity) {
		Application app = RuntimeEnvironment.getApplication();
		try {
			shadowOf(app).grantPermissions(app.getPackageManager()
					.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new AssertionError(e);
		}
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
				+ R.raw.background), new ShadowMediaPlayer.MediaInfo(3600000, 0));
		GameHost host = new GameHost(Robolectric.buildActivity(activity).setup());
		if (host.core != null && host.core.context() == host.activity) {
			host.gl(new Runnable() {
				public void run() {
					host.core.onSurfaceCreated(null, null);
					host.core.onSurfaceChanged(null, WIDTH, HEIGHT);
				}
			});
			host.frames(2);
		}
		return host;
	}

	/** r with one more raw resource, name, holding content */
	public static Resources withRaw(final Resources r, final String name, final byte[] content) {
		return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
			public int getIdentifier(String n, String t, String p) {
				return n.equals(name) ? 1 : r.getIdentifier(n, t, p);
			}

			public InputStream openRawResource(int id) {
				return id == 1 ? new ByteArrayInputStream(content) : r.openRawResource(id);
			}
		};
	}

	/** runs r on the view's GL thread and waits for it */
	public void gl(final Runnable r) {
		final CountDownLatch done = new CountDownLatch(1);
		final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		core.m_view.queueEvent(new Runnable() {
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					error.set(t);
				}
				done.countDown();
			}
		});
		try {
			if (!done.await(10, TimeUnit.SECONDS)) {
				throw new AssertionError("GL thread did not run the event");
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		idle();
		if (error.get() != null) {
			throw new AssertionError(error.get());
		}
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			gl(new Runnable() {
				public void run() {
					core.onDrawFrame(null);
				}
			});
		}
	}

	public void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		core.m_view.onTouchEvent(e);
		e.recycle();
		frames(1);
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public void swipe(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		touch(MotionEvent.ACTION_MOVE, x2, y2);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	public void key(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frames(1);
	}

	/** centre of a rectangle */
	public void tap(Rect2 r) {
		tap(r.X + r.Width / 2, r.Y + r.Height / 2);
	}
}
