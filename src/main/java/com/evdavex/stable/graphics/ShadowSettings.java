/*
 * Receives a context's shadow colour, x and y offsets and blur radius.
 */
package com.evdavex.stable.graphics;

/**
 * The shadow values of a context.
 */
public interface ShadowSettings {
  void setShadowColor(int color);

  void setShadowDx(float dx);

  void setShadowRadius(float radius);

  void setShadowDy(float dy);
}
