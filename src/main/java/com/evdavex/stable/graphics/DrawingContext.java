/*
 * Describes the drawing state that the action renderer works on for one 2D canvas context. Paths
 * go through a PathTracker, and transforms come back as PathListener matrices. Gradients and
 * patterns are looked up by key as ShaderSource objects, and shadow values are set through
 * ShadowSettings. The underlying Paint and Canvas are also exposed for direct drawing.
 */
package com.evdavex.stable.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The drawing state of one 2D canvas context, as the action renderer uses it.
 */
public interface DrawingContext {
  /**
   * Takes an origin plus a width and height, unlike fillRect, which takes two corners.
   */
  void clearRect(float x, float y, float width, float height);

  void clip();

  void close();

  void drawImage(Bitmap image, float x, float y);

  void drawImageRect(Bitmap image, Rect src, RectF rect);

  void fill();

  /** Takes left, top, right and bottom. */
  void fillRect(float left, float top, float right, float bottom);

  int getFillColor();

  String getFontFamily();

  float getLineWidth();

  PathListener getTransform();

  /** The gradient or pattern object kept under a key; null for an unknown key. */
  ShaderSource getObject(String key);

  Paint getPaint();

  Canvas getCanvas();

  void invalidate();

  void restore();

  void resetPath();

  void rotate(float radians);

  void save();

  void scale(float sw, float sh);

  void setFillColor(int color);

  void setFontFamily(String fontFamily);

  void setGlobalAlpha(float alpha);

  void setLineWidth(float lineWidth);

  void setStrokeColor(int color);

  void setTransform(float a, float b, float c, float d, float e, float f);

  void transform(float a, float b, float c, float d, float e, float f);

  void translate(float tw, float th);

  ShadowSettings getTextMetrics();

  int getStrokeColor();

  PathTracker getPath();
}
