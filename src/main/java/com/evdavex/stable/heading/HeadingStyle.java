/*
 * Level numbers 1 to 6 index two parallel scale tables from zero. Subclasses turn the floats from
 * the static helpers into their option strings, and createView makes whatever view BaseStyle
 * builds bold.
 */
package com.evdavex.stable.heading;

import android.graphics.Typeface;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.text3.AutoLinesTextView;
import com.evdavex.stable.v1.BaseStyle;

/**
 * Base style for the h1 to h6 headings: bold text, size and margin scaled by level.
 */
public class HeadingStyle extends BaseStyle {
    private final static float[] FONT_SCALES = new float[]{2, 1.5f, 1.17f, 1, 0.83f, 0.67f};
    private final static float[] MARGIN_SCALES = new float[]{0.67f, 0.83f, 1, 1.33f, 1.67f, 2.33f};

    public HeadingStyle(RefererListener listener) {
        super(listener);
    }


    /**
     * The margin is a multiple of the level's own font size, so level 4 gives 16 × 1.33 ≈ 21.28.
     */
    protected static float getMargin(int level) {
        return getFontSize(level) * MARGIN_SCALES[level - 1];
    }


    /**
     * A level outside 1 to 6 throws ArrayIndexOutOfBoundsException.
     */
    protected static float getFontSize(int level) {
        return FONT_SCALES[level - 1] * 16.0f;
    }

    @Override
    public AutoLinesTextView createView(JsonMap map) {
        AutoLinesTextView span = super.createView(map);
        span.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        return span;
    }
}
