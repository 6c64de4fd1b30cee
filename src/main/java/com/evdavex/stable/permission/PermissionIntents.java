/*
 * Builds the intent that opens this app's details page in system settings, and starts it so a
 * result comes back.
 */
package com.evdavex.stable.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Intents to the system's settings page of this app, where the user grants what was refused.
 */
public final class PermissionIntents {

    public static Intent getSettingsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The data uri has the scheme package and this app's package name, naming the app whose
        // details page is shown.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }

    /**
     * The result comes back to the activity's onActivityResult with requestCode.
     */
    public static void startSettings(Activity activity, int requestCode) {
        activity.startActivityForResult(getSettingsIntent(activity), requestCode);
    }
}
