package com.evdavex.stable.permission;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outcome of one request, with one entry per resolved permission group.
 */
public final class PermissionResults {
    public int requestCode;
    private boolean rationaleShown = false;
    private List<ResultEntry> results = new ArrayList();

    public void addResult(String permission, boolean granted, String group) {
        this.results.add(new ResultEntry(permission, granted, group));
    }

    public List<ResultEntry> getResults() {
        return this.results;
    }

    public void setRationaleShown(boolean shown) {
        this.rationaleShown = shown;
    }

    /**
     * The argument is not read; each object holds the group key as "name" and its granted flag. A
     * put failure leaves that object empty instead of aborting.
     */
    public JSONArray toJsonArray(List<String> list) {
        JSONArray jSONArray = new JSONArray();
        for (ResultEntry resultEntry : this.results) {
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
     * True for an empty result set too, just like allGranted, so both can be true at once.
     */
    public boolean noneGranted() {
        boolean result = true;
        for (ResultEntry resultEntry : this.results) {
            if (resultEntry.granted) {
                result = false;
            }
        }
        return result;
    }

    public List<String> getDeniedPermissions() {
        ArrayList arrayList = new ArrayList();
        for (ResultEntry resultEntry : this.results) {
            if (!resultEntry.granted) {
                arrayList.add(resultEntry.permission);
            }
        }
        return arrayList;
    }

    public List<String> getGrantedPermissions() {
        ArrayList arrayList = new ArrayList();
        for (ResultEntry resultEntry : this.results) {
            if (resultEntry.granted) {
                arrayList.add(resultEntry.permission);
            }
        }
        return arrayList;
    }

    public boolean allGranted() {
        boolean result = true;
        for (ResultEntry resultEntry : this.results) {
            if (!resultEntry.granted) {
                result = false;
            }
        }
        return result;
    }

    public boolean isRationaleShown() {
        return this.rationaleShown;
    }

    /**
     * The permission field holds the last group member checked, which is the first denied one when
     * the group failed.
     */
    static class ResultEntry {
        boolean granted;
        final String permission;
        final String group;

        ResultEntry(String permission, boolean granted, String group) {
            this.permission = permission;
            this.granted = granted;
            this.group = group;
        }
    }
}
