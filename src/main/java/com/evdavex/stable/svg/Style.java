/*
 * Three enums for SVG styling: stroke line joins, stroke line caps and blend modes. The stroke
 * enums use capitalised names, and the blend modes use lower case.
 */
package com.evdavex.stable.svg;

/**
 * Style values of SVG elements.
 */
public class Style {

  public enum LineJoin {
    Miter, Round, Bevel
  }

  public enum LineCap {
    Butt, Round, Square
  }

  /** The mix-blend-mode values; a '-' in the CSS name is '_' here. */
  public enum BlendMode {
    normal, multiply, screen, overlay, darken, lighten, color_dodge, color_burn, hard_light,
    soft_light, difference, exclusion, hue, saturation, color, luminosity
  }
}
