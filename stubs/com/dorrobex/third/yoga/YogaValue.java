package com.dorrobex.third.yoga;

/**
 * Stand-in for the outside Yoga layout library (no pure-Java build is served): a style value, a
 * number with its unit.
 */
public class YogaValue {
  /**
   * Unlike Yoga's YogaValue, whose equals compares unit and value, two instances here are equal
   * only when they are the same object.
   */
  public static final YogaValue UNDEFINED = new YogaValue(Float.NaN, YogaUnit.UNDEFINED);
  public static final YogaValue AUTO = new YogaValue(Float.NaN, YogaUnit.AUTO);

  public final float value;
  public final YogaUnit unit;

  public YogaValue(float value, YogaUnit unit) {
    this.value = value;
    this.unit = unit;
  }
}
