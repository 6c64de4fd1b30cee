/*
 * A Path that also records a last point after most drawing calls, so other code can read it
 * through getLastPoint. Line, move, quadratic and cubic calls record their target point, while
 * circles and arcs record a corner derived from their bounds rather than the point where the curve
 * ends. Rectangle and close calls pass straight through and leave the recorded point unchanged.
 */
package com.evdavex.stable.bitmap;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.evdavex.stable.graphics.PathListener;
import com.evdavex.stable.graphics.PathTracker;

final class TrackedPath extends Path implements PathTracker
{
  private PathListener listener;

  /**
   * One shared instance mutated in place; every getLastPoint call returns this same object, so a
   * caller holding it sees later updates.
   */
  private PathPoint lastPoint = new PathPoint();

  public TrackedPath(PathListener listener)
  {
    this.listener = listener;
  }

  public void addCircle(float x, float y, float radius, Path.Direction dir)
  {
    super.addCircle(x, y, radius, dir);
    // Records the bottom-right corner of the circle's bounding box; for example, center (10, 10)
    // with radius 5 gives (15, 15).
    trackLastPoint(x + radius, y + radius);
  }

  public void addRect(float left, float top, float right, float bottom, Path.Direction dir)
  {
    super.addRect(left, top, right, bottom, dir);
  }

  public void close()
  {
    super.close();
  }

  @Override
  public final void cubicTo(float c1x, float c1y, float c2x, float c2y, float tx, float ty)
  {
    super.cubicTo(c1x, c1y, c2x, c2y, tx, ty);
    trackLastPoint(tx, ty);
  }

  public final void lineTo(float x, float y)
  {
    super.lineTo(x, y);
    trackLastPoint(x, y);
  }

  public final void moveTo(float x, float y)
  {
    super.moveTo(x, y);
    trackLastPoint(x, y);
  }

  @Override
  public final void quadTo(float c1x, float c1y, float tx, float ty)
  {
    super.quadTo(c1x, c1y, tx, ty);
    trackLastPoint(tx, ty);
  }

  @Override
  public final void arcTo(float left, float top, float right, float bottom, float startAngle, float sweepAngle, boolean forceMoveTo)
  {
    super.arcTo(left, top, right, bottom, startAngle, sweepAngle, forceMoveTo);
    // Records the oval's bottom-right corner, not the arc's end point.
    trackLastPoint(right, bottom);
  }

  @Override
  public final PathPoint getLastPoint()
  {
    return lastPoint;
  }

  @Override
  public final void arcTo(RectF oval, float startAngle, float sweepAngle)
  {
    super.arcTo(oval, startAngle, sweepAngle);
    trackLastPoint(oval.right, oval.bottom);
  }

  private void trackLastPoint(float x, float y)
  {
    lastPoint.x = x;
    lastPoint.y = y;
  }

  @Override
  public final void arcTo(RectF oval, float startAngle, float sweepAngle, boolean forceMoveTo)
  {
    super.arcTo(oval, startAngle, sweepAngle, forceMoveTo);
    trackLastPoint(oval.right, oval.bottom);
  }

  public final void draw(Canvas canvas, Paint paint)
  {
    canvas.drawPath(this, paint);
  }

  public final void setListener(PathListener listener)
  {
    this.listener = listener;
  }
}
