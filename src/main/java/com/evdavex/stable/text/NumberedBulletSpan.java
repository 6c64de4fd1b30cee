/*
 * A bullet span that prints its number followed by a period in place of the bullet when the number
 * is positive, and falls back to the standard bullet for zero or negative numbers.
 */
package com.evdavex.stable.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BulletSpan;

public class NumberedBulletSpan extends BulletSpan
{
  private final int number;

  private final int gapWidth;

  public NumberedBulletSpan(int gapWidth, int number)
  {
    super(gapWidth);
    this.gapWidth = gapWidth;
    this.number = number;
  }

  @Override
  public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout)
  {
    if (number > 0)
    {
      // Only the line where the span starts gets the number, so wrapped lines stay blank in the
      // margin.
      if (text instanceof Spanned && ((Spanned) text).getSpanStart(this) == start)
      {
        c.drawText(number + ".  ", x, baseline, p);
      }
    }
    else
    {
      super.drawLeadingMargin(c, p, x, dir, top, baseline, bottom, text, start, end, first, layout);
    }
  }

  @Override
  public int getGapWidth()
  {
    return gapWidth;
  }
}
