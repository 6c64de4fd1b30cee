package com.dorrobex.third.yoga;

/**
 * Stand-in for the outside Yoga layout library (no pure-Java build is served): a style value, a
 * number with its unit.
 */
public class YogaValue {
  public static final YogaValue UNDEFINED = new YogaValue(Float.NaN, YogaUnit.UNDEFINED);
  public static final YogaValue ZERO = new YogaValue(0, YogaUnit.POINT);
  public static final YogaValue AUTO = new YogaValue(Float.NaN, YogaUnit.AUTO);

  public final float value;
  public final YogaUnit unit;

  public YogaValue(float value, YogaUnit unit) {
    this.value = value;
    this.unit = unit;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof YogaValue)) {
      return false;
    }
    YogaValue v = (YogaValue) other;
    return unit == v.unit && (unit == YogaUnit.UNDEFINED || unit == YogaUnit.AUTO
        || Float.compare(value, v.value) == 0);
  }

  @Override
  public int hashCode() {
    return Float.floatToIntBits(value) + unit.intValue();
  }

  @Override
  public String toString() {
    switch (unit) {
      case POINT: return Float.toString(value);
      case PERCENT: return value + "%";
      case AUTO: return "auto";
      default: return "undefined";
    }
  }
}
