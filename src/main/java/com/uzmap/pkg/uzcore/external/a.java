/*
 * Static helpers with short names: a passes content through unchanged, b yields an empty key part,
 * and d reports whether the running app carries the debuggable flag.
 */
package com.uzmap.pkg.uzcore.external;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The app's build checks and its protected content.
 */
public class a {

    /**
     * Encrypted app content. This runtime holds no key for it: the bytes are given back as they
     * are, so encrypted files stay unreadable.
     */
    public static byte[] a(byte[] data, String key) {
        return data;
    }

    /**
     * The part of the content key the build carries; this runtime carries none.
     */
    public static String b(Object owner) {
        return "";
    }

    /**
     * True when the app is built debuggable; a release build that cannot read its own config is
     * taken to have been tampered with.
     */
    public static boolean d(Context context) {
        // No context means no application info to read, so the check reports false.
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        // Only the FLAG_DEBUGGABLE bit of the app's flags decides the answer, and a null
        // ApplicationInfo also gives false.
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
