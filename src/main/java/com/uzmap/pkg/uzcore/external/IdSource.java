/*
 * Hands out a stable id per key. lookup reads the key from the private "uz_ids" preferences file
 * and, when it is absent, creates a random UUID, stores it and returns it, so later calls with the
 * same key return the same text.
 */
package com.uzmap.pkg.uzcore.external;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdavex.stable.appcontext.AppContext;

import java.util.UUID;

/**
 * Ids the app keeps for good: a random UUID made the first time a key is asked for and stored
 * in the app's preferences.
 */
public class IdSource {
    private static final String STORE = "uz_ids";

    /**
     * Synchronized so two threads asking for a new key at once cannot each create and store a
     * different UUID; apply updates the in-memory preferences at once, so the next lookup sees the
     * value.
     */
    public static synchronized String lookup(String key) {
        Context context = AppContext.getContext();
        // Without a context or a key there is nothing to read or store, so the empty string is
        // returned rather than null.
        if (context == null || key == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }
}
