package com.evdavex.stable.button;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows line breaks as zero-width characters, so the text is drawn on one line.
 */
public class ViewTransformation extends ReplacementTransformationMethod {

    private static final char[] ORIGINAL_CHARS = new char[]{'\n', '\r'};
    // Unicodes as follows:
    // Char `Zero width no-break space`
    // Char `Zero width no-break space`
    private static final char[] REPLACEMENT_CHARS = new char[]{'\uFEFF', '\uFEFF'};

    @Override
    protected char[] getOriginal() {
        return ORIGINAL_CHARS;
    }

    @Override
    protected char[] getReplacement() {
        return REPLACEMENT_CHARS;
    }
}
