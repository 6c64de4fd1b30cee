/*
 * Span that forces a fixed line height and gives the first and later lines separate leading
 * margins. chooseHeight spreads the difference between the fixed height and the font's
 * ascent-to-descent height evenly above and below. Nothing is drawn in the margin; it only shifts
 * the text.
 */
package com.evdavex.stable.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;
import android.text.style.LineHeightSpan;

public class LineHeightMarginSpan implements LineHeightSpan, LeadingMarginSpan {

  /**
   * -1 turns the fixed height off.
   */
  private int fixedHeight = -1;
  private int leadingMarginFirst;
  private int leadingMarginRest;

  public int getFixedHeight() {
    return fixedHeight;
  }

  public void setFixedHeight(int fixedHeight) {
    this.fixedHeight = fixedHeight;
  }

  public void setMargins(int first, int rest) {
    leadingMarginFirst = first;
    this.leadingMarginRest = rest;
  }

  public int getFirstMargin() {
    return leadingMarginFirst;
  }

  @Override
  public int getLeadingMargin(boolean first) {
    return first ? leadingMarginFirst : leadingMarginRest;
  }

  @Override
  public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {

  }

  @Override
  public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fontMetricsInt) {
    int size = fixedHeight;
    if (size == -1) {
      return;
    }
    // ascent is negative, so this is the full glyph height.
    int need = fontMetricsInt.descent - fontMetricsInt.ascent;
    if (need <= 0) {
      return;
    }
    // With fixed height 60, ascent -40 and descent 10, need is 50 and extra is 5, giving ascent
    // -45 and descent 15. Integer halving drops an odd pixel, and a smaller fixed height makes
    // extra negative, so the line shrinks.
    int extra = (size - need) / 2;
    fontMetricsInt.top -= extra;
    fontMetricsInt.bottom += extra;
    fontMetricsInt.ascent -= extra;
    fontMetricsInt.descent += extra;
  }

}
