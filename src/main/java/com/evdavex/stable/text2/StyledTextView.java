/*
 * A lightweight text view that draws a CharSequence with its own TextPaint. Construction reads the
 * theme's textAppearance for size, typeface, style and color, falling back to 15 px black text.
 * After that, the color is re-resolved from a ColorStateList whenever the drawable state changes,
 * and the view is invalidated only if the color differs. Measuring uses the size of the
 * StaticLayout when one is held. Otherwise it uses the single-line width and the ascent-to-descent
 * height of the text, and it records the ascent that onDraw uses to place that line. Most styling
 * lives in the paint, which getPaint hands out for direct edits.
 */
package com.evdavex.stable.text2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.evdavex.stable.base.Markable;

public class StyledTextView extends View implements Markable {
    private DisplayMetrics displayMetrics;
    private CharSequence text;
    private TextPaint paint;
    private ColorStateList textColors;
    /**
     * Color last resolved from textColors for the drawable state; applyStateColor compares against
     * it so the paint is updated and the view invalidated only on a real change.
     */
    private int textColor;
    /**
     * Gravity bits set by TextStyler for textAlign and direction, and decoded back by its
     * readTextAlign.
     */
    private int gravity;
    private StaticLayout layout;
    /**
     * Holds paint.ascent() truncated to int, a negative number. measureHeight writes it and onDraw
     * reads it, so drawing the plain text relies on a measure pass having run.
     */
    private int baseline;
    private int maxLines;
    private Layout.Alignment mTextAlign = Layout.Alignment.ALIGN_NORMAL;

    private static final int[] textAppearanceAttrs = {
            android.R.attr.textAppearance
    };

    /**
     * Order matters: TypedArray.getIndex returns the position in this array, which the switch in
     * initAttributes matches as 0 size, 1 typeface, 2 style, 3 color.
     */
    private static final int[] textAttrs = {
            android.R.attr.textSize,
            android.R.attr.typeface,
            android.R.attr.textStyle,
            android.R.attr.textColor
    };

    public StyledTextView(Context context) {
        super(context);
        maxLines = Integer.MAX_VALUE;
        initAttributes(context);
    }

    private void initAttributes(Context context) {
        displayMetrics = getResources().getDisplayMetrics();
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.density = displayMetrics.density;
        paint.setDither(true);

        // Defaults kept when the appearance lacks an attribute: 15 px for size, and -1 for style
        // and typeface, meaning none requested.
        int textSize = 15;
        ColorStateList textColor = null;
        int textStyle = -1;
        int tf = -1;

        TypedArray a = context.getTheme().obtainStyledAttributes(textAppearanceAttrs);
        // -1 marks a theme with no textAppearance, which skips the lookup below.
        int resourceId = a.getResourceId(0, -1);
        a.recycle();

        // attributes of the theme's text appearance, if any
        TypedArray ta = resourceId != -1 ? context.obtainStyledAttributes(resourceId, textAttrs) : null;
        if (ta != null) {
            // getIndexCount counts only the attributes the style defines, so anything it leaves
            // out keeps the defaults above.
            int n = ta.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = ta.getIndex(i);
                switch (attr) {
                    case 0:
                        textSize = ta.getDimensionPixelSize(attr, textSize);
                        break;
                    case 1:
                        tf = ta.getInt(attr, tf);
                        break;
                    case 2:
                        textStyle = ta.getInt(attr, textStyle);
                        break;
                    case 3:
                        textColor = ta.getColorStateList(attr);
                        break;
                }
            }
            ta.recycle();
        }

        if (textColor == null) {
            textColor = ColorStateList.valueOf(Color.BLACK);
        }
        // Resolves the list against the current drawable state and sets the paint color.
        setTextColors(textColor);
        applyTextSize(textSize);

