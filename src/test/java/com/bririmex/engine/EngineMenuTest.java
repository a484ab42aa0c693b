/*
 * Loads a menu from a config served as raw resource "menu" and checks it through taps and natively
 * rendered pixels. Game logs the callbacks the menu fires. start launches the game, loads the
 * named menu on the GL thread and draws two frames. pixel samples one point of an item to tell
 * which image or state was drawn. Taps aim at grid cells that core.gridRect turns into screen
 * rectangles. tearDown clears the test purchase, so the paid state cannot carry into another test.
 */
package com.bririmex.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.view.MotionEvent;

import com.bririmex.engine.billing.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineMenuTest {
	static final String SKU = "com.bririmex.cubes.pro";
	/**
	 * Items are placed in grid units. The main page has five items on row 0 and items at rows 4
	 * and 8; opts has one LIST whose three items share its rectangle.
	 */
	static final String MENU = "{Layer:images,Orientation:HORIZONTAL,Pages:[{Name:main,Items:[\n"
			+ "{Type:IMAGE,Image:about,X:0,Y:0,Width:4,Height:3},\n"
			+ "{Type:BUTTON,Image:button_play,X:4,Y:0,Width:6,Height:3,Action:7,ActionString:go},\n"
			+ "{Type:LEADERBOARD,Image:button_statistics,X:10,Y:0,Width:6,Height:3},\n"
			+ "{Type:SHARE,Image:button_share,X:16,Y:0,Width:6,Height:3},\n"
			+ "{Type:UNLOCK,Image:button_yes,X:22,Y:0,Width:6,Height:3},\n"
			+ "{Type:SET_PAGE,Image:button_settings,X:0,Y:4,Width:6,Height:3,ActionString:OPTS},\n"
			+ "{Type:EXIT,Image:button_exit,X:0,Y:8,Width:6,Height:3}]},\n"
			+ "{Name:opts,Items:[{Type:LIST,X:3,Y:10,Width:24,Height:4,Items:[\n"
			+ "{Type:SOUND,Mode:FILL,Images:[button_sound_on,button_sound_off]},\n"
			+ "{Type:VIBRATION,Mode:FILL,Images:[button_vibration_on,button_vibration_off]},\n"
			+ "{Type:SET_PAGE,Mode:FILL,Image:button_back,ActionString:main}]}]}]}";

	public static class Game extends KitViewTest.Game {
		StringBuilder log = new StringBuilder();
		public void buttonAction(int id, String tag) { log.append("button " + id + tag + ";"); }
		public void showScore() { log.append("score;"); }
		public void pageChanged() { log.append("page;"); }

		/** the menu file "menu" as a raw resource */
		@Override
		public Resources getResources() {
			return GameHost.withRaw(super.getResources(), "menu", MENU.getBytes());
		}
	}

	GameHost host;
	Game game;

	void start() {
		start("menu");
	}

	void start(String menu) {
		host = GameHost.launch(Game.class);
		game = (Game) host.core.m_app;
		host.gl(() -> host.core.loadMenu(menu));
		host.frames(2);
	}

	@After
	public void tearDown() {
		IabHelper.testPurchase(SKU, null);
	}

	int pixel(Rect2 r) {
		// The point is centred horizontally and one eighth of the way down the item.
		return GpuShadow.pixel(r.X + r.Width / 2, r.Y + r.Height / 8);
	}

	@Test
	public void menuFromConfigFile() {
		start();
		Core core = host.core;
		// Cell (1,1) is inside the about IMAGE, which fires nothing. (5,1) hits play and logs
		// "button 7go", and (11,1) hits the leaderboard item, which calls showScore.
		host.tap(core.gridRect(1, 1, 1, 1));
		host.tap(core.gridRect(5, 1, 1, 1));
		host.tap(core.gridRect(11, 1, 1, 1));
		assertEquals("button 7go;score;", game.log.toString());
		host.tap(core.gridRect(17, 1, 1, 1));
		Intent share = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// With a test purchase recorded for the SKU, tapping the UNLOCK item leaves the core paid.
		IabHelper.testPurchase(SKU, SKU + "$1989F5569$");
		host.tap(core.gridRect(23, 1, 1, 1));
		assertTrue(core.isPayed());

		host.tap(core.gridRect(1, 5, 1, 1));
		assertEquals("button 7go;score;page;", game.log.toString());
		// the list's three items split its rectangle
		Rect2 sound = core.gridRect(3, 10, 8, 4), vibration = core.gridRect(11, 10, 8, 4);
		int sound0 = pixel(sound), vibration0 = pixel(vibration);
		host.tap(sound);
		host.tap(vibration);
		assertNotEquals(sound0, pixel(sound));
		assertNotEquals(vibration0, pixel(vibration));
		// A second tap on sound brings back its first image.
		host.tap(sound);
		assertEquals(sound0, pixel(sound));
		host.tap(core.gridRect(19, 10, 8, 4));
		assertEquals("button 7go;score;page;page;", game.log.toString());
		// Cell (1,9) lies in the EXIT item (rows 8 to 10), which finishes the activity.
		host.tap(core.gridRect(1, 9, 1, 1));
		assertTrue(host.activity.isFinishing());
	}

	/** the hovered item is drawn dimmed; releasing after moving off it does nothing */
	@Test
	public void hoverAndRelease() {
		start();
		Rect2 play = host.core.gridRect(4, 0, 6, 3);
		int normal = pixel(play);
		host.touch(MotionEvent.ACTION_DOWN, play.X + 10, play.Y + 10);
		// Pressing inside play changes its drawn pixel; moving 10 px left of it restores the
		// normal one.
		assertNotEquals(normal, pixel(play));
		host.touch(MotionEvent.ACTION_MOVE, play.X - 10, play.Y + 10);
		assertEquals(normal, pixel(play));
		host.touch(MotionEvent.ACTION_UP, play.X - 10, play.Y + 10);
		assertEquals("", game.log.toString());
	}

	/** a menu file that is not there leaves the menu empty and the game going */
	@Test
	public void missingMenuFile() {
		start("no_menu");
		// Cell (5,1) would hit play if the menu had loaded.
		host.tap(host.core.gridRect(5, 1, 1, 1));
		assertEquals("", game.log.toString());
	}
}
