/*
 * Supplies the view's current text size in pixels, read at each call rather than stored.
 */
package com.evdavex.stable.richtext2;

import android.widget.TextView;

public class TextViewSizeSource implements RichText.TextSizeSource {

    private TextView textView;

    public TextViewSizeSource(TextView textView) {
        this.textView = textView;
    }

    @Override
    public float getTextSize() {
        return textView.getTextSize();
    }
}
