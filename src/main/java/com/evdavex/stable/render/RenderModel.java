/*
 * Plain value types for the model: Unit lists the length units, and Length pairs a float with one
 * of them. Length's fields are package-private, so only this package reads them.
 */
package com.evdavex.stable.render;

/**
 * Values of the SVG model.
 */
public class RenderModel {

  /** Units of a length: two lower case letters each, and percent. */
  public enum Unit {
    px, em, ex, in, cm, mm, pt, pc, percent
  }

  /** A number with its unit. */
  public static class Length {
    final float value;
    final Unit unit;

    public Length(float value, Unit unit) {
      this.value = value;
      this.unit = unit;
    }
  }
}
