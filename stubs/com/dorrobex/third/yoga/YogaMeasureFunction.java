package com.dorrobex.third.yoga;

/**
 * Stand-in for the outside Yoga layout library (no pure-Java build is served): measures a leaf
 * node's content; the result is packed with YogaMeasureOutput.make.
 */
public interface YogaMeasureFunction {
  long measure(YogaNode node, float width, YogaMeasureMode widthMode, float height,
      YogaMeasureMode heightMode);
}
