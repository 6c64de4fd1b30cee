/*
 * Applies CSS-like text settings to Android TextViews: size in dp or sp, typeface family, weight
 * and style, two-state text colors, and HTML text. Line spacing is handled by one
 * LineHeightMarginSpan per view, stored as a view tag. setSpanLeading, setSpanTrailing and the
 * setSpannedText methods create this span on first use, reuse its stored margins, and wrap the
 * whole text in it whenever text is set. Other view tags, keyed by support-library resource ids,
 * carry a bold flag and an alternate display text.
 */
package com.evdavex.stable.style;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.R;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.evdavex.stable.span.DelInsTagHandler;
import com.evdavex.stable.span.LineHeightMarginSpan;
import com.evdavex.stable.style3.TextStyle;

import java.util.ArrayList;
import java.util.List;

public class TextStyler {

    /**
     * These are the generic family names passed to Typeface.create; any other name falls back to
     * sans-serif.
     */
    static final List<String> FONT_FAMILIES = new ArrayList<>();

    static {
        FONT_FAMILIES.add("casual");
        FONT_FAMILIES.add("cursive");
        FONT_FAMILIES.add("serif");
        FONT_FAMILIES.add("monospace");
        FONT_FAMILIES.add("sans");
        FONT_FAMILIES.add("sans-serif");
        FONT_FAMILIES.add("sans-serif-condensed");
        FONT_FAMILIES.add("sans-serif-smallcaps");
        FONT_FAMILIES.add("sans-serif-monospace");
        FONT_FAMILIES.add("serif-monospace");
    }

    public static void applySmallDefault(TextView textView) {
        textView.setTextColor(TextStyle.defaultFlags);
        // Sizes set here are in dp, not sp, so they do not follow the user's font scale.
        setTextSize(textView, 13.333f, false);
    }

    public static void applyNormalDefault(TextView textView) {
        textView.setTextColor(TextStyle.defaultFlags);
        setTextSize(textView, 16f, false);
    }

    private static int buildTypefaceStyle(TextStyle style) {
        int tf = Typeface.NORMAL;
        if (style.isBold()) {
            // The flags are OR-ed, so bold and italic together give 3, which is
            // Typeface.BOLD_ITALIC.
            tf |= Typeface.BOLD;
        }
        if (style.isItalic()) {
            tf |= Typeface.ITALIC;
        }
        return tf;
    }

    private static String resolveDefaultFamily(TextStyle style) {
        return "sans-serif";
    }

    private static String resolveFontFamily(String family) {
        // The first listed name that is a known generic family wins, so "Roboto serif" gives
        // "serif". No match, or no tokens, gives sans-serif.
        String[] fonts = ValueParser.splitValues(family);
        if (fonts == null) return "sans-serif";

        for (String font : fonts) {
            if (FONT_FAMILIES.contains(font)) {
                return font;
            }
        }
        return "sans-serif";
    }

