package com.evdavex.stable.permission;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * A type-safe wrapper around a {@link SharedPreferences} file where the denied permissions
 * are stored.
 */
final class DeniedPermissionStore {

    /**
     * Lazily created and not synchronized, so concurrent first calls from different threads could
     * each build an instance.
     */
    private static DeniedPermissionStore instance;

    /**
     * Both fields are filled together by initPreferences, so a non-null editor implies non-null
     * preferences.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private DeniedPermissionStore() {
        // Empty private constructor.
    }

    public static DeniedPermissionStore getInstance() {
        if (instance == null) {
            instance = new DeniedPermissionStore();
        }
        return instance;
    }

    /**
     * Checks whether any of the given permissions was stored as denied.
     * @param permissions A list of permissions.
     * @return true if any of the permissions were denied; false otherwise.
     */
    public boolean hasDenied(List<String> permissions) {
        // Only key presence counts as denied; the stored boolean value is never read.
        SharedPreferences preferences = getPreferences();
        for (String permission : permissions) {
            if (preferences.contains(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks all provided permissions as denied.
     * @param permissions A list of permissions, can be empty.
     */
    public void markDenied(List<String> permissions) {
        // One shared editor is reused for every write, so edits from different calls accumulate on
        // the same object until apply.
        SharedPreferences.Editor editor = getEditor();
        for (String permission : permissions) {
            editor.putBoolean(permission, true);
        }
        // Called even for an empty list, in which case apply commits nothing new.
        applyEdits();
    }

    /**
     * Clears given permission from the denied list.
     * @param permission A permission to clear.
     */
    public void clearDenied(String permission) {
        getEditor().remove(permission);
        applyEdits();
    }

    private SharedPreferences.Editor getEditor() {
        if (editor == null) {
            initPreferences();
        }
        return editor;
    }

    private SharedPreferences getPreferences() {
        if (preferences == null) {
            initPreferences();
        }
        return preferences;
    }

    /**
     * Requires AppContext to already hold a context; the file name "permissions_denied" must stay
     * stable or earlier denials are forgotten.
     */
    private void initPreferences() {
        preferences = com.evdavex.stable.appcontext.AppContext.getContext().getSharedPreferences("permissions_denied",
                Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    private void applyEdits() {
        // apply writes asynchronously, but the in-memory preferences reflect the change
        // immediately for later hasDenied calls.
        getEditor().apply();
    }
}
