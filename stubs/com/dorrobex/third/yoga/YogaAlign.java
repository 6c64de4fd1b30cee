/*
 * Each alignment carries a fixed int code; fromInt finds it by linear search and throws on unknown
 * codes.
 */
package com.dorrobex.third.yoga;

/**
 * Stand-in for the outside Yoga layout library (no pure-Java build is served): cross-axis alignment.
 */
public enum YogaAlign {
  AUTO(0),
  FLEX_START(1),
  CENTER(2),
  FLEX_END(3),
  STRETCH(4),
  BASELINE(5),
  SPACE_BETWEEN(6),
  SPACE_AROUND(7);

  private final int mIntValue;

  YogaAlign(int intValue) {
    this.mIntValue = intValue;
  }

  public int intValue() {
    return this.mIntValue;
  }

  public static YogaAlign fromInt(int value) {
    for (YogaAlign v : values()) {
      if (v.mIntValue == value) {
        return v;
      }
    }
    throw new IllegalArgumentException("Unknown enum value: " + value);
  }
}
