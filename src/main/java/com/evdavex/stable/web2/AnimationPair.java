/*
 * Applies shared settings to an entering and a leaving Animation and manages which of the two
 * draws on top. apply sets fill-after on the entering animation, the background colour on API 14
 * and later, the interpolators, and puts the entering animation on top unless cancel has already
 * run; cancel swaps that order so the leaving animation stays above.
 */
package com.evdavex.stable.web2;

import android.os.Build;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.evdavex.stable.util.DeviceInfo;
import com.evdavex.stable.view.ViewColors;

/**
 * Pair of in/out animations for page transitions.
 */
public class AnimationPair {

    /**
     * Starts false and is only ever set to true; nothing in this class resets it.
     */
    private boolean cancelled;
    public Animation inAnimation;
    public Animation outAnimation;

    public boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * Both animations must be non-null; neither the constructor nor this method checks them.
     */
    public void setDuration(long duration) {
        this.inAnimation.setDuration(duration);
        this.outAnimation.setDuration(duration);
    }

    /**
     * Apply animations with common settings.
     */
    public void apply() {
        this.inAnimation.setFillEnabled(true);
        this.inAnimation.setFillAfter(true);
        int sdk = DeviceInfo.sdkVersion;
        // setBackgroundColor is only called on API 14 and later, so older devices keep the
        // animation's default background.
        if (sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.inAnimation.setBackgroundColor(ViewColors.backgroundColor);
        }
        this.inAnimation.setDetachWallpaper(false);
        this.inAnimation.setInterpolator(new DecelerateInterpolator());

        if (sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.outAnimation.setBackgroundColor(ViewColors.backgroundColor);
        }
        this.outAnimation.setDetachWallpaper(false);
        this.outAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // If cancel ran before apply, skipping this block keeps the swapped order that cancel set.
        if (!this.cancelled) {
            this.inAnimation.setZAdjustment(Animation.ZORDER_TOP);
            this.outAnimation.setZAdjustment(Animation.ZORDER_NORMAL);
        }
    }

    /**
     * Mark as cancelled and swap Z adjustments.
     */
    public void cancel() {
        // Callable before or after apply; either way the leaving animation ends up on top and
        // isCancelled reports true.
        this.cancelled = true;
        this.inAnimation.setZAdjustment(Animation.ZORDER_NORMAL);
        this.outAnimation.setZAdjustment(Animation.ZORDER_TOP);
    }

    public AnimationPair(Animation in, Animation out) {
        this.inAnimation = in;
        this.outAnimation = out;
    }
}
