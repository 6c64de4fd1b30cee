package com.dorrobex.third.yoga;

/**
 * Stand-in for the outside Yoga layout library (no pure-Java build is served): position type.
 */
public enum YogaPositionType {
  STATIC(0),
  RELATIVE(1),
  ABSOLUTE(2);

  private final int mIntValue;

  YogaPositionType(int intValue) {
    this.mIntValue = intValue;
  }

  public int intValue() {
    return this.mIntValue;
  }

  public static YogaPositionType fromInt(int value) {
    for (YogaPositionType v : values()) {
      if (v.mIntValue == value) {
        return v;
      }
    }
    throw new IllegalArgumentException("Unknown enum value: " + value);
  }
}