    private static void ensureLinkMovement(TextView textView) {
        // An existing movement method is kept; only a missing one is set, so that links respond to
        // taps.
        if (textView.getMovementMethod() == null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static <T extends TextView> Object getDisplayText(T textView) {
        CharSequence originText = textView.getText();
        // When the bold flag tag is set, the object stored under the other tag is returned instead
        // of the shown text, and it may be null.
        if (TextStyler.hasBoldTag(textView)) {
            return textView.getTag(R.dimen.compat_button_inset_horizontal_material);
        }
        return originText != null ? originText.toString() : "";
    }

    public static <T extends TextView> boolean hasBoldTag(T textView) {
        Boolean bold = (Boolean) textView.getTag(R.dimen.compat_button_inset_vertical_material);
        return bold != null && bold;
    }

    public static void setTextColors(TextView textView, int enabledColorValue, int disabledColorValue) {

        ColorStateList textColors = textView.getTextColors();
        if (textColors != null) {
            // A negative attribute id means "not enabled". The disabled entry comes first because
            // a ColorStateList uses the first matching state set, and the empty set that follows
            // matches every other state.
            int[] disabledState = new int[]{-android.R.attr.state_enabled};
            int dest = textColors.getColorForState(disabledState, textColors.getDefaultColor());
            if (dest == disabledColorValue) {
                disabledColorValue = dest;
            }
            ColorStateList textColorStateList = new ColorStateList(new int[][]{disabledState, new int[0]}, new int[]{disabledColorValue, enabledColorValue});
            textView.setTextColor(textColorStateList);
        } else {
            int[] disabledState = new int[]{-android.R.attr.state_enabled};
            ColorStateList textColorStateList = new ColorStateList(new int[][]{disabledState, new int[0]}, new int[]{disabledColorValue, enabledColorValue});
            textView.setTextColor(textColorStateList);
        }

    }

    public static void setSpanTrailing(TextView textView, final int spacing) {
        final LineHeightMarginSpan span = getSpanHolder(textView);
        if (span == null) {
            setSpannedText(textView, textView.getText(), 0, spacing);
            return;
        }
        // An unchanged height returns early. Otherwise the span is updated in place and font
        // padding is turned off.
        if (span.getFixedHeight() == spacing) {
            return;
        }
        span.setFixedHeight(spacing);
        textView.setIncludeFontPadding(false);
    }

    public static void setFontFamily(TextView textView, String fontFamily) {
        // A numeric value such as "600" is treated as a weight, "bold" sets bold, and any other
        // name resets to the default typeface.
        if (com.evdavex.stable.util2.StringUtils.isNumber(fontFamily)) {
            int weight = Integer.parseInt(fontFamily);
            setFontWeight(textView, weight);
            return;
        }
        if ("bold".equals(fontFamily)) {
            textView.setTypeface(null, Typeface.BOLD);
            return;
        }
        textView.setTypeface(Typeface.DEFAULT);
    }

    public static void applyFontFamily(TextView textView, String fontFamily) {
        // A typeface registered in FontCache takes priority. Otherwise a generic family is
        // created, and the view's current bold and italic style is applied again.
        if (FontCache.hasTypeface(fontFamily)) {
            FontCache.applyTypeface(textView, fontFamily);
            return;
        }
        String lookup = resolveFontFamily(fontFamily);
        textView.setTypeface(Typeface.create(lookup, Typeface.NORMAL), textView.getTypeface() != null ? textView.getTypeface().getStyle() : 0);
    }

    public static void setTextSize(TextView textView, float fontSize) {
        setTextSize(textView, fontSize, false);
    }

    public static void setTextSize(TextView textView, UnitValue fontSize, boolean relative) {
        float value = 16f;
        // A null size falls back to 16.
        if (fontSize != null) {
            value = fontSize.floatValue();
        }
        setTextSize(textView, value, relative);
    }

    public static void setTextSize(TextView textView, float fontSize, boolean relative) {
        // relative selects sp, which follows the user's font scale; otherwise the size is in dp.
        int type = relative ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_DIP;
        textView.setTextSize(type, fontSize);
    }


    public static void setFontWeight(TextView textView, int weight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Typeface oldTypeface = textView.getTypeface();
            int style = oldTypeface != null ? oldTypeface.getStyle() : 0;
            // Style 3 is BOLD_ITALIC, so italic is kept across a weight change from either italic
            // style.
            boolean isItalic = style == Typeface.ITALIC || style == 3;
            Typeface newTypeface = Typeface.create(oldTypeface, weight, isItalic);
            textView.setTypeface(newTypeface);
        } else {
            // Before API 28, only weights of 700 or more have an effect, and they set bold;
            // lighter weights leave the typeface as it is.
            if (weight >= 700) {
                textView.setTypeface(null, Typeface.BOLD);
            }
        }
    }

    public static void setSpanLeading(TextView textView, final int spacing) {
        LineHeightMarginSpan span = getSpanHolder(textView);
        // With no span yet, the text is set again with the given leading and a trailing of -1.
        // Otherwise only the first margin of the existing span changes.
        if (span == null) {
            setSpannedText(textView, textView.getText(), spacing, -1);
            return;
        }
        span.setMargins(spacing, 0);
    }

    public static void applyTextStyle(TextView textView, TextStyle textStyle) {
        if (textStyle == null) {
            // A null style resets to the default typeface at 16 dp.
            textView.setTypeface(Typeface.DEFAULT);
            setTextSize(textView, 16f, false);
            return;
        }
        int style = buildTypefaceStyle(textStyle);
        String family = resolveDefaultFamily(textStyle);
        textView.setTypeface(Typeface.create(family, style));
        if (textStyle.getFontSize() != null) {
            // The size is cut to an int first, so 13.5 becomes 13.
            setTextSize(textView, textStyle.getFontSize().intValue(), false);
        }
    }


    public static void setHtmlText(TextView textView, CharSequence text, boolean escaped, boolean clickable) {
        if (escaped) {
            // Link movement is set before parsing so anchors in the HTML can be tapped. Unescaped
            // text is shown as given, still wrapped in the span.
            if (clickable) {
                ensureLinkMovement(textView);
            }
            text = Html.fromHtml(text.toString(), null, new DelInsTagHandler());
        }
        setSpannedText(textView, text);
    }

    public static final void setSpanHolder(View view, LineHeightMarginSpan span) {
        view.setTag(R.dimen.notification_big_circle_margin, span);
    }

    public static final LineHeightMarginSpan getSpanHolder(View view) {
        return (LineHeightMarginSpan) view.getTag(R.dimen.notification_big_circle_margin);
    }

    public static void setSpannedText(TextView textView, CharSequence text) {
        LineHeightMarginSpan span = getSpanHolder(textView);
        if (span == null) {
            setSpannedText(textView, text, 0, -1);
            return;
        }
        // The existing span's margins are carried over, so new text keeps the same leading and
        // trailing.
        setSpannedText(textView, text, span.getFirstMargin(), span.getFixedHeight());
    }

    public static void setSpannedText(TextView textView, CharSequence text, final int leading, final int trailing) {
        SpannableString result = new SpannableString(text);
        LineHeightMarginSpan span = getSpanHolder(textView);
        // The span is created once per view and stored as a tag, so later calls update that same
        // object.
        if (span == null) {
            span = new LineHeightMarginSpan();
            setSpanHolder(textView, span);
        }
        span.setMargins(leading, 0);
        // Font padding is switched off only when the trailing height actually changes.
        if (trailing != span.getFixedHeight()) {
            span.setFixedHeight(trailing);
            textView.setIncludeFontPadding(false);
        }
        // INCLUSIVE_INCLUSIVE makes text inserted at either end also fall under the span.
        result.setSpan(span, 0, result.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(result);
    }

    public static void setFontStyle(TextView textView, String style) {
        // italic and oblique both map to ITALIC, and any other value resets to the default
        // typeface. A null style throws, as a switch on a null String does.
        switch (style) {
            case "italic":
            case "oblique":
                textView.setTypeface(null, Typeface.ITALIC);
                break;
            case "normal":
            default:
                textView.setTypeface(Typeface.DEFAULT);
                break;
        }
    }

}
