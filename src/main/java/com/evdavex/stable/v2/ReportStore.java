/*
 * Holds analysis data in memory as three JSON arrays plus a startup counter, mirrored into one
 * private preferences file. Adding entries only changes memory; save() writes everything, and
 * analyseSession, setCount, clearSent and both level handlers call it. pending() hands out a copy
 * for sending, and clearSent() later subtracts exactly that copy, so entries added while a send is
 * in flight survive. Every instance method except load synchronizes on the store.
 */
package com.evdavex.stable.v2;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the analysis keeps between runs, in the app's preferences: the sessions (id, start,
 * duration), records (key, value), crashes, and the count of startups not yet reported.
 */
class ReportStore {
    private static final String PREFS = "evdavex_analysis";
    private final SharedPreferences prefs;
    private JSONArray sessions;
    private JSONArray records;
    private JSONArray crashes;
    /**
     * Startups since the stored count was last reset through setCount; each construction adds one.
     */
    private int count;
    /**
     * Null until analyseSession first runs.
     */
    private String sessionId;

    ReportStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        sessions = load("sessions");
        records = load("records");
        crashes = load("crashes");
        // Every new store counts one startup and writes the new count at once, so the count
        // survives even if nothing else is saved.
        count = prefs.getInt("count", 0) + 1;
        prefs.edit().putInt("count", count).apply();
    }

    private JSONArray load(String key) {
        try {
            // A missing key reads as "[]", and unparsable stored text falls back to an empty array
            // instead of failing construction.
            return new JSONArray(prefs.getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    synchronized String getSessionId() {
        return sessionId;
    }

    /**
     * Adds the session's running time, replacing an earlier entry of the same session.
     */
    synchronized void analyseSession(AppSession session) {
        sessionId = session.getSessionId();
        JSONObject entry = new JSONObject();
        try {
            entry.put("sessionId", sessionId);
            entry.put("duration", (long) session.getDuration());
            entry.put("time", System.currentTimeMillis());
            JSONArray kept = new JSONArray();
            for (int i = 0; i < sessions.length(); i++) {
                JSONObject old = sessions.optJSONObject(i);
                if (old != null && !sessionId.equals(old.optString("sessionId"))) {
                    kept.put(old);
                }
            }
            // The fresh entry goes last, so the session moves to the end even if it was listed
            // earlier. On a JSONException, sessions stays unchanged and nothing is saved.
            kept.put(entry);
            sessions = kept;
        } catch (JSONException e) {
            return;
        }
        save();
    }

    synchronized void record(String key, String value) {
        try {
            // Kept in memory only; it reaches the preferences at the next save().
            records.put(new JSONObject().put("key", key).put("value", value).put("time", System.currentTimeMillis()));
        } catch (JSONException e) {
        }
    }

    synchronized void recordCrash(String name, String detail) {
        try {
            crashes.put(new JSONObject().put("name", name).put("detail", detail).put("time", System.currentTimeMillis()));
        } catch (JSONException e) {
        }
    }

    synchronized String getRunningTimeInfo() {
        return sessions.toString();
    }

    synchronized void setCount(int count) {
        this.count = count;
        // Resetting the count to 0 also forgets all session entries before saving.
        if (count == 0) {
            sessions = new JSONArray();
        }
        save();
    }

    /**
     * Everything not yet sent; null when there is nothing.
     */
    synchronized JSONObject pending() {
        if (sessions.length() == 0 && records.length() == 0 && crashes.length() == 0) {
            return null;
        }
        try {
            // Each array is copied by reparsing its text, so entries appended after this call do
            // not change the returned snapshot.
            return new JSONObject().put("sessions", new JSONArray(sessions.toString()))
                    .put("records", new JSONArray(records.toString()))
                    .put("crashes", new JSONArray(crashes.toString())).put("count", count);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Drops what was sent (the entries of a pending() answer), keeping what came since.
     */
    synchronized void clearSent(JSONObject sent) {
        sessions = rest(sessions, sent.optJSONArray("sessions"));
        records = rest(records, sent.optJSONArray("records"));
        crashes = rest(crashes, sent.optJSONArray("crashes"));
        save();
    }

    /**
     * Multiset difference by text form: each sent entry cancels one equal entry, so [A, A, B]
     * minus sent [A] leaves [A, B]. A session entry rewritten by analyseSession after the snapshot
     * no longer matches its sent text, so it stays.
     */
    private static JSONArray rest(JSONArray all, JSONArray sent) {
        List<String> left = new ArrayList<>();
        for (int i = 0; sent != null && i < sent.length(); i++) {
            left.add(String.valueOf(sent.opt(i)));
        }
        JSONArray rest = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (!left.remove(String.valueOf(all.opt(i)))) {
                rest.put(all.opt(i));
            }
        }
        return rest;
    }

    /**
     * Level 0: writes what is held to the preferences now; level 1: drops the records.
     */
    synchronized void handleLevelZero() {
        save();
    }

    synchronized void handleLevelOne() {
        records = new JSONArray();
        save();
    }

    synchronized void save() {
        prefs.edit().putString("sessions", sessions.toString()).putString("records", records.toString())
                .putString("crashes", crashes.toString()).putInt("count", count).apply();
    }
}
