/*
 * Immutable holder of one permission name and the title and description shown for it in the
 * rationale dialog.
 */
package com.evdavex.stable.permission;

public class PermissionRequestBuilder {
    public final String title;
    public final String description;
    public final String permission;

    public PermissionRequestBuilder(String permission, String title, String description) {
        this.title = title;
        this.description = description;
        this.permission = permission;
    }

    /**
     * The dialog skips incomplete builders, and createRequestBuilder returns one with null texts
     * when the permission lookup fails.
     */
    public boolean isIncomplete() {
        return this.title == null || this.description == null || this.permission == null;
    }
}
