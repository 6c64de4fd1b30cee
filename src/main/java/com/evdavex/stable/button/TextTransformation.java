/*
 * Upper-cases displayed text with the default locale and passes null through, so "ok" shows as
 * "OK".
 */
package com.evdavex.stable.button;

import android.view.View;

public final class TextTransformation extends ViewTransformation {
    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        if (source != null) {
            return source.toString().toUpperCase();
        } else {
            return source;
        }
    }
}
