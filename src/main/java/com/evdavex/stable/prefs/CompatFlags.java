/*
 * Holds two process-wide static switches. Compat mode is on when skipCheck has been set or the
 * device runs below API 23 (M). The debug flag is only stored and read back.
 */
package com.evdavex.stable.prefs;

import android.os.Build;

/**
 * 兼容的构建版本
 */
public class CompatFlags {
    private static boolean skipCheck = false;
    private static boolean debugFlag = false;

    /**
     * 是否处于兼容模式
     *
     * @return 兼容模式配置信息
     */
    public static final boolean isCompatMode(){
        return skipCheck || Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static final void setDebugFlag(boolean debugFlag) {
        CompatFlags.debugFlag = debugFlag;
    }

    public static final void setSkipCheck(boolean skipCheck) {
        CompatFlags.skipCheck = skipCheck;
    }

    public static final boolean isDebugFlag() {
        return debugFlag;
    }
}
