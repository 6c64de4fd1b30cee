/*
 * Html tag handler that styles text inside del and ins tags as strikethrough and underline. An
 * opening tag leaves a zero-width mark span of the target span's class at the current end of the
 * output. The closing tag finds the last span of that class, takes its start, removes it and
 * applies the real span from there to the current end. Tags are handled as they stream in, so the
 * end is the text built so far.
 */
package com.evdavex.stable.span;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;

import org.xml.sax.XMLReader;

public class DelInsTagHandler implements Html.TagHandler {

  /**
   * 在文本末尾放置一个标记 span，记录标签的起始位置
   */
  private static void applySpan(Editable output, Object span) {
    int len = output.length();
    output.setSpan(span, len, len, Spanned.SPAN_MARK_MARK);
  }

  /**
   * Returns the last span of the class across the whole text, or null when there is none.
   */
  private static Object findLastSpan(Spanned text, Class kind) {
    Object[] spans = text.getSpans(0, text.length(), kind);
    if (spans.length > 0) {
      return spans[spans.length - 1];
    }
    return null;
  }

  private void handleSpanTag(String targetTag, String tag, boolean opening, Editable output, Object span) {
    if (!tag.equalsIgnoreCase(targetTag)) {
      return;
    }
    if (opening) {
      applySpan(output, span);
    } else {
      replaceSpan(output, span);
    }
  }

  @Override
  public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
    // Both span objects are created for every tag, but only the one whose tag name matches is
    // used.
    handleSpanTag("del", tag, opening, output, new StrikethroughSpan());
    handleSpanTag("ins", tag, opening, output, new UnderlineSpan());
  }

  /**
   * 取出最后一个标记 span，并在其起点到文本末尾的范围内应用 span
   */
  private static void replaceSpan(Editable output, Object span) {
    // The mark has the same class as the final span, so it is found by class.
    Object mark = findLastSpan(output, span.getClass());
    int start = output.getSpanStart(mark);
    output.removeSpan(mark);

    final int end = output.length();
    // Empty content, such as "<del></del>", only removes the mark.
    if (start != end) {
      /* 为该标签应用标签范围内的样式 */
      output.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
  }

}
