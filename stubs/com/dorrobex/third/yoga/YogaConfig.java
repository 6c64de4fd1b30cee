package com.dorrobex.third.yoga;

/**
 * Stand-in for the outside Yoga layout library (no pure-Java build is served): layout settings
 * shared by nodes; only the point scale is kept.
 */
public class YogaConfig {
  private float pointScaleFactor = 1f;

  public void setPointScaleFactor(float pointScaleFactor) {
    this.pointScaleFactor = pointScaleFactor;
  }

  public float getPointScaleFactor() {
    return pointScaleFactor;
  }
}
