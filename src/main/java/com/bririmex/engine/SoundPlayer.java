/*
 * Loops one raw audio resource, named by m_file, with two MediaPlayer instances built from the
 * same resource. start creates both, and each completion listener starts the other player and
 * rewinds its own. stop releases both players. The constructor adds the player to Core's m_sounds.
 * Volume is a 0–100 percentage applied to whichever players exist.
 */
package com.bririmex.engine;

import android.media.AudioManager;
import android.media.MediaPlayer;

public class SoundPlayer {
	
	MediaPlayer m_player = null;
	/**
	 * Second player that takes turns with m_player.
	 */
	MediaPlayer m_playerN = null;
	String m_file = "";
	
	/**
	 * Percent, where 100 is full volume.
	 */
	int m_volume = 100; //default

	final static String TAG = "Sound";
	
	public SoundPlayer(String file){
		m_file = file;
		Core.core.m_sounds.push_back(this);
	}

	/**
	 * Nulling both fields also makes the completion listeners do nothing after stop.
	 */
	public void stop(){
		
		if(m_player != null){
			if(m_player.isPlaying()){
				m_player.stop();
			}
			m_player.release();
			m_player = null;
		}
		if(m_playerN != null){
			if(m_playerN.isPlaying()){
				m_playerN.stop();
			}
			m_playerN.release();
			m_playerN = null;
		}
	}

	/**
	 * Resolves m_file to a raw resource id in the app package. If it is not found, nothing is
	 * created and no sound plays.
	 */
	public void start(){
		int resId = -1;
		try {
			Core.log(TAG, "Load sound '" + m_file + "'");
			
			try {
                resId = Core.core.m_context.getResources().getIdentifier(m_file, "raw", Core.core.m_context.getPackageName());
			}
			catch (Exception ex){
				resId = -1;
			}
			
			// getIdentifier returns 0 when the resource does not exist
			if(resId <= 0){
				Core.logE(TAG, " Sound '" + m_file + "'  not found");
				return;
			}
			
			m_player = MediaPlayer.create(Core.core.m_context, resId);
			m_player.setLooping(true);
			m_player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            
			m_playerN = MediaPlayer.create(Core.core.m_context, resId);
			m_playerN.setLooping(true);
			m_playerN.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			// Applies the stored volume, so a level set before start takes effect once the players
			// exist.
			setVolume(m_volume);

            m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    //Called when the end of a media source has been reached during playback.
                    if(m_playerN != null && m_player != null){
						m_playerN.start();
						m_player.seekTo(0);
						Core.logE(TAG, "change 1");
					}
                }
            });

            m_playerN.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    //Called when the end of a media source has been reached during playback.
                    if(m_playerN != null && m_player != null){
						m_player.start();
						m_playerN.seekTo(0);

						Core.logE(TAG, "change 2");
                    }
                }
            });

			// Only the first player starts; the second one starts from m_player's completion
			// listener.
			m_player.start();
		} 
		catch (Exception e) { 
			Core.logE(TAG, " Sound '" + m_file + "'  could not be started");
		}
	}
	
	public void setVolume(int volume) {
		m_volume = volume;
		
		if(m_player != null){
			try {
				// Example: 50 gives 0.5f on both channels. A player in a state that rejects the
				// call is skipped.
				m_player.setVolume(volume / 100.0f, volume / 100.0f);
			}
			catch (IllegalStateException ex){}
		}

		if(m_playerN != null){
			try {
				m_playerN.setVolume(volume / 100.0f, volume / 100.0f);
			}
			catch (IllegalStateException ex){}
		}
	}
}
