/*
 * Text with an optional whole-string size and colour that toSpannable turns into a new
 * SpannableString. Each setter replaces its span, and null text becomes an empty string with spans
 * of length zero.
 */
package com.evdavex.stable.span;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class StyledText {

  private CharSequence text;
  private AbsoluteSizeSpan sizeSpan;
  private ForegroundColorSpan colorSpan;

  public StyledText(CharSequence text) {
    this.text = text;
  }

  public SpannableString toSpannable() {
    SpannableString string = new SpannableString(text != null ? text : "");
    if (sizeSpan != null) {
      string.setSpan(sizeSpan, 0, text != null ? text.length() : 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    if (colorSpan != null) {
      string.setSpan(colorSpan, 0, text != null ? text.length() : 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return string;
  }

  public void setColor(int color) {
    this.colorSpan = new ForegroundColorSpan(color);
  }

  public void setText(CharSequence text) {
    this.text = text;
  }

  public void setTextSize(int size) {
    // The true flag makes the size density-independent pixels rather than raw pixels.
    this.sizeSpan = new AbsoluteSizeSpan(size, true);
  }

}
