/*
 * Wraps an Android Matrix so that a canvas-style affine transform can be built from its six values
 * and checked for identity.
 */
package com.evdavex.stable.graphics;

import android.graphics.Matrix;

/**
 * A 2D affine transform (a, b, c, d, e, f as in the canvas API); the default one is the identity.
 */
public class PathListener {
  private final Matrix matrix = new Matrix();

  public PathListener() {
  }

  public PathListener(float a, float b, float c, float d, float e, float f) {
    // Android's Matrix takes its nine values row by row, so the canvas values become the rows {a,
    // c, e}, {b, d, f} and {0, 0, 1}; for example (1, 0, 0, 1, 10, 20) is a translation by 10
    // across and 20 down.
    matrix.setValues(new float[] {a, c, e, b, d, f, 0, 0, 1});
  }

  public boolean isIdentity() {
    return matrix.isIdentity();
  }

  /**
   * Returns the live matrix, so any change made through it also changes this transform.
   */
  public Matrix getMatrix() {
    return matrix;
  }
}
