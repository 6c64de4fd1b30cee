/*
 * Collects the settings for one permission request: its request code, the permissions to ask for,
 * optional per-permission dialog texts, rationale strings and two flags. PermissionRouter reads it
 * to decide whether to show the rationale rows dialog and which texts to put in it. Entries given
 * through addEntry are used unless the request is forced, in which case every row takes its texts
 * from the system permission info instead.
 */
package com.evdavex.stable.permission;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public final class PermissionRequestParams {
    private boolean forced;
    private boolean fromSettings;
    private String[] permissionArray;
    private final int requestCode;
    private final List<String> permissions;
    /**
     * Keyed by permission name, so a second addEntry for the same permission replaces the first.
     */
    private final Hashtable<String, PermissionRequestBuilder> entries;
    private final List<String> rationales;

    public void addRationale(String rationale) {
        this.rationales.add(rationale);
    }

    public void addPermission(String permission) {
        this.permissions.add(permission);
    }

    public void addPermissions(List<String> list) {
        this.permissions.addAll(list);
    }

    public List<String> getPermissions() {
        return this.permissions;
    }

    public void addEntry(String permission, String title, String description) {
        this.entries.put(permission, new PermissionRequestBuilder(permission, title, description));
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public List<String> getRationales() {
        return this.rationales;
    }

    public void setNeedSettings(boolean fromSettings) {
        this.fromSettings = fromSettings;
    }

    /**
     * The array is built on the first call and then cached, so permissions added after that call
     * are not in the returned array.
     */
    public String[] getPermissionArray() {
        String[] strArr = this.permissionArray;
        if (strArr != null) {
            return strArr;
        }
        this.permissionArray = PermissionUtils.toArray(this.permissions);
        return this.permissionArray;
    }

    public Map<String, PermissionRequestBuilder> getEntries() {
        return this.entries;
    }

    public int getRequestCode() {
        return this.requestCode;
    }

    public boolean isForced() {
        return this.forced;
    }

    /**
     * True if the request is forced, flagged for settings, or has at least one entry; a plain
     * request with none of these shows no rows dialog.
     */
    public boolean needsDialog() {
        if (this.forced || this.fromSettings || this.entries.size() > 0) {
            return true;
        }
        return false;
    }

    public PermissionRequestParams(int requestCode) {
        this.requestCode = requestCode;
        this.permissions = new ArrayList();
        this.entries = new Hashtable<>();
        this.rationales = new ArrayList();
    }
}
