/*
 * Checks SoundManager's effects pool and SoundPlayer's music through Robolectric's shadows. The
 * pool is read by reflection, so the playbacks of the background resource can be listed. The
 * controller's pause and resume stand for the app going to the background and back.
 */
package com.bririmex.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class EngineSoundTest {
	GameHost host = GameHost.launch(KitViewTest.Game.class);

	@Test
	public void soundEffects() throws Exception {
		SoundManager sounds = host.core.m_soundManager;
		// m_soundPool is private, so it is read by reflection to reach its shadow.
		Field f = SoundManager.class.getDeclaredField("m_soundPool");
		f.setAccessible(true);
		ShadowSoundPool pool = shadowOf((SoundPool) f.get(sounds));
		int fx = sounds.loadSound("background");
		sounds.playSound(fx);
		sounds.playLoopedSound(fx);
		assertFalse(pool.wasResourcePlayed(R.raw.background));
		pool.notifyResourceLoaded(R.raw.background, true);
		assertTrue(pool.wasResourcePlayed(R.raw.background));
		sounds.playLoopedSound(fx);
		// 50 becomes a playback volume of 0.5; a loop of 0 means one shot and -1 means endless.
		sounds.setVolume(50);
		sounds.playSound(fx);
		sounds.stopSound(fx);
		// -20 is clamped to 0, which the later loops show as 0.0.
		sounds.setVolume(fx, -20);
		sounds.playLoopedSound(fx);
		host.controller.pause();
		host.controller.resume();
		sounds.playLoopedSound(fx);
		String played = "";
		for (ShadowSoundPool.Playback p : pool.getResourcePlaybacks(R.raw.background)) {
			played += p.loop + "@" + p.leftVolume + " ";
		}
		// the loop asked for before the load; a shot at half volume; after stop a new loop, volume
		// clamped to 0; after the pause stopped it, a loop again
		assertEquals("-1@1.0 0@0.5 -1@0.0 -1@0.0 ", played);
	}

	@Test
	public void music() {
		SoundPlayer music = new SoundPlayer("background");
		music.setVolume(40);
		music.start();
		// m_player plays while m_playerN waits unplayed; both carry the volume, 40 giving 0.4.
		MediaPlayer first = music.m_player, second = music.m_playerN;
		assertTrue(first.isPlaying() && !second.isPlaying());
		assertEquals(0.4f, shadowOf(second).getLeftVolume(), 1e-6);
		music.setVolume(80);
		assertEquals(0.8f, shadowOf(first).getRightVolume(), 1e-6);
		host.controller.pause();
		// Pausing releases both players, leaving each in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
		host.controller.resume();
		music.start();
		// start after resume makes a new player, so m_player is read again.
		first = music.m_player;
		music.stop();
		assertFalse(first.isPlaying());
		// stop pauses the player and clears m_player.
		assertNull(music.m_player);
	}
}
