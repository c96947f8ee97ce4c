/*
 * Loads a fixed set of raw sounds into one SoundPool, once, inside a lazily created singleton. It
 * plays a sound by its resource id through the pool id recorded at load time, and only while the
 * sound setting is on.
 */
package com.lorrarex.doraemon.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.lorrarex.doraemon.JupiterApplication;
import com.lorrarex.doraemon.R;

/**
 * Plays the app's short sounds, only while the sound setting is on.
 */
public class SoundHelper {

    /**
     * A resource id missing from this list looks up the SparseIntArray default of 0 in soundIds.
     */
    private static final int[] sounds = {
            R.raw.click,
            R.raw.click_circle,
            R.raw.click_discover,
            R.raw.post_fail,
            R.raw.post_success,
            R.raw.push,
            R.raw.swipe,
    };

    private static SoundHelper instance;

    private final SoundPool soundPool;
    private final SparseIntArray soundIds = new SparseIntArray();

    private SoundHelper() {
        Context context = JupiterApplication.getAppContext();
        // At most 4 streams play at once, on the music stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        for (int sound : sounds) {
            // Maps each resource id to the id SoundPool returns, which play requires.
            soundIds.put(sound, soundPool.load(context, sound, 1));
        }
    }

    /**
     * synchronized so that two threads cannot each build a pool.
     */
    public static synchronized SoundHelper getInstance() {
        if (instance == null) {
            instance = new SoundHelper();
        }
        return instance;
    }

    public void playSound(int resId) {
        if (Config.isSoundEnabled()) {
            soundPool.play(soundIds.get(resId), 1f, 1f, 1, 0, 1f);
        }
    }
}
