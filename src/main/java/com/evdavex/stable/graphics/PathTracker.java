/*
 * Holds the path that a context builds up call by call, from moveTo, lineTo, curves, arcs and
 * rectangles, and can draw it onto a canvas with a paint. getLastPoint lets a caller continue from
 * where the previous segment ended.
 */
package com.evdavex.stable.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * The current path of a context, which also knows the point its last call ended on.
 */
public interface PathTracker {

  /** A point of the path. */
  class PathPoint {
    /**
     * Plain mutable coordinates with no copy or bounds rules of their own.
     */
    public float x;
    public float y;
  }

  void addRect(float left, float top, float right, float bottom, Path.Direction dir);

  void cubicTo(float c1x, float c1y, float c2x, float c2y, float tx, float ty);

  void lineTo(float x, float y);

  void moveTo(float x, float y);

  void quadTo(float c1x, float c1y, float tx, float ty);

  void arcTo(RectF oval, float startAngle, float sweepAngle);

  PathPoint getLastPoint();

  void draw(Canvas canvas, Paint paint);
}
