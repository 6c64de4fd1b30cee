/*
 * Maps easing names to Android interpolators for a pager's scroller, with null meaning keep the
 * pager's default. The names are matched exactly, so case matters.
 */
package com.evdavex.stable.pager;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * The page change easing of a swiper's easing-function name, for {@link LoopViewPager#setAdapter(Interpolator)}.
 */
public final class PagerAdapters {

    /**
     * Only static use; no instances.
     */
    private PagerAdapters() {
    }

    /**
     * linear, easeInCubic, easeOutCubic, easeInOutCubic; "default" and unknown names give null, the
     * pager's own easing.
     */
    public static Interpolator fromId(String id) {
        if (id == null) {
            return null;
        }
        switch (id) {
            case "linear":
                return new LinearInterpolator();
            case "easeInCubic":
                // A factor of 1.5 makes the curve t^(2 * 1.5) = t^3, the cubic ease-in.
                return new AccelerateInterpolator(1.5f);
            case "easeOutCubic":
                // A factor of 1.5 gives 1 - (1 - t)^3, the cubic ease-out.
                return new DecelerateInterpolator(1.5f);
            case "easeInOutCubic":
                return new Interpolator() {
                    @Override
                    public float getInterpolation(float t) {
                        // e.g. t 0.25 gives 4 * 0.015625 = 0.0625, t 0.75 gives 1 - 0.5^3 / 2 =
                        // 0.9375, and both halves meet at 0.5 when t is 0.5.
                        return t < 0.5f ? 4 * t * t * t : 1 - (float) Math.pow(-2 * t + 2, 3) / 2;
                    }
                };
            default:
                return null;
        }
    }
}
