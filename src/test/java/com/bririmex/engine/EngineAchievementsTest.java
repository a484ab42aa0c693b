/*
 * Exercises the GameServicesManager achievement calls against the games library. show asks the
 * manager for the achievements screen on the GL thread and returns the intent it started; that
 * intent's extras list the unlocked ids and each achievement's step count. The host is launched in
 * a field initializer, so each test gets a fresh one.
 */
package com.bririmex.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineAchievementsTest {
	GameHost host = GameHost.launch(KitViewTest.Game.class);
	GameServicesManager score = host.core.m_score;

	/** the achievements screen the game asks for */
	Intent show() {
		host.gl(() -> score.showAchievements());
		// getNextStartedActivityForResult removes the intent it returns, so each show call sees
		// only its own start.
		Intent screen = shadowOf(host.activity).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", screen.getAction());
		return screen;
	}

	@Test
	public void unlockIncrementAndShow() {
		show();
		host.gl(() -> {
			score.unlockAchievement("eng_unlocked");
			score.incAchievements("eng_steps", 2);
			score.incAchievements("eng_steps", 3);
		});
		Intent screen = show();
		assertTrue(screen.getStringArrayListExtra("unlocked").contains("eng_unlocked"));
		assertEquals(5, screen.getBundleExtra("steps").getInt("eng_steps"));
	}

	/** nothing goes out before the player agreed; calls made while signed out wait for a sign-in */
	@Test
	public void queuedUntilSignedIn() {
		// eng_early is unlocked before the first show and is missing from the final screen, so it
		// is dropped, not queued.
		host.gl(() -> score.unlockAchievement("eng_early"));
		show();
		// A freshly set-up helper leaves the manager signed out, so the next unlock and increment
		// are held back.
		score.mHelper = new GameHelper(host.activity, 0);
		score.mHelper.setup(score);
		host.gl(() -> {
			score.unlockAchievement("eng_queued");
			score.incAchievements("eng_count", 2);
		});
		Intent screen = Games.Achievements.getAchievementsIntent(score.mHelper.getApiClient());
		assertFalse(screen.getStringArrayListExtra("unlocked").contains("eng_queued"));
		// Signing in again sends the held calls: eng_queued is unlocked, and the held 2 plus the
		// later 1 make 3 steps.
		score.reinitHelper();
		host.gl(() -> score.incAchievements("eng_count", 1));
		screen = show();
		assertTrue(screen.getStringArrayListExtra("unlocked").contains("eng_queued"));
		assertFalse(screen.getStringArrayListExtra("unlocked").contains("eng_early"));
		assertEquals(3, screen.getBundleExtra("steps").getInt("eng_count"));
	}
}
