/*
 * Detects double taps by keeping the id and time of the last tap passed to isDoubleTap in static
 * fields shared by every caller. It also checks a view tree through ViewWalker for any visited
 * view that is a Cancelable reporting isCancelable true. Because the state is static, taps on
 * different views that share an id count as taps on the same target.
 */
package com.evdavex.stable.menu;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.evdavex.stable.progress.Cancelable;

public class DoubleTapUtil {
    static int lastViewId = -1;
    /**
     * Starts at class-load time with id -1, so the first call is measured against that moment.
     */
    static long lastTapTime = SystemClock.elapsedRealtime();
    static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

    public static boolean hasDoubleTapChild(ViewGroup viewGroup) {
        // A one-element array lets the anonymous visitor write a result, because it can only
        // capture effectively final locals.
        final Boolean[] found = {Boolean.valueOf(false)};
        ViewWalker.Visitor visitor = new ViewWalker.Visitor() {
            @Override
            public boolean accept(View view) {
                if (!DoubleTapUtil.canDoubleTap(view)) {
                    return false;
                }
                found[0] = Boolean.valueOf(true);
                return true;
            }
        };
        ViewWalker.walk(viewGroup, visitor);
        return found[0].booleanValue();
    }

    public static boolean isDoubleTap(View view) {
        boolean doubleTap;
        int previousId = lastViewId;
        long previousTime = lastTapTime;
        int id = view.getId();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        lastViewId = id;
        lastTapTime = elapsedRealtime;
        // The fields are updated before this test, so every call becomes the next reference tap.
        // Example with a 300 ms timeout: taps on id 5 at 1000 and 1250 ms give 250 < 300, which is
        // a double tap. A third tap at 1600 gives 350, which is not.
        if (previousId != id || elapsedRealtime - previousTime >= DOUBLE_TAP_TIMEOUT) {
            doubleTap = false;
        } else {
            doubleTap = true;
        }
        return doubleTap;
    }

    private static boolean canDoubleTap(View view) {
        if (!(view instanceof Cancelable)) {
            return false;
        }
        return ((Cancelable) view).isCancelable();
    }
}
