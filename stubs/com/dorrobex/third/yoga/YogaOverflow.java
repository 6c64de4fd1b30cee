package com.dorrobex.third.yoga;

/**
 * Stand-in for the outside Yoga layout library (no pure-Java build is served): overflow.
 */
public enum YogaOverflow {
  VISIBLE(0),
  HIDDEN(1),
  SCROLL(2);

  private final int mIntValue;

  YogaOverflow(int intValue) {
    this.mIntValue = intValue;
  }

  public int intValue() {
    return this.mIntValue;
  }

  public static YogaOverflow fromInt(int value) {
    for (YogaOverflow v : values()) {
      if (v.mIntValue == value) {
        return v;
      }
    }
    throw new IllegalArgumentException("Unknown enum value: " + value);
  }
}
