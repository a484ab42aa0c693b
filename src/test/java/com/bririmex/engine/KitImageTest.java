/*
 * Robolectric tests, run with native graphics, for Button2 lists, Texture loading, TextureRegion
 * coordinates and the promo banner. Results are checked through GpuShadow's texture map and frame
 * pixels. Each test launches a game through GameHost, runs GL-side work with host.gl and draws
 * with host.frames. Opaque black 0xFF000000 at a pixel means nothing was drawn there. Banner state
 * is written as a PNG plus preferences before the launch that is expected to show it.
 */
package com.bririmex.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** image buttons, textures and the promo banner */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KitImageTest {
	/** a game whose resources say IS_DEBUG (the packaged value is false) */
	public static class DebugGame extends KitViewTest.Game {
		/**
		 * Built on the first call and then reused, so every caller gets the same overriding
		 * Resources.
		 */
		Resources r;

		@Override
		public Resources getResources() {
			Resources b = super.getResources();
			// Shares the base assets, metrics and configuration; IS_DEBUG reads true and any other
			// id falls back to the normal value.
			if (r == null) r = new Resources(b.getAssets(), b.getDisplayMetrics(), b.getConfiguration()) {
				@Override
				public boolean getBoolean(int id) { return id == R.bool.IS_DEBUG || super.getBoolean(id); }
			};
			return r;
		}
	}

	/** a game with an ad unit id, so the ad banner shows */
	public static class AdGame extends KitViewTest.Game {
		public void configure() { Core.core.setAdId("ca-app-pub-0000/1", ""); }
	}

	/**
	 * Assigned by each test; tests that launch twice overwrite it.
	 */
	GameHost host;

	@Before
	@After
	public void reset() {
		// Button2.buttons is static, so clearing it before and after each test stops buttons from
		// one test being hit or drawn in another.
		Button2.buttons.clear();
	}

	/**
	 * Overwrites f with a solid w by h PNG of one ARGB colour and returns f, so the result can go
	 * straight into a Uri or path.
	 */
	File png(File f, int w, int h, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
		return f;
	}

	Bitmap gpu(Texture t) {
		// Fails the test unless the texture has loaded, so the lookup below is only made for an
		// uploaded name.
		assertTrue(t.loaded());
		// m_textures[0] is the GL name that GpuShadow stored the upload under.
		return GpuShadow.textures.get(t.m_textures[0]);
	}

	/** buttons of the atlas' solid cube, 100 px square, 200 px apart from 100,100 */
	void cube(Button2... b) {
		host = GameHost.launch(KitViewTest.Game.class);
		// The image layer is loaded on the GL thread before the buttons are made, so "cube" can be
		// found.
		host.gl(() -> host.core.loadImageLayer("images"));
		for (int i = 0; i < b.length; i++) {
			b[i] = new Button2("cube");
			b[i].set(100 + 200 * i, 100, 100, 100);
			b[i].setVisible(true);
		}
		// One frame is drawn so the buttons are on screen before the caller reads pixels.
		host.frames(1);
	}

	@Test
	public void buttonPlacedHitAndDrawnPressed() {
		cube(new Button2[1]);
		// 150,150 is the centre of the first button, which spans 100..200; 90,150 lies just left
		// of it, on the background.
		int up = GpuShadow.pixel(150, 150);
		assertEquals(0xFF000000, GpuShadow.pixel(90, 150));
		assertNotEquals(0xFF000000, up);
		host.touch(MotionEvent.ACTION_DOWN, 150, 150);
		assertEquals(1, Button2.buttons.active());
		// Pressed drawing scales the red channel to about 150/255 of the released value, within 2
		// for rounding; released red 200 gives about 117.6.
		assertEquals(android.graphics.Color.red(up) * 150 / 255.0, android.graphics.Color.red(GpuShadow.pixel(150, 150)), 2);
		host.touch(MotionEvent.ACTION_UP, 150, 150);
		// -1 means no button is active.
		assertEquals(-1, Button2.buttons.active());
		assertEquals(up, GpuShadow.pixel(150, 150));
	}

	/** each button listed once; disabled: drawn, never active; not batch-painted: not drawn by the list; hide, show, reset, shrink */
	@Test
	public void buttonListRules() {
		Button2[] b = new Button2[3];
		cube(b);
		// Adding a button that is already listed returns its index 1 and adds nothing; adding by
		// name appends a new button at index 3, giving four.
		assertEquals(1, Button2.buttons.add(b[1]));
		assertEquals(3, Button2.buttons.add("cube"));
		assertEquals(4, Button2.buttons.count());
		int up = GpuShadow.pixel(150, 150);
		// Disabled b[0] still draws, so 150,150 keeps its colour. b[2] is not batch-painted, so
		// 550,150, inside 500..600, stays black.
		b[0].setEnable(false);
		b[2].setEnableBatchPaint(false);
		host.touch(MotionEvent.ACTION_DOWN, 150, 150);
		assertEquals(-1, Button2.buttons.active());
		assertEquals(up, GpuShadow.pixel(150, 150));
		assertEquals(0xFF000000, GpuShadow.pixel(550, 150));
		// The finger stays down and slides onto b[1], which spans 300..400.
		host.touch(MotionEvent.ACTION_MOVE, 350, 150);
		assertEquals(2, Button2.buttons.active());
		Button2.buttons.resetActiveButtons();
		assertEquals(-1, Button2.buttons.active());
		// hideAll clears the active state at once, but the pixel check has to wait for a new
		// frame.
		Button2.buttons.hideAll();
		host.frames(1);
		assertEquals(-1, Button2.buttons.active());
		assertEquals(0xFF000000, GpuShadow.pixel(150, 150));
		Button2.buttons.showAll();
		// shrink(10) takes 10 px off each side: width 100 becomes 80 and b[0] spans 110..190, so
		// 105 is now background.
		Button2.buttons.shrink(10);
		assertEquals(80, b[1].rect().Width);
		host.frames(1);
		assertEquals(2, Button2.buttons.active());
		assertEquals(0xFF000000, GpuShadow.pixel(105, 150));
		assertEquals(up, GpuShadow.pixel(150, 150));
	}

	@Test
	public void texturesFromRawTextAndUriUploadOnFrame() throws Exception {
		host = GameHost.launch(KitViewTest.Game.class);
		// A 2x2 solid blue PNG in the cache directory, passed as a file Uri string.
		String uri = Uri.fromFile(png(new File(host.activity.getCacheDir(), "u.png"), 2, 2, 0xFF0000FF)).toString();
		Texture[] t = new Texture[3];
		// Textures are created on the GL thread but are uploaded only by the next frame, so none
		// has loaded before it.
		host.gl(() -> {
			t[0] = new Texture("images");
			t[1] = new Texture(64, 64);
			t[1].setText("W");
			t[2] = new Texture(8, 8);
			t[2].setUrl(uri);
		});
		assertFalse(t[0].loaded() || t[1].loaded() || t[2].loaded());
		host.frames(1);
		// The packaged atlas is 2048 wide. The 8x8 texture reads blue at 7,7, so the 2x2 picture
		// fills the whole texture size.
		assertEquals(2048, gpu(t[0]).getWidth());
		assertEquals(0xFF0000FF, gpu(t[2]).getPixel(7, 7));
		// white text centred in the height
		int top = 64, bottom = 0;
		// -1 is opaque white. Requiring the glyph rows to lie within 21..43 of 64 keeps them
		// around the middle row 32.
		for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) if (gpu(t[1]).getPixel(x, y) == -1) {
			top = Math.min(top, y);
			bottom = y;
		}
		assertTrue(top > 20 && bottom < 44);
		// new text replaces the uploaded texture
		int old = t[1].m_textures[0];
		host.gl(() -> t[1].setText("X"));
		host.frames(1);
		assertFalse(GpuShadow.textures.containsKey(old));
		assertNotNull(gpu(t[1]));
	}

	/** a region's coordinates are fractions of the size it is given */
	@Test
	public void regionCoordsAreFractionsOfTheGivenSize() {
		TextureRegion r = new TextureRegion();
		// Every value is divided by 256: 64, 128, 32 and 256 give 0.25, 0.5, 0.125 and 1.
		r.setImageCoords(256, 64, 128, 32, 256);
		assertArrayEquals(new float[] { 0.25f, 0.5f, 0.125f, 1 }, new float[] { r.X, r.Y, r.W, r.H }, 0);
	}

	@Test
	public void externalImageOverridesOnlyInDebug() throws Exception {
		// The same steps run for the plain game and the debug game. The 4x4 images.png in external
		// files replaces the 2048-wide packaged atlas only when IS_DEBUG reads true.
		for (Class<? extends KitViewTest.Game> c : java.util.List.of(KitViewTest.Game.class, DebugGame.class)) {
			host = GameHost.launch(c);
			png(new File(host.activity.getExternalFilesDir(null), "images.png"), 4, 4, 0xFF00FF00);
			Texture[] t = new Texture[1];
			host.gl(() -> t[0] = new Texture("images"));
			host.frames(1);
			assertEquals(c == DebugGame.class ? 4 : 2048, gpu(t[0]).getWidth());
		}
	}

	@Test
	public void texturesThatCannotLoadStayUnloaded() {
		host = GameHost.launch(KitViewTest.Game.class);
		Texture[] t = new Texture[3];
		host.gl(() -> {
			// An asset name with no file, a file Uri that does not exist and empty text each fail
			// to load, and the frame must not throw.
			t[0] = new Texture("missing");
			t[1] = new Texture(8, 8);
			t[1].setUrl("file:///missing.png");
			t[2] = new Texture(8, 8);
			t[2].setText("");
		});
		host.frames(1);
		assertFalse(t[0].loaded() || t[1].loaded() || t[2].loaded());
	}

	/** a stored promo banner of the app id (null: none) */
	void banner(String app) throws Exception {
		File dir = RuntimeEnvironment.getApplication().getDir("imageDir", 0);
		png(new File(dir, "banner.png"), 64, 8, 0xFFFF0000);
		SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("ASSettings", 0).edit();
		// banner_name holds the directory path, not the file's.
		e.putString("banner_name", dir.getAbsolutePath()).putInt("banner_days", 400);
		e.putInt("banner_time", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
		if (app != null) e.putString("banner_id", app);
		// commit writes synchronously, so the values are stored before the following
		// GameHost.launch.
		e.commit();
	}

	@Test
	public void storedBannerDrawnAtBottomAndOpensStore() throws Exception {
		banner("com.other.game");
		host = GameHost.launch(KitViewTest.Game.class);
		// The banner covers 640,700 but not 470,700 beside it or 640,660 above it, so the tap at
		// 660 must open nothing.
		assertEquals(0xFFFF0000, GpuShadow.pixel(640, 700));
		assertEquals(0xFF000000, GpuShadow.pixel(470, 700));
		assertEquals(0xFF000000, GpuShadow.pixel(640, 660));
		host.tap(640, 660);
		assertNull(shadowOf(host.activity).getNextStartedActivity());
		host.tap(640, 700);
		Intent i = shadowOf(host.activity).getNextStartedActivity();
		// The store link carries the stored app id and a referrer; the failure message shows the
		// actual data string.
		assertTrue(i.getDataString(), i.getDataString().startsWith("market://details?id=com.other.game&referrer="));
	}

	/** a promo reply with spaces round its day count is read, not a crash */
	@Test
	public void promoReplyWithSpacedDayCount() throws Exception {
		host = GameHost.launch(KitViewTest.Game.class);
		// The banner's image request is executed directly with a reply string. A null bitmap
		// within 10 seconds shows the reply was read without throwing.
		AsyncTask<String, Void, Bitmap> loader = host.core.m_banner.m_imgReq;
		assertNull(loader.execute("APP:: 5 ").get(10, TimeUnit.SECONDS));
	}

	/** no banner where the ad banner shows; a banner without its app id opens nothing */
	@Test
	public void bannerHiddenByAdAndNeedsItsApp() throws Exception {
		banner("com.other.game");
		host = GameHost.launch(AdGame.class);
		// With the ad game, the stored banner is neither drawn nor opens anything when tapped.
		assertEquals(0xFF000000, GpuShadow.pixel(640, 700));
		host.tap(640, 700);
		assertNull(shadowOf(host.activity).getNextStartedActivity());
		// After banner_id is removed and the plain game is relaunched, the banner draws again but
		// a tap starts no activity.
		RuntimeEnvironment.getApplication().getSharedPreferences("ASSettings", 0).edit().remove("banner_id").commit();
		host = GameHost.launch(KitViewTest.Game.class);
		assertEquals(0xFFFF0000, GpuShadow.pixel(640, 700));
		host.tap(640, 700);
		assertNull(shadowOf(host.activity).getNextStartedActivity());
	}
}
