package com.evdavex.stable.animation2;

import android.view.animation.Animation;

/**
 * Animation listener that only hears the end of the animation.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    public abstract void onEnd();

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        onEnd();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
