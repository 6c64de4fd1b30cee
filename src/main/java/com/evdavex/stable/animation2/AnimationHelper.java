/*
 * Static helpers: four slides that move a view vertically by its own height over a fixed 250 ms,
 * and a rule that replaces a negative style index with a fallback.
 */
package com.evdavex.stable.animation2;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations of bars and the style index of window transitions.
 */
public final class AnimationHelper {

    /**
     * Milliseconds, shared by all four slides.
     */
    private static final long SLIDE_DURATION = 250;

    private AnimationHelper() {
    }

    /**
     * A negative style index means none was set; the fallback is used then.
     */
    public static int resolveStyle(int index, int fallback) {
        // resolveStyle(-1, 3) gives 3, while resolveStyle(0, 3) gives 0, since 0 is a valid index.
        return index < 0 ? fallback : index;
    }

    public static void slideInFromTop(View view) {
        slide(view, -1f, 0f);
    }

    public static void slideOutToTop(View view) {
        slide(view, 0f, -1f);
    }

    public static void slideInFromBottom(View view) {
        slide(view, 1f, 0f);
    }

    public static void slideOutToBottom(View view) {
        slide(view, 0f, 1f);
    }

    // fromY and toY are in heights of the view
    private static void slide(View view, float fromY, float toY) {
        // RELATIVE_TO_SELF multiplies by the view's own size, so fromY -1 starts one full height
        // above and X stays 0. Without setFillAfter, the view is drawn at its laid-out place again
        // once the animation ends; layout and visibility are not touched.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(SLIDE_DURATION);
        view.startAnimation(animation);
    }
}
