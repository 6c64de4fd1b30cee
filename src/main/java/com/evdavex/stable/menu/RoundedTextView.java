/*
 * A small centred label on a pill-shaped background, with offsets, font size, radius, colours and
 * background read from a JSON style. Plain colours become a PaintDrawable with a large corner
 * radius, while other background specs are built by the tab bar config and cached by their string.
 */
package com.evdavex.stable.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.evdavex.stable.bridge.JsonContext;
import com.evdavex.stable.images.FontManager;
import com.evdavex.stable.util2.StringUtils;

/**
 * 安卓中自定义样式的圆角文本视图，继承自 TextView，提供了对文本颜色、大小、背景、位置等的灵活控制
 */
public class RoundedTextView extends TextView {

    private int textColor = Color.WHITE;
    private float fontSize = 12;

    /**
     * Offsets in pixels, converted from dp in applyStyle; both default to 5dp when x or y is
     * missing.
     */
    private int offsetX;
    private int offsetY;
    private int radius;

    public int getOffsetX() {
        return offsetX;
    }

    public void setFontSize(float textSize) {
        fontSize = textSize;
        FontManager.setTextSize(this, textSize, false);
    }

    public void setRadius(int value) {
        // When the diameter is smaller than the font size, the font shrinks to 80% of the
        // diameter. Example: radius 5 with font 12 gives diameter 10, so the font becomes 8. The
        // radius itself is stored in pixels.
        if (value * 2 < fontSize) setFontSize(value * 2 * 0.8f);
        this.radius = TabBarBase.dpToPx(value);
    }

    public void setCaption(String caption) {
        this.caption = caption;
        super.setText(caption);
    }

    public void applyStyle(JsonContext config, TabBarConfig tabBar) {

        // 1. offset
        int iValue = config.isNull("x") ? 5 : config.optInt("x");
        iValue = TabBarBase.dpToPx(iValue);
        if (offsetX != iValue) {
            offsetX = iValue;
        }

        iValue = config.isNull("y") ? 5 : config.optInt("y");
        iValue = TabBarBase.dpToPx(iValue);
        if (offsetY != iValue) {
            offsetY = iValue;
        }

        // 2. font style
        if (!config.isNull("fontSize")) setFontSize(config.optInt("fontSize", 12));
        // radius
        iValue = config.isNull("radius") ? 10 : config.optInt("radius");
        if (getRadius() != iValue) setRadius(iValue);

        // 3. text:
        if (!config.isNull("color"))
            setTextColor(ColorParser.parseColor(config.optString("color"), Color.BLACK));

        // 4. background
        if (!config.isNull("background")) {
            final String background = config.optString("background", null);
            if (StringUtils.isBlank(background)) {
                setBackgroundColor(ColorParser.parseColor(background, Color.RED));
            } else if (!background.equals(backgroundSpec)) {
                backgroundSpec = background;

                final Drawable backdrop = tabBar.makeDrawable(background, 0, 0, 0, 0);
                setBackground(backdrop);
            }
        }
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getRadius() {
        return radius;
    }

    private int fillColor;
    private String backgroundSpec;
    private CharSequence caption;

    public RoundedTextView(Context context) {
        super(context);

        setFontSize(12);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);

        setBackgroundColor(Color.RED);
        final int padding = TabBarBase.dpToPx(2);
        setPadding(padding, 0, padding, 0);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Builds a new rounded drawable only when the colour changes; a corner radius of 100 fully
        // rounds the ends at small heights.
        if (fillColor != color) {
            fillColor = color;
            PaintDrawable backdrop = new PaintDrawable(fillColor);
            backdrop.setCornerRadius(100f);

            setBackground(backdrop);
        }
    }

    @Override
    public void setTextColor(int color) {
        textColor = color;
        super.setTextColor(color);
    }
}
