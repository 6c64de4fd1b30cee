/*
 * An ImageSpan carrying a drawable and its source string; sizing is delegated unchanged, so it
 * measures exactly as ImageSpan does.
 */
package com.evdavex.stable.text;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class ImageTextSpan extends ImageSpan
{
  public ImageTextSpan(Drawable d, String source)
  {
    super(d, source);
  }

  @Override
  public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm)
  {
    return super.getSize(paint, text, start, end, fm);
  }
}
