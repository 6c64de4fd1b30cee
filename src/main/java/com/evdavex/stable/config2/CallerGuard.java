/*
 * Checks whether a Binder caller has this process's uid; the stored uid is -1 until captureUid
 * runs.
 */
package com.evdavex.stable.config2;

import android.os.Binder;

public final class CallerGuard {
    private static int uid = -1;

    public CallerGuard() {
    }

    public static void captureUid() {
        uid = android.os.Process.myUid();
    }

    public static boolean isCallingUidMatch() {
        return uid == Binder.getCallingUid();
    }
}
