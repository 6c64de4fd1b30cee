package com.dorrobex.third.yoga;

/**
 * Stand-in for the outside Yoga layout library (no pure-Java build is served): unit of a style value.
 */
public enum YogaUnit {
  /**
   * Unlike Yoga's YogaUnit, this stub has no intValue() or fromInt().
   */
  UNDEFINED,
  POINT,
  PERCENT,
  AUTO
}
