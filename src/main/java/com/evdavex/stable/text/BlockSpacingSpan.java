/*
 * Adds extra space above the first line and below the last line of the text it covers, by widening
 * the font metrics during layout.
 */
package com.evdavex.stable.text;

import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.LineHeightSpan;

public class BlockSpacingSpan implements LineHeightSpan
{
  private float space;

  private final String label;

  public BlockSpacingSpan(String label, float space)
  {
    this.label = label;
    this.space = space;
  }

  @Override
  public void chooseHeight(CharSequence text, int start, int end, int spanstart, int v, Paint.FontMetricsInt fm)
  {
    if ((fm.descent - fm.ascent) <= 0)
      return;
    // Negated and truncated: a space of 10.7 gives -10, so ascent -20 becomes -30 and top -29, and
    // the last line's bottom grows by 10.
    int removeToTop = (int) -space;
    if (((Spanned) text).getSpanStart(this) == start)
    {
      fm.top = (fm.ascent += removeToTop) + 1;
    }
    if (((Spanned) text).getSpanEnd(this) == end)
    {
      fm.bottom -= removeToTop;
    }
  }

  @Override
  public String toString()
  {
    return label + "-block-space:" + space;
  }
}
