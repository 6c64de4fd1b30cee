/*
 * Keeps the four shadow parameters of one Paint and pushes all of them to it together, because
 * setShadowLayer takes color, offsets and radius in a single call.
 */
package com.evdavex.stable.bitmap;

import android.graphics.Paint;

import com.evdavex.stable.graphics.ShadowSettings;

final class ShadowPaintSetter implements ShadowSettings
{
  private final Paint paint;

  private int shadowColor = 0;

  private float shadowDx = 0;

  private float shadowRadius = 0;

  private float shadowDy = 0;

  private boolean unset = true;

  public ShadowPaintSetter(Paint paint)
  {
    this.paint = paint;
  }

  @Override
  public void setShadowColor(int color)
  {
    shadowColor = color;
    unset = false;
    // Each setter reapplies the full set, so values not yet set go out as their zero defaults; for
    // example, setting only a color sends radius 0 and both offsets 0.
    paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, color);
  }

  @Override
  public void setShadowDx(float dx)
  {
    shadowDx = dx;
    unset = false;
    paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
  }

  @Override
  public void setShadowRadius(float radius)
  {
    shadowRadius = radius;
    unset = false;
    paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
  }

  @Override
  public void setShadowDy(float dy)
  {
    shadowDy = dy;
    unset = false;
    paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
  }
}
