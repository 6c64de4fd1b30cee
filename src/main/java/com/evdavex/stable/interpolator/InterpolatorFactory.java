/*
 * Maps a css timing function name to a new Android interpolator on each call.
 */
package com.evdavex.stable.interpolator;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * The interpolator of a css timing function name.
 */
public final class InterpolatorFactory {

    private InterpolatorFactory() {
    }

    /**
     * linear, ease-in, ease-out; ease, ease-in-out and anything else ease in and out.
     */
    public static Interpolator fromName(String name) {
        // Null is handled before the switch because switching on a null String throws; it gets the
        // same ease in and out as the default.
        if (name == null) {
            return new AccelerateDecelerateInterpolator();
        }
        // Matching is exact and case-sensitive, so "Linear" or " linear" falls to the default.
        switch (name) {
            case "linear": return new LinearInterpolator();
            case "ease-in": return new AccelerateInterpolator();
            case "ease-out": return new DecelerateInterpolator();
            default: return new AccelerateDecelerateInterpolator();
        }
    }
}
