/*
 * Builds and drives ViewAnimation objects for scripts under the type name "animation". create
 * makes a ViewAnimation bound to the engine and feeds the argument map through applyOptions, and
 * bindArgs sends later maps through the same path. applyOptions sets timing, repeat, easing and
 * target. It hands "properties" to applyProperties, which hands "transform" to applyTransforms,
 * and these append property holders that take effect only once invokeWithArgs receives "start".
 * Keys that match no case are ignored at every level.
 */
package com.evdavex.stable.animation;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.CallbackHandle;
import com.evdavex.stable.operator.AbstractOperator;
import com.evdavex.stable.style.StyleManager;

public class AnimationModule extends AbstractOperator<ViewAnimation> {
  /**
   * Passed unchanged to each ViewAnimation, which uses its registry for target lookup and
   * completion callbacks.
   */
  private final RefererListener engine;

  /**
   * Translations go through toPixels, rotations through toDegrees, and scales pass through as
   * given; each key appends one holder, in the map's key order.
   */
  private void applyTransforms(ViewAnimation anim, JsonMap transform) {
    for (String key : transform.keySet()) {
      switch (key) {
        case "translateX":
          anim.addTranslationX(toPixels(transform.getFloat("translateX")));
          break;
        case "translateY":
          anim.addTranslationY(toPixels(transform.getFloat("translateY")));
          break;
        case "translateZ":
          anim.addTranslationZ(toPixels(transform.getFloat("translateZ")));
          break;
        case "rotateX":
          anim.addRotationX(toDegrees(transform.getFloat("rotateX")));
          break;
        case "rotateY":
          anim.addRotationY(toDegrees(transform.getFloat("rotateY")));
          break;
        case "rotate":
          anim.addRotation(toDegrees(transform.getFloat("rotate")));
          break;
        case "scaleX":
          anim.addScaleX(transform.getFloat("scaleX"));
          break;
        case "scaleY":
          anim.addScaleY(transform.getFloat("scaleY"));
          break;

      }
    }
  }

  /**
   * Treats the input as radians: 3.14159 becomes about 180 and 1.5708 about 90; the arithmetic
   * runs in double before the cast to float.
   */
  private float toDegrees(float value) {
    return (float) (180.0f * value / Math.PI);
  }

  private float toPixels(float value) {
    return StyleManager.toPxFloat(value);
  }


  /**
   * Any other name does nothing, and the result is null in every case.
   */
  @Override
  public Object invokeWithArgs(ViewAnimation thiz, String name, JsonMap args, CallbackHandle callback) {
    switch (name) {
      case "cancel":
        thiz.cancel();
        break;
      case "start":
        thiz.start();
        break;
    }
    return null;
  }

  /**
   * The animation is configured here but not started.
   */
  @Override
  public ViewAnimation create(String name, JsonMap args) {
    ViewAnimation viewAnimation = new ViewAnimation(engine);
    applyOptions(viewAnimation, args);
    return viewAnimation;
  }

  private void applyProperties(ViewAnimation viewAnimation, JsonMap properties) {
    for (String key : properties.keySet()) {
      switch (key) {
        case "opacity":
          viewAnimation.addAlpha(properties.getFloat("opacity").floatValue());
          break;
        case "transform":
          applyTransforms(viewAnimation, properties.getJsonMap("transform"));
          break;
      }
    }
  }

  @Override
  public String getType() {
    return "animation";
  }


  /**
   * Calling this again on the same animation, as bindArgs does, overwrites timing settings but
   * appends further holders for any properties given, since ViewAnimation never clears its holder
   * list.
   */
  private void applyOptions(ViewAnimation viewAnimation, JsonMap options) {
    for (String key : options.keySet()) {
      switch (key) {
        case "duration":
          viewAnimation.setDuration(options.getLong("duration"));
          break;
        case "delay":
          viewAnimation.setStartDelay(options.getLong("delay"));
          break;
        case "reverse":
          viewAnimation.setRepeatReverse(options.getBoolean("reverse"));
          break;
        case "repeat":
          viewAnimation.setRepeatCount(options.getInteger("repeat"));
          break;
        case "easing":
          viewAnimation.setInterpolator(options.getString("easing"));
          break;
        case "target":
          viewAnimation.setTargetByName(options.getString("target"));
          break;
        case "properties":
          applyProperties(viewAnimation, options.getJsonMap("properties"));
          break;

      }
    }
  }

  @Override
  public void bindArgs(String key, ViewAnimation thiz, JsonMap args) {
    applyOptions(thiz, args);
  }

  public AnimationModule(RefererListener engine) {
    this.engine = engine;
  }


}
