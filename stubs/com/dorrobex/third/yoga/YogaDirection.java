package com.dorrobex.third.yoga;

/**
 * Stand-in for the outside Yoga layout library (no pure-Java build is served): layout direction.
 */
public enum YogaDirection {
  INHERIT(0),
  LTR(1),
  RTL(2);

  private final int mIntValue;

  YogaDirection(int intValue) {
    this.mIntValue = intValue;
  }

  public int intValue() {
    return this.mIntValue;
  }

  public static YogaDirection fromInt(int value) {
    for (YogaDirection v : values()) {
      if (v.mIntValue == value) {
        return v;
      }
    }
    throw new IllegalArgumentException("Unknown enum value: " + value);
  }
}
