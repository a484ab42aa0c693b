/*
 * Wraps an Android SoundPool so callers refer to sounds by small indexes returned from loadSound
 * instead of pool sample ids. Four parallel lists share one index per sound: pending load id,
 * ready sample id, stream id of the last play, and volume. onLoadComplete moves a sample from
 * pending to ready, and starts a looped play if one was asked for before loading finished.
 */
package com.bririmex.engine;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.ArrayList;

public class SoundManager implements SoundPool.OnLoadCompleteListener
{
    private static final String TAG = "SoundManager";
    private Context m_context;
    private SoundPool m_soundPool;
    /**
     * Holds -1 for each sound until onLoadComplete stores its sample id; its size bounds every
     * valid index.
     */
    private ArrayList<Integer> m_sounds;
    private ArrayList<Integer> m_soundLoading;
    /**
     * Stream id of the last play for each sound: -1 when none, -2 when a looped play waits for
     * loading, positive while a stream is active.
     */
    private ArrayList<Integer> m_playIds;
    private ArrayList<Float> m_volumes;

    public SoundManager(Context context)
    {
        m_context = context;
        // SoundPool.Builder and AudioAttributes exist only from API 21 (Lollipop).
        if (Build.VERSION.SDK_INT >= 21) {
            createNewSoundPool();
        } else {
            createOldSoundPool();
        }
        m_sounds = new ArrayList<Integer>();
        m_playIds = new ArrayList<Integer>();
        m_soundLoading = new ArrayList<Integer>();
        m_volumes = new ArrayList<Float>();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createNewSoundPool()
    {
        AudioAttributes attr = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        m_soundPool = new SoundPool.Builder()
                .setAudioAttributes(attr)
                .setMaxStreams(20)
                .build();

    }


    @SuppressWarnings("deprecation")
    protected void createOldSoundPool()
    {
        m_soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
    }

    public int loadSound(String soundName)
    {
        int result = -1;
        int id = -1;
        try {
            id = m_context.getResources().getIdentifier(soundName, "raw", m_context.getPackageName());
        } catch (Exception e) {
            Core.logE(TAG, "Can not find sound file '"+soundName+"'");
        }
        if (id != -1) {
            try {
                id = m_soundPool.load(m_context, id, 1);
                m_soundPool.setOnLoadCompleteListener(this);
                // All four lists grow together so one index stays aligned across them; the third
                // successful load returns 2.
                m_soundLoading.add(id);
                m_volumes.add(1.0f);
                m_sounds.add(-1);
                m_playIds.add(-1);
                result = m_sounds.size()-1;

            } catch (Exception e) {
                Core.logE(TAG, "Error while loading sound file '" + soundName + "'");
            }
        }
        return result;
    }

    private float volume(int num)
    {
        // Sets 0 as the floor for the stored volume.
        return Core.max(0.f, m_volumes.get(num));
    }

    public void playSound(int num)
    {
        if (m_sounds.size() > num && num >= 0) {
            int sound = m_sounds.get(num);
            // A sound still loading is skipped here without being queued, unlike in
            // playLoopedSound.
            if (sound >= 0) {
                float volume = volume(num);
                // Priority 1, loop 0 (play once), rate 1 (normal speed).
                int playId = m_soundPool.play(sound, volume, volume, 1, 0, 1);
                m_playIds.set(num, playId);
            }
        }
    }

    public void playLoopedSound(int num)
    {
        if (m_sounds.size() > num && num >= 0) {
            int currentId = m_playIds.get(num);
            // Starts a stream only when none is active; -1, -2 and 0 (SoundPool's failed-play
            // result) all pass.
            if (currentId <= 0) {
                int sound = m_sounds.get(num);
                if (sound < 0) {
                    // Marks the request so onLoadComplete starts the loop once the sample is
                    // ready.
                    m_playIds.set(num, -2);
                } else {
                    float volume = volume(num);
                    // Loop -1 repeats until the stream is stopped.
                    int playId = m_soundPool.play(sound, volume, volume, 1, -1, 1);
                    m_playIds.set(num, playId);
                }
            }
        }
    }

    public void stopSound(int num)
    {
        if (m_sounds.size() > num && num >= 0) {
            int playId = m_playIds.get(num);
            if (playId > 0) {
                m_soundPool.stop(playId);
                m_playIds.set(num, -1);
            }
        }
    }

    /**
     * Set sounds volumes
     * @param volume - volume in percents
     */
    public void setVolume(int volume)
    {
        for (int number = 0; number < m_sounds.size(); number++) {
            setVolume(number, volume);
        }
    }

    public void setVolume(int num, int volume)
    {
        if (m_sounds.size() > num && num >= 0) {
            // Converts percent to SoundPool's 0–1 factor, e.g. 50 becomes 0.5; values above 100
            // are not capped here.
            m_volumes.set(num, (float)volume / 100.0f);
            int playId = m_playIds.get(num);
            if (playId > 0) {
                float vol = volume(num);
                m_soundPool.setVolume(playId, vol, vol);
            }
        }

    }

    void pause()
    {
        for (int i = 0; i < m_playIds.size(); i++) {
            stopSound(i);
            // Also clears -2 markers, so a deferred looped play will not start after loading.
            m_playIds.set(i, -1);
        }
    }

    void resume()
    {
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sample, int status)
    {
        // SoundPool reports 0 for a successful load.
        if (status == 0) {
            boolean found = false;
            for (int i = 0; i < m_soundLoading.size(); i++) {
                if (m_soundLoading.get(i) == sample) {
                    found = true;
                    // Clears the pending id so later callbacks cannot match this entry again.
                    m_soundLoading.set(i, -1);
                    m_sounds.set(i, sample);
                    // Retries the deferred looped play now that m_sounds holds the sample id.
                    if (m_playIds.get(i) == -2) {
                        playLoopedSound(i);
                    }
                    break;
                }
            }
            if (!found) {
                Core.logE(TAG, "sound sample not found");
            }
        } else {
            Core.logE(TAG, "loading error Status:" + String.valueOf(status));
        }
    }
}
