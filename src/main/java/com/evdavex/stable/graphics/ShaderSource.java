/*
 * Describes a gradient or an image pattern that a style refers to by name. Colour stops and
 * geometry, or an image name and repeat mode, are set on it, and getShader then gives the Android
 * Shader used for filling or stroking.
 */
package com.evdavex.stable.graphics;

import android.graphics.Shader;

/**
 * A gradient or pattern that a fill or stroke style names.
 */
public interface ShaderSource {

  /** A colour at a position from 0 to 1 of a gradient. */
  class ColorStop {
    /**
     * Both fields are public and mutable; the class itself does not enforce the 0-to-1 range of
     * position.
     */
    public float position;
    public int color;

    public ColorStop(float position, int color) {
      this.position = position;
      this.color = color;
    }
  }

  void addStop(ColorStop stop);

  Shader getShader();

  void setGeometry(float startX, float startY, float startRadius, float endX, float endY,
      float endRadius);

  void setImage(String name, String mode);
}
