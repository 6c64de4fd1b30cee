/*
 * Holds optional render settings as package-visible fields, each null when unset. The has methods
 * only test for presence, and applyViewBox returns this so calls can be chained.
 */
package com.evdavex.stable.render;

import android.graphics.RectF;

/**
 * What one render of an SVG document is drawn with: the view box, the aspect ratio, the style
 * sheet, the target and view ids and the viewport; each is optional.
 */
public class ViewportBase {
  RectF viewBox;
  Object aspectRatio;
  String style;
  String target;
  String view;
  RectF viewPort;

  /**
   * Stores the box as edges rather than size: minX 10 with width 100 gives left 10 and right 110.
   */
  protected ViewportBase applyViewBox(float minX, float minY, float width, float height) {
    viewBox = new RectF(minX, minY, minX + width, minY + height);
    return this;
  }

  public RectF getViewBox() {
    return viewBox;
  }

  public boolean hasAspectRatio() {
    return aspectRatio != null;
  }

  /**
   * A style of only white space counts as absent, so " " gives false.
   */
  public boolean hasStyle() {
    return style != null && style.trim().length() > 0;
  }

  public boolean hasTarget() {
    return target != null;
  }

  public boolean hasView() {
    return view != null;
  }

  public boolean hasViewBox() {
    return viewBox != null;
  }

  public boolean hasViewPort() {
    return viewPort != null;
  }
}
