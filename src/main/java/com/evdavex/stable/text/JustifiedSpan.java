/*
 * Draws a run of text as a replacement span of fixed width, stretching it when the text measures
 * narrower. draw trims one trailing whitespace character and applies the run's character styles to
 * a reused TextPaint. It then either draws the run plainly or hands it to drawJustified, which
 * places the characters one at a time with equal padding. The style collector and the paint are
 * instance fields overwritten on every draw.
 */
package com.evdavex.stable.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ReplacementSpan;

public class JustifiedSpan extends ReplacementSpan
{
  private float width;

  private SpanCollector<CharacterStyle> styleSpans = new SpanCollector<>(CharacterStyle.class);

  private final TextPaint textPaint = new TextPaint();

  private boolean stroke;

  private boolean noJustify;

  public JustifiedSpan()
  {
    this(0);
  }

  public JustifiedSpan(float width)
  {
    this.width = width;
  }

  @Override
  public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm)
  {
    // Reports the configured width and fills the line metrics from the paint, so the line height
    // matches the surrounding text.
    if (fm != null)
      paint.getFontMetricsInt(fm);
    return (int) width;
  }

  private static void drawSegment(Canvas canvas, CharSequence text, int start, int end, float x, float y, boolean stroke, Paint paint)
  {
    canvas.drawText(text, start, end, x, y, paint);
  }

  // Spreads the remaining width evenly on both sides of every character.
  private void drawJustified(Canvas canvas, CharSequence text, int start, int end, float x,
      int y, Paint paint, CharSequence justifiedText, float deltaWidth)
  {

    int len = justifiedText.length();

    int spaces = 0;
    for (int i = 0; i < len; i++)
    {
      if (Character.isWhitespace(justifiedText.charAt(i)))
      {
        spaces++;
      }
    }
    // Whitespace and other characters are counted alike, so this equals len.
    int segments = spaces + (len - spaces);

    // For example, 20 pixels left over across 2 characters gives 5 before and 5 after each glyph.
    float equalSpace = deltaWidth / segments / 2;

    for (int i = 0; i < len; i++)
    {
      float wi = paint.measureText(justifiedText, i, i + 1);

      x += equalSpace;
      drawSegment(canvas, justifiedText, i, i + 1, x, y, stroke, paint);
      x += (equalSpace + wi);
    }
  }

  @Override
  public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
  {
    CharSequence justifiedText = text.subSequence(start, end);
    int len = justifiedText.length();
    if (Character.isWhitespace(justifiedText.charAt(len - 1)))
    {
      justifiedText = justifiedText.subSequence(0, len - 1);
      len = justifiedText.length();
    }
    if (justifiedText instanceof Spanned)
    {
      SpanCollector<CharacterStyle> csp = styleSpans;
      csp.collect((Spanned) justifiedText, 0, len);
      TextPaint tp = textPaint;
      tp.set(paint);
      for (int i = 0; i < csp.count; i++)
      {
        csp.spans[i].updateDrawState(tp);
      }
      paint = tp;
    }

    float deltaWidth = width - paint.measureText(justifiedText, 0, len);

    // Text that already fills or overflows the width, or a span set to noJustify, is drawn once
    // from the original range, including any trimmed whitespace.
    if (deltaWidth <= 0 || noJustify)
    {
      drawSegment(canvas, text, start, end, x, y, stroke, paint);
    }
    else
    {
      drawJustified(canvas, text, start, end, x, y, paint, justifiedText, deltaWidth);
    }

  }

  public void setNoJustify(boolean noJustify)
  {
    this.noJustify = noJustify;
  }

  public void setStroke(boolean doStroke)
  {
    stroke = doStroke;
  }
}
