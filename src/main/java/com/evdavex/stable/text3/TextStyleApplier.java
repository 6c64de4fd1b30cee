/*
 * Applies and reads style and content properties on a TextView from a JsonMap of named values.
 * write walks every key of the map, and applyProperty sends each known name to its handler;
 * unknown names are ignored. Several handlers keep state on the view as tags: the last rendered
 * text, the raw line-height string, a shared StyledText for the placeholder, and a markup flag.
 * These tags let later calls skip unchanged text, recompute line height after a font size change,
 * and merge placeholder text with its style. read maps a few property names back to current view
 * values and passes the rest to the superclass.
 */
package com.evdavex.stable.text3;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.R;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evdavex.stable.binding.ComponentModule;
import com.evdavex.stable.color.ResourceUtils;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.span.StyledText;
import com.evdavex.stable.style.ColorUtils;
import com.evdavex.stable.style.StyleManager;
import com.evdavex.stable.style.StyleParseException;
import com.evdavex.stable.style.StyleTree;
import com.evdavex.stable.style.TextStyler;
import com.evdavex.stable.style.UnitValue;
import com.evdavex.stable.style.ValueParser;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.util2.TextStyle;

public class TextStyleApplier<T extends TextView> extends ComponentModule<T> {

    /**
     * Integer.MAX_VALUE is what applyMaxLines sets when there is no limit, so it reads back as
     * null, matching the null input that clears the limit.
     */
    private Object readMaxLines(T v) {
        int nMaxLines = v.getMaxLines();
        return nMaxLines == Integer.MAX_VALUE ? null : nMaxLines;
    }

    private Object readHint(T v) {
        CharSequence obj = v.getHint();
        return obj != null ? obj.toString() : null;
    }

    private Object readText(T v) {
        return TextStyler.getDisplayText(v);
    }

