/*
 * Builds and launches system intents: app, notification and permission settings, contact and media
 * pickers, camera capture, dialing, email, file viewing and uninstalling. canHandleIntent() checks
 * resolvability through the app context's PackageManager, and createPickMediaIntent() uses it to
 * choose a fallback. handleSettingsUrl() maps two URL strings onto the settings launchers and
 * shows a toast when a launch throws. openAppSettings() and openPermissionSettings() let
 * exceptions reach the caller, while most other launchers catch them and return false or just log.
 */
package com.evdavex.stable.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import com.evdavex.stable.animation2.ToastController;
import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.appcontext.UiStrings;
import com.evdavex.stable.permission.PermissionIntents;
import com.evdavex.stable.util2.FileUtil;
import com.evdavex.stable.util2.StringUtils;
import com.uzmap.pkg.uzapp.DataProvider;

import java.io.File;

public class IntentHelper {
    /**
     * Tries three checks in turn: the intent's own resolveActivity, then
     * PackageManager.resolveActivity with no flags, then a launch intent for the intent's explicit
     * package. A null intent returns false.
     */
    public static boolean canHandleIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        PackageManager pm = AppContext.getContext().getPackageManager();
        if (intent.resolveActivity(pm) == null) {
            if (pm.resolveActivity(intent, 0) != null) {
                return true;
            } else {
                String packageName = intent.getPackage();
                if (packageName != null) {
                    if (pm.getLaunchIntentForPackage(packageName) != null) {
                        return true;
                    }
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * An intent counts as blank when it is null, has neither extras nor data, or carries a
     * "profile" extra.
     */
    public static boolean isBlankIntent(Intent intent) {

        if (intent == null) {
            return true;
        }
        if (intent.getExtras() == null && intent.getData() == null) {

            return true;
        }
        if (intent.hasExtra("profile")) {
            return true;
        }
        return false;
    }

    /**
     * Returns true whenever it returns at all. If no activity handles the intent, startActivity
     * throws to the caller; handleSettingsUrl turns that into a toast.
     */
    public static final boolean openAppSettings(Context context) throws Exception {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setData(Uri.parse("package:" + context.getPackageName()));

        context.startActivity(intent);
        return true;
    }

    public static final boolean openNotificationSettings(Context context) {
        try {
            Intent mIntent = new Intent();
            // API 26+ uses the public notification-settings action with the package extra. API
            // 21–25 uses the string action with package and uid extras. Older versions open the
            // app details screen. Any launch failure is printed, and the method returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                mIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                mIntent.putExtra("app_package", context.getPackageName());
                mIntent.putExtra("app_uid", context.getApplicationInfo().uid);
            } else {
                mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                mIntent.addCategory("android.intent.category.DEFAULT");
                mIntent.setData(Uri.parse("package:" + context.getPackageName()));
            }

            context.startActivity(mIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }

    public static Intent createContactPickIntent() {
        Intent like = new Intent(Intent.ACTION_PICK);
        like.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

        // Before HONEYCOMB the data is replaced with the contacts URI, so the phone-number URI set
        // above is used only on newer versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            like.setData(ContactsContract.Contacts.CONTENT_URI);
        }
        return like;
    }

    /**
     * Returns true for either recognised URL even if the launch failed or no activity was found.
     * False tells the caller the URL is something else.
     */
    public static boolean handleSettingsUrl(Context context, String url) {
        if ("permission-setting:".equals(url)) {
            try {
                Activity activity = ActivityUtils.getActivity(context);
                // If no Activity can be obtained from the context, the permission screen is
                // silently not opened, yet the URL is still reported as handled.
                if (activity != null) {
                    IntentHelper.openPermissionSettings(activity);
                }
            } catch (Exception e) {
                ToastController.showMessage(UiStrings.noExecutableAppMessage);
            }
            return true;
        } else if ("app-settings:".equals(url)) {
            try {
                IntentHelper.openAppSettings(context);
            } catch (Exception e) {
                ToastController.showMessage(UiStrings.noExecutableAppMessage);
            }
            return true;
        }
        return false;
    }

    public static Intent createPickMediaIntent(int mediaType) {
        Intent like = new Intent(Intent.ACTION_PICK);

        // 2 picks images and videos, 1 picks videos, anything else picks images
        if (mediaType == 2) {
            // Older versions get a semicolon-separated type string, newer ones a comma-separated
            // one.
            like.setType(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? "*/*;image/*;video/*" : "image/*,video/*");
        } else {
            Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String contentType = "vnd.android.cursor.dir/image";
            if (mediaType == 1) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                contentType = "vnd.android.cursor.dir/video";
            }
            like.setDataAndType(contentUri, contentType);
        }
        // If nothing resolves the picker, the data falls back to the external images URI.
        // Intent.setData also clears the type set above.
        if (!canHandleIntent(like)) {
            like.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        return like;
    }

    public static final boolean openPermissionSettings(Activity activity) throws Exception {
        // The result comes back to the activity's onActivityResult with request code 30102, so any
        // handler there must test for that same code.
        activity.startActivityForResult(PermissionIntents.getSettingsIntent(activity), 30102);
        return true;
    }
    public static Intent createDialIntent(String number, boolean call)
    {
        Intent intent = new Intent();
        // ACTION_CALL dials immediately, while ACTION_DIAL only fills in the dialer. The number is
        // appended unencoded, so "123" becomes "tel:123".
        intent.setAction(call?  Intent.ACTION_CALL:Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        // NEW_TASK lets this intent be started from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
    public static Intent createEmailIntent(String[] attachs,String[] recipients,String text, String subject) {
        Intent intent;
        // With no attachments a mailto: SENDTO intent is built. With attachments, only the first
        // is attached, as EXTRA_STREAM. parseUri may put a null URI there.
        if (attachs == null || attachs.length <= 0) {
            intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
        } else {  
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM, parseUri(attachs[0]));
        }
        // Text and subject are always put, even when null, but recipients only when non-null.
        if(recipients!=null) {
            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        return intent;
    }

    public static Intent createImageCaptureIntent(Context context, File targetPath) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The output URI comes from DataProvider, so the camera writes to targetPath through that
        // provider.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, DataProvider.getUriForFile(context, (targetPath)));
        // setFlags replaces any earlier flags with BROUGHT_TO_FRONT alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        return intent;
    }
    /**
     * Looks for the referrer in this order: the EXTRA_REFERRER string, then on API 22+ the
     * authority of getReferrer(). Below API 22 it tries the referrer Uri extra on API 17+, then
     * the calling package. Any exception prints and returns null.
     */
    public static String getReferrerPackage(Activity activity) {
        try {
            Intent intent = activity.getIntent();
            String referrer;
            referrer = intent.getStringExtra(Intent.EXTRA_REFERRER);
            if (referrer != null) {
                return referrer;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Uri referrerUri = activity.getReferrer();
                    if (referrerUri != null) {
                        return referrerUri.getAuthority();
                    } else {
                        return referrerUri != null ? referrerUri.toString() : null;
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        Uri referrerUri = (Uri) intent.getParcelableExtra("android.intent.extra.REFERRER");
                        if (referrerUri != null) {
                            return referrerUri.toString();
                        }
                    }
                    referrer = activity.getCallingPackage();
                    return referrer != null ? referrer : null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }



    public static Intent createVideoCaptureIntent(int quality, Context context, File targetPath) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, quality);
        // The output location is optional. Without targetPath, no EXTRA_OUTPUT is added.
        if(targetPath!=null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, DataProvider.getUriForFile(context, (targetPath)));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        return intent;
    }

    public static boolean openFile(Context context, String path) {
        if (StringUtils.isBlank(path)) {
            return false;
        }
        path = path.replace("file://", "");
        File file = new File(path);
        // A blank path or a missing file returns false before any intent is built.
        if (!file.exists()) {

            return false;
        }
        String type = FileUtil.getMimeType("apk");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DataProvider.setIntentDataAndType(context, intent, type, file, false);
        try {

            // A launch failure is swallowed and reported as false.
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns null instead of propagating any exception from parsing.
     */
    static Uri parseUri(String path) {
        try {
            return Uri.parse(path);
        } catch (Exception ex) {
            return null;
        }
    }

    public static void uninstallPackage(Context context, String packageName) {
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
        // NEW_TASK allows a non-Activity context, and EXCLUDE_FROM_RECENTS keeps the uninstall
        // screen out of recents. A launch failure is only printed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
