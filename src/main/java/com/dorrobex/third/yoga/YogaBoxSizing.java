package com.dorrobex.third.yoga;

/**
 * box-sizing units that define whether borders and padding are included in the size of a view.
 */
public enum YogaBoxSizing {
  /**
   * Ints must match the fromInt cases.
   */
  BORDER_BOX(0),
  CONTENT_BOX(1);

  private final int mIntValue;

  private YogaBoxSizing(int intValue) {
    this.mIntValue = intValue;
  }

  /**
   * Inverse of intValue; values other than 0 or 1 throw IllegalArgumentException.
   */
  public static YogaBoxSizing fromInt(int value) {
    switch (value) {
      case 0: return BORDER_BOX;
      case 1: return CONTENT_BOX;
      default: throw new IllegalArgumentException("Unknown enum value: " + value);
    }
  }

  public int intValue() {
    return this.mIntValue;
  }
}
