/*
 * Holds one constant, so every caller opens those preferences with the same mode.
 */
package com.evdavex.stable.storage;

import android.content.Context;

/**
 * Mode the shared "UzAppStorage" preferences are opened with, the same as prefs/Prefs opens them
 * (multi-process).
 */
public final class PrefsConfig {
    public static final int MODE = Context.MODE_MULTI_PROCESS;
}
