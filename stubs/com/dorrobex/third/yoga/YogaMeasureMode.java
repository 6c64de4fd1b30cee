package com.dorrobex.third.yoga;

/**
 * Stand-in for the outside Yoga layout library (no pure-Java build is served): how a measured size is constrained.
 */
public enum YogaMeasureMode {
  /**
   * Only the bare constants are declared in this stub; Yoga's own enum also has intValue and
   * fromInt.
   */
  UNDEFINED,
  EXACTLY,
  AT_MOST
}