        Typeface font = null;
        // Typeface values 1, 2 and 3 select sans serif, serif and monospace; -1 or any other value
        // leaves font null, so the style is applied to the default family.
        switch (tf) {
            case 1:
                font = Typeface.SANS_SERIF;
                break;
            case 2:
                font = Typeface.SERIF;
                break;
            case 3:
                font = Typeface.MONOSPACE;
                break;
        }
        // With textStyle still -1 this takes the no-style branch, which clears fake bold and skew.
        setTypefaceStyle(font, textStyle);
    }

    /**
     * Measure the view using the pre-calculated (if any) static layout
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measureHeight also refreshes baseline, which onDraw needs for the single-line case.
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    /**
     * Draws the static layout if present, otherwise the plain text
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layout != null) {
            layout.draw(canvas);
        } else if (text != null) {
            // y is the top padding minus the negative ascent: padding 4 and ascent -12 put the
            // baseline at y 16, so the glyph tops start at the padding.
            canvas.drawText(
                    text, 0, text.length(),
                    getPaddingLeft(), getPaddingTop() - baseline,
                    paint
            );
        }
    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = specSize;
        // EXACTLY keeps the spec size. AT_MOST and UNSPECIFIED use the content width plus
        // horizontal padding, and AT_MOST caps it at the spec size: text 80 px wide with padding 8
        // and 8 under AT_MOST 90 gives min(96, 90) = 90.
        if (specMode != MeasureSpec.EXACTLY) {
            if (layout != null) {
                result = layout.getWidth();
            } else {
                // With no layout this reads text, which is null until setText is called, so
                // measuring before any text is set gives a width of 0.
                result = text == null ? 0 : (int) paint.measureText(text, 0, text.length());
            }
            result += getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = specSize;
        // Set before the mode check so every measure updates it, including EXACTLY, where the
        // height itself ignores the font.
        baseline = (int) paint.ascent();
        if (specMode != MeasureSpec.EXACTLY) {
            if (layout != null) {
                result = layout.getHeight();
            } else {
                // Truncation happens twice: ascent -13.8 is stored as -13, so with descent 4.2 the
                // height is 13 + 4.2 = 17.2, cast to 17.
                result = (int) (-baseline + paint.descent());
            }
            result += getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Sets the text size of the paint.
     *
     * @param size the text size in pixels
     */
    private void applyTextSize(float size) {
        // Exact float comparison; an equal size skips both the paint update and invalidateText.
        if (size != paint.getTextSize()) {
            paint.setTextSize(size);
            invalidateText();
        }
    }

    public void setLetterSpacing(float letterSpacing) {

    }

    public void setTextShadow(float radius, float dx, float dy, int color) {

    }

    public void setEllipsize(TextUtils.TruncateAt ellipsize) {

    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Color states
        int[] drawableState = getDrawableState();
        // Re-resolves the text color for the new state; the changed flag is not needed here.
        updateStateColors(drawableState);
    }

    protected boolean updateStateColors(int[] states) {
        return applyStateColor(states);
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        // Null is stored as an empty string, so after any call text is non-null for measuring and
        // drawing.
        this.text = (text == null) ? "" : text;
        invalidateText();
    }

    private void invalidateText() {
    }

    private boolean applyStateColor(int[] stateSet) {
        // States with no matching entry resolve to 0, fully transparent. This needs textColors to
        // be set, which the constructor does through setTextColors.
        int textColor = this.textColors.getColorForState(stateSet, 0);
        boolean stateChanged = false;
        if (textColor != this.textColor) {
            this.textColor = textColor;
            paint.setColor(textColor);
            stateChanged = true;
        }
        if (stateChanged) {
            invalidate();
            return true;
        }
        return false;
    }

    public void setPaintTypeface(Typeface typeface) {
        // Compared by reference, so an equal but distinct Typeface instance is still applied.
        if (paint.getTypeface() != typeface) {
            paint.setTypeface(typeface);
            invalidateText();
        }
    }

    public void setTypefaceStyle(Typeface typeface, int styleFlags) {
        int typefaceStyle;
        if (styleFlags > 0) {
            if (typeface == null) {
                typeface = Typeface.defaultFromStyle(styleFlags);
            } else {
                typeface = Typeface.create(typeface, styleFlags);
            }
            setPaintTypeface(typeface);
            typefaceStyle = typeface != null ? typeface.getStyle() : 0;
            // Style bits requested but not provided by the font. Example: BOLD_ITALIC (3) with a
            // BOLD (1) font gives need 3 & ~1 = 2, so italic is faked with a -0.25 skew and bold
            // is not.
            int need = styleFlags & ~typefaceStyle;
            paint.setFakeBoldText((need & Typeface.BOLD) != 0);
            paint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            // Zero or negative flags, including the -1 from initAttributes, remove any synthesized
            // bold or skew and apply the typeface unchanged, which may be null.
            paint.setFakeBoldText(false);
            paint.setTextSkewX(0);
            setPaintTypeface(typeface);
        }
    }

    /**
     * Sets the text colors for the different drawable states and applies
     * the one matching the current state.
     *
     * @param colors the list of colors for the different states
     */
    public void setTextColors(ColorStateList colors) {
        // Applied at once against the current drawable state, so the paint color is valid before
        // any state change arrives.
        textColors = colors;
        int[] drawableState = getDrawableState();
        applyStateColor(drawableState);
    }

    public void setNoWrap(boolean noWrap) {

    }

    public void setContent(CharSequence content) {

    }

    public float getTextSize() {
        return paint.getTextSize();
    }

    public void setWordBreak(int i) {

    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getLineHeight() {
        // The font's recommended line spacing is scaled by the layout's multiplier, offset by its
        // extra spacing and rounded by FixedPoint.toFixed: spacing 19, multiplier 1.5 and add 0
        // give 28.5, which rounds to 29.
        if (layout != null) {
            float add = layout.getSpacingAdd();
            float multi = layout.getSpacingMultiplier();
            int h = paint.getFontMetricsInt(null);
            h = FixedPoint.toFixed(h * multi + add);
            return h;
        } else {
            // Without a layout the text size stands in, truncated: 15.7 gives 15.
            return (int) paint.getTextSize();
        }
    }

    public void setFontVariant(String smcp) {

    }

    /**
     * Returns the live paint, so edits through it, as TextStyler makes for decorations, directly
     * change later measuring and drawing.
     */
    public Paint getPaint() {
        return paint;
    }
}
