/*
 * Wraps one ObjectAnimator and animates a single View. Setters pass duration, delay, repeat
 * settings, interpolator and target straight to the animator. The add methods collect property
 * holders, which start installs as the animator's values. Each start looks up the engine
 * registry's subscriptions for this instance and sends them "complete" when the animator ends.
 */
package com.evdavex.stable.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.Build;
import android.util.Property;
import android.view.View;
import android.view.animation.Interpolator;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.interpolator.InterpolatorFactory;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimation {

  private final RefererListener engine;
  /**
   * One animator for the instance's whole life, so settings made before a start persist into later
   * starts.
   */
  private final ObjectAnimator animator = new ObjectAnimator();
  private View targetView;

  /**
   * With one value the holder animates to that value, starting from the property's current value
   * on the target when the animation starts.
   */
  PropertyValuesHolder createHolder(Property<View, Float> property, float value) {
    return PropertyValuesHolder.ofFloat(property, value);
  }

  /**
   * Only grows; every start reapplies all holders added so far, including duplicates for the same
   * property.
   */
  private final List<PropertyValuesHolder> holders = new ArrayList<>();

  public ViewAnimation(RefererListener engine) {
    this.engine = engine;
  }

  private Interpolator interpolatorFor(String easing) {
    return InterpolatorFactory.fromName(easing);
  }

  public void start() {
    final ScriptObject scriptObject = engine.getRegistry().getSubscriptionsOf(this);
    animator.setValues(holders.toArray(new PropertyValuesHolder[holders.size()]));
    // Only the listener from the latest start stays attached to the animator.
    animator.removeAllListeners();
    animator.addListener(new CompletionListener(scriptObject));
    animator.start();
  }

  public void setInterpolator(String easing) {
    animator.setInterpolator(interpolatorFor(easing));
  }

  public void setStartDelay(long delay) {
    animator.setStartDelay(delay);
  }

  public void addAlpha(float alpha) {
    holders.add(createHolder(View.ALPHA, alpha));
  }

  /**
   * The Integer is unboxed, so a null value throws NullPointerException.
   */
  public void setRepeatCount(Integer value) {
    animator.setRepeatCount(value);
  }

  /**
   * REVERSE plays every other repeat backwards; it only has an effect when the repeat count is
   * above zero.
   */
  public void setRepeatReverse(boolean repeatReverse) {
    animator.setRepeatMode(repeatReverse ? ValueAnimator.REVERSE : ValueAnimator.RESTART);
  }

  public void setTargetByName(String name) {
    // The lookup result is cast to View, so the registry must return a View or null; null leaves
    // the animator without a target.
    Object target = engine.getRegistry().find(name, View.class);
    setTarget((View) target);
  }

  public void setTarget(View targetView) {
    this.targetView = targetView;
    animator.setTarget(targetView);
  }

  public void setDuration(long duration) {
    animator.setDuration(duration);
  }

  public void addRotationX(float rotationX) {
    holders.add(createHolder(View.ROTATION_X, rotationX));
  }

  public void addRotationY(float rotationY) {
    holders.add(createHolder(View.ROTATION_Y, rotationY));
  }


  public void addRotation(float rotation) {
    holders.add(createHolder(View.ROTATION, rotation));
  }

  public void addScaleX(float sx) {
    holders.add(createHolder(View.SCALE_X, sx));
  }

  public void addScaleY(float sy) {
    holders.add(createHolder(View.SCALE_Y, sy));
  }

  public void addTranslationX(float x) {
    holders.add(createHolder(View.TRANSLATION_X, x));
  }

  public void addTranslationY(float y) {
    holders.add(createHolder(View.TRANSLATION_Y, y));
  }


  public void addTranslationZ(float z) {
    // View.TRANSLATION_Z exists from API 21, so on older devices the value is dropped without
    // error.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      holders.add(createHolder(View.TRANSLATION_Z, z));
    }
  }


  public void cancel() {
    // Android's cancel also runs onAnimationEnd on listeners, so a cancelled animation still
    // reports "complete".
    animator.cancel();
  }

  private static class CompletionListener extends AnimatorListenerAdapter {
    private final ScriptObject callback;

    public CompletionListener(ScriptObject callback) {
      this.callback = callback;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
      callback.callFunction("complete");
    }

  }
}
