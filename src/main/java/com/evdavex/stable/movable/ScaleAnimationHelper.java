/*
 * Wraps one ScaleAnimation for a view. setScale builds the animation, setEndAction stores a
 * callback, and start plays whatever animation setScale last built. start does nothing until
 * setScale has run. The animation pivots on the view's top-left corner, lasts 350 ms and holds its
 * final frame until it ends.
 */
package com.evdavex.stable.movable;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

class ScaleAnimationHelper {
    private final View view;
    private ScaleAnimation scaleAnimation;
    private Runnable endAction;

    final void start() {
        if (this.scaleAnimation != null)
            this.view.startAnimation(this.scaleAnimation);
    }

    final ScaleAnimationHelper setEndAction(Runnable action) {
        this.endAction = action;
        return this;
    }

    final ScaleAnimationHelper setScale(float fromX, float toX, float fromY, float toY) {
        // The pivot 0, 0 is measured in pixels from the view's top-left corner, so the left and
        // top edges stay in place while the view grows or shrinks.
        this.scaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY, 0.0F, 0.0F);
        this.scaleAnimation.setDuration(350L);
        this.scaleAnimation.setFillEnabled(true);
        this.scaleAnimation.setFillAfter(true);
        this.scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The end action runs once and is then cleared, so a later animation runs no
                // callback unless setEndAction is called again.
                if (ScaleAnimationHelper.this.endAction != null) {
                    ScaleAnimationHelper.this.endAction.run();
                    ScaleAnimationHelper.this.endAction = null;
                }
                // clearAnimation drops the held final frame, so the view draws unscaled again once
                // the animation ends.
                ScaleAnimationHelper.this.view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        return this;
    }

    ScaleAnimationHelper(View view) {
        this.view = view;
    }
}
