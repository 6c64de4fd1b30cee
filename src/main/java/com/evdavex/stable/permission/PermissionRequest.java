/*
 * Holds one permission request, made through its Builder, with all that a rationale dialog needs.
 * The router for the activity is taken once at build time. The rationale falls back to shared
 * default text when none was set, while both button labels always come from shared strings.
 * getPermissions hands out a copy so the request's array cannot be changed through it.
 */
package com.evdavex.stable.permission;

import android.app.Activity;

/**
 * One request of permissions from an activity, asked after a rationale dialog when the user may
 * cancel it.
 */
public final class PermissionRequest {
    private final PermissionRouter helper;
    private final int requestCode;
    private final String[] permissions;
    private final String rationale;
    private final String positiveLabel;
    private final String negativeLabel;
    private final boolean cancelable;

    private PermissionRequest(Builder builder) {
        // The router is made from the builder's activity once, at build time.
        this.helper = PermissionRouter.with(builder.activity);
        this.requestCode = builder.requestCode;
        this.permissions = builder.permissions;
        this.rationale = builder.rationale != null ? builder.rationale : PermissionStrings.getRationale();
        // The labels have no builder setter; they always come from PermissionStrings.
        this.positiveLabel = PermissionStrings.getAllowLabel();
        this.negativeLabel = PermissionStrings.getCancelLabel();
        this.cancelable = builder.cancelable;
    }

    public PermissionRouter getHelper() {
        return helper;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        // A copy, so writing to the returned array leaves the request's own array as it was.
        return permissions.clone();
    }

    /** The rationale text of the dialog. */
    public String getRationale() {
        return rationale;
    }

    /** The label of the button that asks. */
    public String getPositiveLabel() {
        return positiveLabel;
    }

    /** The label of the button that declines. */
    public String getNegativeLabel() {
        return negativeLabel;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public static final class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        private String rationale;
        private boolean cancelable;

        /**
         * Varargs accept permissions one by one or as an array; passing none gives an empty array.
         */
        public Builder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        public Builder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        /**
         * Defaults to false when never called.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
