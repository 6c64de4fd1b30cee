/*
 * Gathers the non-empty spans of one type from a range of Spanned text into reusable parallel
 * arrays, which are indexed together at positions below count.
 */
package com.evdavex.stable.text;

import android.text.Spanned;

import java.lang.reflect.Array;

public class SpanCollector<E>
{
  public int count;

  E[] spans;

  int[] starts;

  int[] ends;

  int[] flags;

  private final Class<? extends E> spanType;

  SpanCollector(Class<? extends E> spanType)
  {
    this.spanType = spanType;
    count = 0;
  }

  @SuppressWarnings("unchecked")
  public void collect(Spanned text, int start, int end)
  {
    Object[] spans = text.getSpans(start, end, spanType);
    int count = spans.length;

    if (count > 0)
    {
      // The arrays only grow; entries past count keep data from earlier calls, and when no spans
      // are found they stay as they were, possibly null.
      if (this.spans == null || this.spans.length < count)
      {
        this.spans = (E[]) Array.newInstance(spanType, count);
        starts = new int[count];
        ends = new int[count];
        flags = new int[count];
      }
    }

    this.count = 0;
    for (int i = 0; i < count; i++)
    {
      Object span = spans[i];

      int st = text.getSpanStart(span);
      int en = text.getSpanEnd(span);

      // Zero-length spans, such as markers at a single position, are skipped and not counted.
      if (st == en)
        continue;
      int fl = text.getSpanFlags(span);

      this.spans[this.count] = (E) span;
      starts[this.count] = st;
      ends[this.count] = en;
      flags[this.count] = fl;

      this.count++;
    }
  }
}
