package com.dorrobex.third.yoga;

/**
 * Stand-in for the outside Yoga layout library (no pure-Java build is served): how a measured size is constrained.
 */
public enum YogaMeasureMode {
  UNDEFINED(0),
  EXACTLY(1),
  AT_MOST(2);

  private final int mIntValue;

  YogaMeasureMode(int intValue) {
    this.mIntValue = intValue;
  }

  public int intValue() {
    return this.mIntValue;
  }

  public static YogaMeasureMode fromInt(int value) {
    for (YogaMeasureMode v : values()) {
      if (v.mIntValue == value) {
        return v;
      }
    }
    throw new IllegalArgumentException("Unknown enum value: " + value);
  }
}
