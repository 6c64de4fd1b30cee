/*
 * TextView that justifies text covered by JustifySpan. Each line, except the last of a multi-line
 * text, gets a JustifiedSpan sized to the content width. Justification reruns when the text, size
 * or text size changes. When there is no layout yet, it is deferred until after the next layout.
 * The result is written back through super.setText, and skipNextLayout stops the onTextChanged it
 * triggers from running justification again.
 */
package com.evdavex.stable.richtext2;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.evdavex.stable.style.TextStyler;
import com.evdavex.stable.text.JustifiedSpan;

public class JustifiedTextView extends TextView {

    /**
     * Set just before justifyLines writes its own text, and consumed by the resulting
     * onTextChanged.
     */
    private boolean skipNextLayout;

    // Text set while the view had no layout is justified once it is laid out.
    private boolean justifyPending;

    public JustifiedTextView(Context context) {
        super(context);
        TextStyler.applyNormalDefault(this);
        enableNestedScrolling(true);
    }

    /**
     * The nested-scrolling API exists only from Lollipop on, hence the version check.
     */
    private final void enableNestedScrolling(boolean nest) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.setNestedScrollingEnabled(true);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width changes the line breaks, so the per-line spans are rebuilt.
        justifyLines();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (skipNextLayout) {
            skipNextLayout = false;
            return;
        }
        justifyLines();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (justifyPending) {
            justifyPending = false;
            // Posted so the text is replaced after the current layout pass instead of during it.
            post(new Runnable() {
                @Override
                public void run() {
                    justifyLines();
                }
            });
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // A new text size moves the line breaks as well.
        justifyLines();
    }

    /**
     * Also used by HtmlImageGetter before it resets text after an image loads.
     */
    static final void clearJustifySpans(SpannableStringBuilder span) {
        JustifiedSpan[] justifiedSpans = span.getSpans(0, span.length(), JustifiedSpan.class);
        if (justifiedSpans != null && justifiedSpans.length != 0) {
            for (JustifiedSpan justifiedSpan : justifiedSpans) {
                span.removeSpan(justifiedSpan);
            }
        }
    }

    /**
     * 文本两端对齐
     */
    private void justifyLines() {
        Layout layout = getLayout();
        if (layout == null) {
            justifyPending = true;
            return;
        }
        CharSequence text = layout.getText();
        if (text == null || text.length() == 0) {
            return;
        }
        int lineCount = layout.getLineCount();
        // Works on a copy; the view only sees the result if super.setText is reached below.
        SpannableStringBuilder span = new SpannableStringBuilder(text);
        clearJustifySpans(span);
        JustifySpan[] justifySpans = span.getSpans(0, span.length(), JustifySpan.class);
        // With no JustifySpan anywhere the method returns early, and the view's text is left
        // untouched.
        if (justifySpans == null || justifySpans.length == 0) {
            return;
        }
        // Content width excluding padding, passed to each JustifiedSpan.
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < lineCount; i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            if (lineCount > 1 && i >= lineCount - 1) {
                continue;
            }
            // lines containing an image are left unjustified
            ImageSpan[] imageSpans = span.getSpans(lineStart, lineEnd, ImageSpan.class);
            if (imageSpans != null && imageSpans.length > 0) {
                continue;
            }
            justifySpans = span.getSpans(lineStart, lineEnd, JustifySpan.class);
            if (justifySpans == null || justifySpans.length == 0) {
                continue;
            }
            for (JustifySpan justifySpan : justifySpans) {
                JustifiedSpan justifiedSpan = new JustifiedSpan(viewWidth);
                // Passes whether the line's first character is right-to-left.
                justifiedSpan.setStroke(layout.isRtlCharAt(lineStart));
                span.setSpan(justifiedSpan, lineStart, lineEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int justifyStart = span.getSpanStart(justifySpan);
                int justifyEnd = span.getSpanEnd(justifySpan);
                // Example: a justify span over [10, 50) and a line [40, 50) marks that line as not
                // justified, since it is the span's final line.
                if (lineStart >= justifyStart && lineEnd >= justifyEnd) {
                    justifiedSpan.setNoJustify(true);
                }
            }
        }
        // Must be set before setText, because setText calls onTextChanged synchronously.
        skipNextLayout = true;
        super.setText(span);
    }
}
