/*
 * Lazily creates and caches a single LogBackend. It picks MipmLogBackend when reflection can load
 * the class named by an encoded string, and the do-nothing base backend otherwise. init and openUi
 * delegate to that cached instance.
 */
package com.evdavex.stable.log;

import android.content.Context;

import com.evdavex.stable.util2.ReflectUtil;
import com.evdavex.stable.util2.StringUtils;

public final class LoggerFactory {
    private static LogBackend instance;
    private static boolean mipmDetected;

    static final LogBackend getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = detectMipm() ? new MipmLogBackend() : new LogBackend();
        return instance;
    }

    public static final void init(Context ctx) {
        getInstance().init(ctx);
    }

    public static final void openUi(final Context ctx, String rid, boolean finish) {
        getInstance().openUi(ctx, rid, finish);
    }

    static final boolean detectMipm() {
        // The detection result is also kept in mipmDetected. Detection runs only while no backend
        // is cached.
        mipmDetected = ReflectUtil.loadClass(StringUtils.decode("Y29tLnlvbnlvdS5taXBtLnNkay5Mb2dDYXQ=")) != null;
        return mipmDetected;
    }
}
