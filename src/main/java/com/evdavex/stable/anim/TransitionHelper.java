/*
 * Animates a view from the value a property had before a style change to the value it has after.
 * obtain attaches at most one helper per view as a view tag, and the setters record duration,
 * delay, timing function and property names. prepareProperty and prepare take a snapshot now and
 * post a Runnable to the view. By the time the Runnable runs, the caller has set the new value, so
 * the animator runs from the snapshot to that value with the helper's settings as they are at that
 * moment.
 */
package com.evdavex.stable.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import com.evdavex.stable.interpolator.InterpolatorFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * The css transition of one view (transition-property, -duration, -timing-function, -delay).
 * Before a style handler changes a transitioned property it calls prepareProperty (opacity) or
 * prepare (transform); the old value is kept, and once the handler has set the new one the view
 * animates from the old value to it.
 */
public final class TransitionHelper {

    /**
     * Key for the view-tag slot that holds the helper; obtain both reads and writes under it.
     */
    private static final int TAG_TRANSITION = 0x7f040026;

    private final View view;
    /**
     * Property names as given, plus the special "all"; "none" never stays in the set.
     */
    private final Set<String> properties = new HashSet<String>();
    private long duration;
    private long delay;
    /**
     * Passed to InterpolatorFactory.fromName when an animation starts; "ease" holds until
     * setTimingFunction changes it.
     */
    private String timingFunction = "ease";

    private TransitionHelper(View view) {
        this.view = view;
    }

    /**
     * With create false, views that never had a transition get null and are not tagged, which the
     * prepare methods rely on to return early.
     */
    public static TransitionHelper obtain(View view, boolean create) {
        TransitionHelper helper = (TransitionHelper) view.getTag(TAG_TRANSITION);
        if (helper == null && create) {
            helper = new TransitionHelper(view);
            view.setTag(TAG_TRANSITION, helper);
        }
        return helper;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setTimingFunction(String timingFunction) {
        this.timingFunction = timingFunction;
    }

    /**
     * "none" clears the list, "all" transitions every property.
     */
    public void addProperty(String property) {
        // Other names accumulate, so "all" stays in effect until a later "none" clears the set.
        if ("none".equals(property)) {
            properties.clear();
        } else {
            properties.add(property);
        }
    }

    /**
     * A duration of 0 disables every property, even listed ones. With duration 300 and {"all"},
     * both "opacity" and "transform" transition.
     */
    private boolean transitions(String property) {
        return duration > 0 && (properties.contains(property) || properties.contains("all"));
    }

    /**
     * Keeps the current value of property ("opacity"; "visibility" is not animated) and animates
     * to the value set right after this call.
     */
    public static void prepareProperty(final View view, String property) {
        final TransitionHelper helper = obtain(view, false);
        if (helper == null || !"opacity".equals(property) || !helper.transitions(property)) {
            return;
        }
        // Read before posting: the caller sets the new alpha synchronously after this returns, so
        // reading now gives the old value.
        final float from = view.getAlpha();
        // The post runs after the current message, when the new value is already in place.
        view.post(new Runnable() {
            @Override
            public void run() {
                float to = view.getAlpha();
                // Equal values start no animator; for example, setting 0.5 over 0.5 does nothing.
                if (to != from) {
                    helper.start(ObjectAnimator.ofFloat(view, View.ALPHA, from, to));
                }
            }
        });
    }

    /**
     * Keeps the current transform (translation, scale, rotation) and animates to the one set right
     * after this call.
     */
    public static void prepare(final View view) {
        final TransitionHelper helper = obtain(view, false);
        if (helper == null || !helper.transitions("transform")) {
            return;
        }
        // Five channels in a fixed order (translationX, translationY, scaleX, scaleY, rotation);
        // the indexes below depend on that order.
        final float[] from = transformOf(view);
        view.post(new Runnable() {
            @Override
            public void run() {
                // All five channels animate together with no equality check, so unchanged channels
                // animate from a value to itself.
                float[] to = transformOf(view);
                helper.start(ObjectAnimator.ofPropertyValuesHolder(view,
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_X, from[0], to[0]),
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, from[1], to[1]),
                        PropertyValuesHolder.ofFloat(View.SCALE_X, from[2], to[2]),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, from[3], to[3]),
                        PropertyValuesHolder.ofFloat(View.ROTATION, from[4], to[4])));
            }
        });
    }

    private static float[] transformOf(View view) {
        return new float[]{view.getTranslationX(), view.getTranslationY(), view.getScaleX(),
                view.getScaleY(), view.getRotation()};
    }

    /**
     * Duration, delay and timing function are read when the posted Runnable runs, not when prepare
     * was called.
     */
    private void start(Animator animator) {
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.setInterpolator(InterpolatorFactory.fromName(timingFunction));
        animator.start();
    }
}
