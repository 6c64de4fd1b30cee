/*
 * Robolectric AudioManager shadow that appends every requested sound effect type to a shared list
 * and prints it, instead of playing anything.
 */
package com.uzmap.pkg;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's speaker for the start command and tests: the sound effects the app plays are
 * printed ("device: sound effect N", 0 is the key click) and kept in order.
 */
@Implements(AudioManager.class)
public class Speaker extends ShadowAudioManager {

    /**
     * Public, static and mutable; nothing here clears it, so it accumulates over the whole sandbox
     * run until a reader clears it.
     */
    public static final List<Integer> effects = new ArrayList<>();

    @Implementation
    protected void playSoundEffect(int effectType) {
        effects.add(effectType);
        System.out.println("device: sound effect " + effectType);
    }
}