    /**
     * Order matters: the CENTER_HORIZONTAL bit is also part of LEFT and RIGHT, so the wider masks
     * are tested first. A gravity with no horizontal bits reports left.
     */
    private Object readTextAlign(T v) {
        int nGravity = v.getGravity();
        if ((nGravity & Gravity.LEFT) == Gravity.LEFT) {
            return "left";
        } else if ((nGravity & Gravity.RIGHT) == Gravity.RIGHT) {
            return "right";
        } else if ((nGravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
            return "center";
        }else {
            return "left";
        }
    }

    private Object readColor(T v) {
        return v.getCurrentTextColor();
    }

    /**
     * Each handler reads only its own key from properties. A name not listed here has no effect.
     */
    public void applyProperty(T v, String property, JsonMap properties) {
        switch (property) {
            case "text":
                applyText(v, properties);
                break;
            case "content":
                applyContent(v, properties);
                break;
            case "unicodeBidi":
                applyUnicodeBidi(v, properties);
                break;
            // Standard styling stuff
            case "fontSize":
                applyFontSize(v, properties);
                break;
            case "fontWeight":
                applyFontWeight(v, properties);
                break;
            case "fontVariant":
                applyFontVariant(v, properties);
                break;
            case "textAlign":
                applyTextAlign(v, properties);
                break;
            case "fontFamily":
                applyFontFamily(v, properties);
                break;
            case "lineHeight":
                applyLineHeightProperty(v, properties);
                break;
            case "color":
                applyColor(v, properties);
                break;
            case "direction":
                applyDirection(v, properties);
                break;
            case "fontStyle":
                applyFontStyle(v, properties);
                break;
            case "textDecoration":
                applyTextDecoration(v, properties);
                break;
            case "textIndent":
                applyTextIndent(v, properties);
                break;
            case "textOverflow":
                applyTextOverflow(v, properties);
                break;
            case "textShadow":
                applyTextShadow(v, properties);
                break;
            case "whiteSpace":
                applyWhiteSpace(v, properties);
                break;
            case "wordBreak":
                applyWordBreak(v, properties);
                break;
            case "userSelect":
                applyUserSelect(v, properties);
                break;
            case "letterSpacing":
                applyLetterSpacing(v, properties);
                break;
            case "placeholder":
                applyPlaceholder(v, properties);
                break;
            case "placeholder-class":
                applyPlaceholderClass(v, properties);
                break;
            case "placeholder-style":
                applyPlaceholderStyle(v, properties);
                break;
            case "maxLines":
                applyMaxLines(v, properties);
                break;
            case "markupEnabled":
                applyMarkupEnabled(v, properties);
                break;
        }
    }

    private void applyContent(T v, JsonMap properties) {
        // The content value replaces the text that is shown now.
        String strContent = StringUtils.sanitize(properties.getValue("content"));
        applyTextContent(v, strContent);
    }

    /**
     * ltr and rtl also replace the gravity with LEFT or RIGHT, overriding any earlier textAlign;
     * inherit leaves gravity as it is. Other values do nothing.
     */
    private void applyDirection(T v, JsonMap properties) {
        String strDirection = properties.getValue("direction");
        switch (strDirection) {
            case "ltr":
                v.setTextDirection(View.TEXT_DIRECTION_LTR);
                v.setGravity(Gravity.LEFT);
                break;
            case "rtl":
                v.setTextDirection(View.TEXT_DIRECTION_RTL);
                v.setGravity(Gravity.RIGHT);
                break;
            case "inherit":
                v.setTextDirection(View.TEXT_DIRECTION_INHERIT);
                break;
        }
    }

    /**
     * A color that parses strictly is passed as both colors to TextStyler.setTextColors. On a
     * parse failure the view falls back to the textColor of the theme's textAppearance, loaded as
     * a ColorStateList.
     */
    private void applyColor(T v, JsonMap properties) {
        String strColor = properties.getValue("color");
        try {
            int c = ColorUtils.parseColorStrict(strColor);
            TextStyler.setTextColors(v, c, c);
        } catch (StyleParseException e) {
            e.printStackTrace();
            int c = ResourceUtils.resolveStyledResource(getContext(),
                    android.R.attr.textAppearance, android.R.attr.textColor);
            ColorStateList colorStateList = getContext().getResources().getColorStateList(c);
            v.setTextColor(colorStateList);
        }
    }

    /**
     * Quotes are stripped first, so a quoted and an unquoted family name reach TextStyler the same
     * way.
     */
    private void applyFontFamily(T v, JsonMap properties) {
        String strFontFamily = properties.getValue("fontFamily");
        strFontFamily = ValueParser.stripQuotes(strFontFamily);
        TextStyler.applyFontFamily(v, strFontFamily);
    }

    /**
     * The size is resolved to pixels by the host's style manager. A line height applied earlier is
     * kept as its raw string, so it is reapplied here: a unitless 1.5 becomes 1.5 times the new
     * text size instead of staying at the old pixel count.
     */
    private void applyFontSize(T v, JsonMap properties) {
        String strFontSize = properties.getValue("fontSize");

        UnitValue uv = ValueParser.parseSingleValue(strFontSize);
        int s = getHost().getStyleManager().resolveValue(uv).intValue();
        TextStyler.setTextSize(v, s, false);

        // Because line-height values relative to font size...
        String strLineHeight = (String)v.getTag(R.dimen.notification_large_icon_height);
        if (strLineHeight != null) {
            applyLineHeight(v, strLineHeight);
        }
    }

    /**
     * Null text is ignored. The last rendered string is kept under the tag key, and an equal
     * string returns early, so repeating the same text does not render it again. A new string is
     * stored before TextStyler.setHtmlText renders it.
     */
    public static void applyTextContent(TextView v, String strText) {
        if (strText == null) {
            return;
        }

        if (strText.equals(v.getTag(R.dimen.compat_button_inset_horizontal_material))) {
            return;
        }
        v.setTag(R.dimen.compat_button_inset_horizontal_material, strText);

        TextStyler.setHtmlText(v, strText, TextStyler.hasBoldTag(v), false);
    }

    /**
     * Three forms give a pixel height. A plain number multiplies the text size, so 1.5 at size 20
     * gives 30. Unit code 1 is resolved by the style manager, and unit code 3 multiplies the text
     * size by the parsed value. Any other unit leaves -1, which returns before anything is applied
     * or stored.
     */
    private void applyLineHeight(T v, String scLineHeight) {
        int nLineHeight = -1;
        if (StringUtils.isNumber(scLineHeight)) {
            float fLineHeight = Float.parseFloat(scLineHeight);
            nLineHeight = (int)(v.getTextSize() * fLineHeight);
        } else {
            UnitValue uv = ValueParser.parseSingleValue(scLineHeight);
            if (uv.getUnit() == 1) {
                nLineHeight = getHost().getStyleManager().resolveValue(uv).intValue();
            }else if (uv.getUnit() == 3) {
                nLineHeight = (int)(v.getTextSize() * uv.floatValue());
            }
        }

        if (nLineHeight < 0) {
            return;
        }
        TextStyler.setSpanTrailing(v, nLineHeight);

        // Save this in case text size changes later on; conversions from % need to be redone
        v.setTag(R.dimen.notification_large_icon_height, scLineHeight);
    }

    @Override
    public Object read(T v, String property) {
        // value and text both return the display text. Names not handled here go to
        // ComponentModule.read.
        switch (property) {
            case "value":
            case "text":
                return readText(v);
            case "textAlign":
                return readTextAlign(v);
            case "color":
                return readColor(v);
            case "maxLines":
                return readMaxLines(v);
            case "placeholder":
                return readHint(v);
            case "lineHeight":
                return readLineHeight(v);
        }
        return super.read(v, property);
    }

    /**
     * Reports the view's current line height in pixels as a float, not the string that was given
     * to lineHeight.
     */
    private Object readLineHeight(T v) {
        return (float)v.getLineHeight();
    }

    @Override
    public void write(T v, JsonMap properties) {
        // Properties are applied in the map's key order. textAlign and direction both set gravity,
        // so whichever comes later wins.
        for (String property : properties.keySet()) {
            applyProperty(v, property, properties);
        }
    }

    public TextStyleApplier(RefererListener referer) {
        super(referer);
    }

    /**
     * A null map means no style was found, and the hint is left unchanged. The StyledText under
     * the tag is shared with applyPlaceholder. A style applied before the placeholder text
     * therefore starts from an empty string and keeps its color and size when the text arrives.
     * Color is applied only when it parses. Font size takes the parsed integer without resolving
     * it through the style manager.
     */
    private void applyHintStyle(T v, JsonMap properties) {
        if (properties == null) {
            return;
        }

        StyledText stHint = (StyledText)v.getTag(
                R.dimen.notification_content_margin_start);
        if (stHint == null) {
            stHint = new StyledText("");
            v.setTag(R.dimen.notification_content_margin_start, stHint);
        }

        Integer nColor = ColorUtils.parseColorOrNull(properties.getValue("color"));
        if (nColor != null) {
            stHint.setColor(nColor);
        }

        String strFontSize = properties.getValue("fontSize");
        if (strFontSize != null) {
            int nValue = ValueParser.parseSingleValue(strFontSize).intValue();
            stHint.setTextSize(nValue);
        }

        v.setHint(stHint.toSpannable());
    }

    private void applyFontStyle(T v, JsonMap properties) {
        String strFontStyle = properties.getValue("fontStyle");
        TextStyler.setFontStyle(v, strFontStyle);
    }

    /**
     * Font feature settings are only set on Lollipop and later, so older devices ignore this
     * property; small-caps maps to the smcp feature tag.
     */
    private void applyFontVariant(T v, JsonMap properties) {
        String strFontVariant = properties.getValue("fontVariant");
        switch (strFontVariant) {
            case "small-caps":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    v.setFontFeatureSettings("smcp");
                }
                break;
            case "normal":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    v.setFontFeatureSettings("normal");
                }
                break;
        }
    }

    private void applyFontWeight(T v, JsonMap properties) {
        String strFontWeight = properties.getValue("fontWeight");
        TextStyler.setFontFamily(v, strFontWeight);
    }

    /**
     * setLetterSpacing takes ems, so the length is divided by the text size: 2 at a text size of
     * 20 gives 0.1.
     */
    private void applyLetterSpacing(T v, JsonMap properties) {
        float fLetterSpacing = getPixels(properties, "letterSpacing") / v.getTextSize();
        v.setLetterSpacing(fLetterSpacing);
    }

    private void applyLineHeightProperty(T v, JsonMap properties) {
        String strLineHeight = properties.getValue("lineHeight");
        applyLineHeight(v, strLineHeight);
    }

    /**
     * The flag is stored on the view as a tag. Existing display text is rendered again through
     * setHtmlText only when TextStyler.hasBoldTag reports true for the view and the text is
     * non-empty.
     */
    private void applyMarkupEnabled(T v, JsonMap properties) {
        Object bb = properties.getBoolean("markupEnabled");
        v.setTag(R.dimen.compat_button_inset_vertical_material, bb);

        // Refresh the text if that was so
        String strText = (String)TextStyler.getDisplayText(v);
        if (TextStyler.hasBoldTag(v) && strText != null && strText.length() > 0) {
            TextStyler.setHtmlText(v, strText, true, false);
        }
    }

    /**
     * This acts only when the key is present. A number limits the lines and ends truncated text
     * with an ellipsis. Null removes both the limit and the ellipsis, and readMaxLines then
     * reports null.
     */
    private void applyMaxLines(T v, JsonMap properties) {
        if (properties.has("maxLines")) {
            Integer nMaxLines = properties.getInteger("maxLines");
            if (nMaxLines != null) {
                v.setMaxLines(nMaxLines);
                v.setEllipsize(TextUtils.TruncateAt.END);
            }else {
                v.setMaxLines(Integer.MAX_VALUE);
                v.setEllipsize(null);
            }
        }
    }

    /**
     * Reuses the StyledText under the tag if there is one, so any color and size set by
     * placeholder-class or placeholder-style stay with the new text.
     */
    private void applyPlaceholder(T v, JsonMap properties) {
        String strHint = properties.getValue("placeholder");
        StyledText stHint = (StyledText)v.getTag(R.dimen.notification_content_margin_start);
        if (stHint == null) {
            stHint = new StyledText(strHint);
            v.setTag(R.dimen.notification_content_margin_start, stHint);
        }
        stHint.setText(strHint);

        v.setHint(stHint.toSpannable());
    }

    /**
     * Looks up the rule for this view's label and the given class. A missing rule passes null,
     * which applyHintStyle treats as no change.
     */
    private void applyPlaceholderClass(T v, JsonMap properties) {
        String strClass = properties.getValue("placeholder-class");
        String strView = ViewUtils.getViewLabel(v);
        StyleTree style = getHost().getStyleManager().findRule(strView, strClass);
        JsonMap jsonStyle = style != null ? style.getDefaultStyle() : null;
        applyHintStyle(v, jsonStyle);
    }

    /**
     * The inline style string is parsed into a JsonMap and applied to the hint the same way as a
     * class rule.
     */
    private void applyPlaceholderStyle(T v, JsonMap properties) {
        String strStyle = properties.getValue("placeholder-style");
        JsonMap jStyle = StyleManager.parseStyle(strStyle);
        applyHintStyle(v, jStyle);
    }

    /**
     * Text becomes selectable only when the value maps to TextStyle.TEXT; any other value makes it
     * unselectable.
     */
    private void applyUserSelect(T v, JsonMap properties) {
        String strSelect = properties.getValue("userSelect");
        TextStyle select = TextStyle.fromString(strSelect);
        v.setTextIsSelectable(select == TextStyle.TEXT);
    }

    /**
     * setFlags replaces the whole flag set, so anti-aliasing is turned back on afterwards. Other
     * values leave the paint unchanged.
     */
    private void applyTextDecoration(T v, JsonMap properties) {
        String strDecoration = properties.getValue("textDecoration");
        switch (strDecoration) {
            case "underline":
                v.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                v.getPaint().setAntiAlias(true);
                break;
            case "line-through":
                v.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                v.getPaint().setAntiAlias(true);
                break;
        }
    }

    /**
     * A value whose intValue is zero returns early. Unit code 1 is resolved by the style manager;
     * unit code 3 scales the view's current width. Before layout getWidth is 0, so that form gives
     * no margin, and other units apply a margin of 0.
     */
    private void applyTextIndent(T v, JsonMap properties) {
        String strIndent = properties.getValue("textIndent");

        UnitValue uv = ValueParser.parseSingleValue(strIndent);
        if (uv.intValue() == 0) {
            return;
        }

        int nLeadingMargin = 0;
        if (uv.getUnit() == 1) {
            nLeadingMargin = getHost().getStyleManager().resolveValue(uv).intValue();
        }else if (uv.getUnit() == 3) {
            int maxSize = v.getWidth();
            nLeadingMargin = (int)(maxSize * uv.floatValue());
        }

        TextStyler.setSpanLeading(v, nLeadingMargin);
    }

    /**
     * Only ellipsis is handled, and it truncates at the end. Other values leave the current
     * ellipsizing unchanged.
     */
    private void applyTextOverflow(T v, JsonMap properties) {
        String strOverflow = properties.getValue("textOverflow");
        switch (strOverflow) {
            case "ellipsis":
                v.setEllipsize(TextUtils.TruncateAt.END);
                break;
        }
    }

    private void applyTextShadow(T v, JsonMap properties) {
        String strShadow = properties.getValue("textShadow");
        String[] arr = ValueParser.splitValues(strShadow);
        // With 2 values, they are dx and dy with the default radius of 1 and black.
        // With 3 values, the third is a colour or a blur radius. With 4 or more, the order is x,
        // y, blur, colour.
        if (arr.length < 2) {
            return; // Formats are 'x y color' or 'x y blur color'
        }

        int nShadowColor = ColorUtils.BLACK;

        int nRadius = 1;
        int dx = 0, dy = 0;

        // Four tokens such as 1 2 3 c give dx 1, dy 2, radius 3 and color c, falling back to black
        // if c doesn't parse. Tokens past the fourth are ignored.
        if (arr.length > 3) {
            dx = parseLength(arr[0]);
            dy = parseLength(arr[1]);
            nRadius = parseLength(arr[2]);
            nShadowColor = ColorUtils.parseColorOr(arr[3], nShadowColor);
        }else if (arr.length > 2) {
            dx = parseLength(arr[0]);
            dy = parseLength(arr[1]);
            // With three tokens, the third is taken as the color when ColorUtils.isColor accepts
            // it, and otherwise as the blur radius.
            if (!ColorUtils.isColor(arr[2])) {
                nRadius = parseLength(arr[2]);
            }else {
                nShadowColor = ColorUtils.parseColorOr(arr[2], nShadowColor);
            }
        }else {
            dx = parseLength(arr[0]);
            dy = parseLength(arr[1]);
        }

        v.setShadowLayer(nRadius, dx, dy, nShadowColor);
    }

    private void applyUnicodeBidi(T v, JsonMap properties) {
    }

    private void applyWhiteSpace(T v, JsonMap properties) {
        String strSpace = properties.getValue("whiteSpace");
        if (strSpace == null) {
            return;
        }

        // 'nowrap' turns setSingleLine(true) on
        boolean bNoWrap = strSpace.contains("nowrap");
        v.setSingleLine(bNoWrap);
    }

    /**
     * Break strategies are only set on Marshmallow and later; break-all maps to high quality and
     * keep-all to balanced.
     */
    private void applyWordBreak(T v, JsonMap properties) {
        String strWordBreak = properties.getValue("wordBreak");
        switch (strWordBreak) {
            case "normal":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                }
                break;
            case "break-all":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    v.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY);
                }
                break;
            case "keep-all":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    v.setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED);
                }
                break;
        }
    }

    /**
     * Goes through applyTextContent, so applying the text that is already shown does nothing.
     */
    protected void applyText(T v, JsonMap properties) {
        String strText = properties.getValue("text");
        applyTextContent(v, strText);
    }

    /**
     * Gravity is replaced, not combined, so a textAlign applied after direction overrides its
     * gravity. Values other than these three leave gravity unchanged.
     */
    protected void applyTextAlign(T v, JsonMap properties) {
        String strAlign = properties.getValue("textAlign");
        switch (strAlign) {
            case "center":
                v.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case "left":
                v.setGravity(Gravity.LEFT);
                break;
            case "right":
                v.setGravity(Gravity.RIGHT);
                break;
        }
    }
}
