/*
 * Forces each line to a fixed height by adjusting its font metrics, trying cases from the most to
 * the least cramped.
 */
package com.evdavex.stable.text;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

public class FixedLineHeightSpan implements LineHeightSpan
{
  private final float lineHeight;

  private final String label;

  public FixedLineHeightSpan(String label, float lineHeight)
  {
    this.label = label;
    this.lineHeight = lineHeight;
  }

  @Override
  public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm)
  {
    final float lineHeightF = this.lineHeight;
    // Uses the field, not the lineHeight parameter; a descent alone taller than the target
    // collapses the line so that it starts at the baseline.
    if (fm.descent > lineHeightF)
    {
      fm.top = fm.ascent = 0;
      fm.descent = fm.bottom = (int) Math.min(lineHeightF, fm.descent);
    }
    else if (fm.descent + -fm.ascent > lineHeightF)
    {
      fm.bottom = fm.descent;
      fm.ascent = (int) (-lineHeightF + fm.descent);
      fm.top = fm.ascent;
    }
    else if (fm.bottom + -fm.ascent > lineHeightF)
    {
      fm.top = fm.ascent;
      fm.bottom = (int) (fm.ascent + lineHeightF);
    }
    else if (fm.bottom + -fm.top > lineHeightF)
    {
      fm.top = (int) (fm.bottom - lineHeightF);
    }
    else
    {
      // The padding case splits the shortfall and gives the odd pixel to the top: top -24, bottom
      // 6 and height 41 leave 11, so top becomes -30 and bottom 11.
      int lineDif = (int) (lineHeightF - (-fm.top + fm.bottom));
      fm.top -= Math.ceil(lineDif / 2.0f);
      fm.bottom += Math.floor(lineDif / 2.0f);
      fm.ascent = fm.top;
      fm.descent = fm.bottom;
    }
  }

  @Override
  public String toString()
  {
    return label + "-line-height:" + lineHeight;
  }
}
