/*
 * Maps the animation name of a progress option to an int code. Only the exact, case-sensitive
 * names "fade" and "zoom" give FADE (2) and ZOOM (1); null or any other text returns the caller's
 * fallback unchanged.
 */
package com.evdavex.stable.module;

/**
 * Animation type names of the progress options. LoadingView fades for type 2 and zooms for any
 * other type.
 */
public class AnimationTypes {
    public static final int ZOOM = 1;
    public static final int FADE = 2;

    /**
     * An empty or unknown name gives the fallback.
     */
    public static int parseAnimationType(String name, int fallback) {
        if ("fade".equals(name)) {
            return FADE;
        }
        if ("zoom".equals(name)) {
            return ZOOM;
        }
        return fallback;
    }
}
