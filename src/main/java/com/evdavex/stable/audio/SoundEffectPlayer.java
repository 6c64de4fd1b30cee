/*
 * Process-wide helper created lazily by the first getInstance call and holding the application
 * context. It plays the system key-click effect and reads the ringer mode through an AudioManager
 * looked up once and cached. The constructor also builds a SoundPool limited to five streams,
 * choosing the construction path by Android version.
 */
package com.evdavex.stable.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import com.evdavex.stable.util.ContextUtils;

public final class SoundEffectPlayer {
    private AudioManager audioManager;
    private final Context context;
    private final SparseIntArray soundIds = new SparseIntArray();
    private final SoundPool soundPool;
    private static SoundEffectPlayer instance;

    public static SoundEffectPlayer getInstance(Context context) {
        // The context matters only on first creation; later calls return the same instance
        // whatever context they pass.
        if (instance == null) {
            instance = new SoundEffectPlayer(context,null);
        }
        return instance;
    }



    public void playClick() {
        try {
            // Failures are only logged.
            getAudioManager().playSoundEffect(AudioManager.FX_KEY_CLICK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private AudioManager getAudioManager() {
        // Looked up on first use and cached for every later call.
        if (this.audioManager == null) {
            this.audioManager = ContextUtils.getAudioManager(this.context);
        }
        return this.audioManager;
    }


    public static int getRingerMode(Context context) {
        return getInstance(context).getAudioManager().getRingerMode();
    }

    private SoundEffectPlayer(Context context, Object obj) {
        this.context = context.getApplicationContext();
        // SoundPool.Builder exists only from Lollipop on, so older versions use the legacy
        // constructor on the music stream; newer ones express the same media/music use through
        // AudioAttributes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SoundPool pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            this.soundPool = pool;
            return;
        }
        SoundPool.Builder builder = new SoundPool.Builder();
        builder.setMaxStreams(5);
        AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder();
        attributesBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
        attributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
        builder.setAudioAttributes(attributesBuilder.build());
        this.soundPool = builder.build();
    }
}
