package com.evdavex.stable.sheet;

import android.view.animation.Animation;

/**
 * A simpified implementation of onAnimiationEnd(Animation).
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {
    /**
     * Final, so subclasses implement only onAnimationEnded and cannot accidentally override the
     * start or repeat hooks.
     */
    @Override
    public final void onAnimationEnd(Animation animation) {
        onAnimationEnded();
    }

    public abstract void onAnimationEnded();

    @Override
    public final void onAnimationRepeat(Animation animation) {
        // Do nothing.
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // Do nothing.
    }
}
