/*
 * Holds the outcome of one permission request as a list of per-group entries, plus the request
 * code and a flag set through setNeedSettings. PermissionUtils.createResults fills it from the
 * system grant callback. The query methods derive the granted and denied permission lists, an
 * all-granted check and a JSON form from the entries.
 */
package com.evdavex.stable.permission;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PermissionResults {
    public int requestCode;
    private boolean rationaleShown = false;
    private List<Entry> results = new ArrayList();

    public void addResult(String permission, boolean granted, String group) {
        this.results.add(new Entry(permission, granted, group));
    }

    public List<Entry> getEntries() {
        return this.results;
    }

    public void setNeedSettings(boolean shown) {
        this.rationaleShown = shown;
    }

    /**
     * Each entry becomes an object whose name is the group key, not the permission, together with
     * its granted flag; if a put throws, that object is still added, only partly filled.
     */
    public JSONArray toJsonArray(List<String> list) {
        JSONArray jSONArray = new JSONArray();
        for (Entry resultEntry : this.results) {
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("name", resultEntry.group);
                jSONObject.put("granted", resultEntry.granted);
            } catch (JSONException e) {
            }
            jSONArray.put(jSONObject);
        }
        return jSONArray;
    }

    /**
     * True for an empty result set too, just like isAllGranted, so both can be true at once.
     */
    public boolean hasDenied() {
        boolean result = this.results.isEmpty();
        for (Entry resultEntry : this.results) {
            if (!resultEntry.granted) {
                result = true;
            }
        }
        return result;
    }

    public List<String> getDenied() {
        ArrayList arrayList = new ArrayList();
        for (Entry resultEntry : this.results) {
            if (!resultEntry.granted) {
                arrayList.add(resultEntry.permission);
            }
        }
        return arrayList;
    }

    public List<String> getGranted() {
        ArrayList arrayList = new ArrayList();
        for (Entry resultEntry : this.results) {
            if (resultEntry.granted) {
                arrayList.add(resultEntry.permission);
            }
        }
        return arrayList;
    }

    /**
     * Starts true, so an empty result set counts as all granted, and any single denied entry makes
     * it false.
     */
    public boolean isAllGranted() {
        boolean result = true;
        for (Entry resultEntry : this.results) {
            if (!resultEntry.granted) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns whatever setNeedSettings stored; nothing in this class computes it.
     */
    public boolean isNeverAskAgain() {
        return this.rationaleShown;
    }

    /**
     * permission is the last one checked in its group, which is the first denied one when the
     * group is denied.
     */
    static class Entry {
        boolean granted;
        final String permission;
        final String group;

        Entry(String permission, boolean granted, String group) {
            this.permission = permission;
            this.granted = granted;
            this.group = group;
        }
    }
}
