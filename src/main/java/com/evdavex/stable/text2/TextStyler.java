/*
 * Translates named style properties into calls on a StyledTextView or its paint. read maps a
 * property name to the view's current value and hands unknown names to ComponentModule. write
 * walks every key of the props map and dispatches each to an apply method, which pulls its own
 * value back out of the same map by that key. Keys are applied in the map's iteration order, so
 * later keys can override earlier ones, as direction does with the gravity set by textAlign.
 * Placeholder text and placeholder styling share one StyledText kept in a view tag and pushed to
 * the view through setContent after each change.
 */
package com.evdavex.stable.text2;

import android.graphics.Paint;
import android.os.Build;
import android.support.v4.R;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.evdavex.stable.binding.ComponentModule;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.span.StyledText;
import com.evdavex.stable.style.ColorUtils;
import com.evdavex.stable.style.StyleManager;
import com.evdavex.stable.style.StyleTree;
import com.evdavex.stable.style.ValueParser;

public class TextStyler<T extends StyledTextView> extends ComponentModule<T> {
    public TextStyler(RefererListener finder) {
        super(finder);
    }

    @Override
    public Object read(T view, String name) {
        // text and value are two names for the same view text.
        switch (name) {
            case "text":
            case "value":
                return readText(view);
            case "color":
                return readTextColor(view);
            case "textAlign":
                return readTextAlign(view);
            case "maxLines":
                return readMaxLines(view);
            case "lineHeight":
                return readLineHeight(view);
            case "placeholder":
                return readPlaceholder(view);
        }
        // Names not handled here fall through to the base module.
        return super.read(view, name);
    }

    private Object readText(StyledTextView view) {
        return view.getText();
    }

    private Object readTextColor(StyledTextView view) {
        return view.getTextColor();
    }

    private Object readTextAlign(StyledTextView view) {
        int gravity = view.getGravity();
        // The order LEFT, RIGHT, CENTER_HORIZONTAL matters because CENTER_HORIZONTAL (0x01) is a
        // bit subset of both LEFT (0x03) and RIGHT (0x05). Example: RIGHT gives 0x05 & 0x03 =
        // 0x01, which is not LEFT, then 0x05 & 0x05 matches RIGHT. Unset gravity 0 ends in the
        // final left.
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            return "left";
        } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            return "right";
        } else if ((gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
            return "center";
        } else return "left";
    }

    private Object readMaxLines(StyledTextView view) {
        return null;
    }

    private void applyLineHeight(StyledTextView view, String value) {
    }

    private Object readLineHeight(StyledTextView view) {
        // The int line height is boxed as a Float for the caller.
        return (float) view.getLineHeight();
    }

    private Object readPlaceholder(StyledTextView view) {
        return null;
    }

    @Override
    public void write(T view, JsonMap props) {
        // Unknown keys are ignored, since applyProperty's switch has no default.
        for (String key : props.keySet()) {
            applyProperty(view, key, props);
        }
    }

    public void applyProperty(StyledTextView view, String property, JsonMap props) {
        // Each case receives the whole map and reads its value by the same key it matched on.
        switch (property) {
            case "textAlign":
                applyTextAlign(view, props);
                break;
            case "text":
                applyText(view, props);
                break;
            case "lineHeight":
                applyLineHeightProp(view, props);
                break;
            case "direction":
                applyDirection(view, props);
                break;
            case "markupEnabled":
                applyMarkupEnabled(view, props);
                break;
            case "placeholder-class":
                applyPlaceholderClass(view, props);
                break;
            case "placeholder-style":
                applyPlaceholderStyle(view, props);
                break;
            case "color":
                applyColor(view, props);
                break;
            case "fontSize":
                applyFontSize(view, props);
                break;
            case "fontFamily":
                applyFontFamily(view, props);
                break;
            case "fontWeight":
                applyFontWeight(view, props);
                break;
            case "fontStyle":
                applyFontStyle(view, props);
                break;
            case "fontVariant":
                applyFontVariant(view, props);
                break;
            case "textDecoration":
                applyTextDecoration(view, props);
                break;
            case "letterSpacing":
                applyLetterSpacing(view, props);
                break;
            case "textIndent":
                applyTextIndent(view, props);
                break;
            case "textShadow":
                applyTextShadow(view, props);
                break;
            case "whiteSpace":
                applyWhiteSpace(view, props);
                break;
            case "wordBreak":
                applyWordBreak(view, props);
                break;
            case "textOverflow":
                applyTextOverflow(view, props);
                break;
            case "userSelect":
                applyUserSelect(view, props);
                break;
            case "unicodeBidi":
                applyUnicodeBidi(view, props);
                break;
            case "maxLines":
                applyMaxLines(view, props);
                break;
            case "placeholder":
                applyPlaceholder(view, props);
                break;
            case "content":
                applyContent(view, props);
                break;
        }
    }

    protected void applyText(StyledTextView view, JsonMap props) {
        // A null value reaches setText, which stores it as an empty string.
        String text = props.getString("text");
        view.setText(text);
    }

    private void applyLineHeightProp(StyledTextView view, JsonMap props) {
        String lineHeight = props.getString("lineHeight");
        applyLineHeight(view, lineHeight);
    }

    protected void applyTextAlign(StyledTextView view, JsonMap props) {
        String align = props.getString("textAlign");
        // The value must be non-null, since switching on a null String throws
        // NullPointerException; values other than left, center and right leave the gravity
        // unchanged.
        switch (align) {
            case "left":
                view.setGravity(Gravity.LEFT);
                break;
            case "center":
                view.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case "right":
                view.setGravity(Gravity.RIGHT);
                break;
        }
    }

    private void applyTagStyle(StyledTextView view, JsonMap props) {
        // A missing class rule or an empty parse arrives here as null and changes nothing.
        if (props == null) return;
        // the placeholder span is kept on the view under this tag key
        StyledText span = (StyledText) view.getTag(R.dimen.notification_content_margin_start);
        // The span is created once per view, empty, and shared with applyPlaceholder, so style and
        // text accumulate on the same object in either order.
        if (span == null) {
            span = new StyledText("");
            view.setTag(R.dimen.notification_content_margin_start, span);
        }
        String colorValue = props.getString("color");
        // The span color changes only when the value parses to a non-null color.
        Integer tagColor = ColorUtils.parseColorOrNull(colorValue);
        if (tagColor != null) {
            span.setColor(tagColor);
        }

        String fontSize = props.getString("fontSize");
        if (fontSize != null) {
            // intValue truncates the parsed size toward zero, so 14.6 becomes 14.
            span.setTextSize(ValueParser.parseSingleValue(fontSize).intValue());
        }
        // The whole span is re-sent after each change so the view gets the merged text and style.
        view.setContent(span.toSpannable());
    }

    private void applyContent(StyledTextView view, JsonMap props) {
    }

    private void applyPlaceholderClass(StyledTextView view, JsonMap props) {
        String clazz = props.getString("placeholder-class");
        String tagName = ViewUtils.getViewLabel(view);
        // The rule is found by the view's label and the class name through the host's style
        // manager, and only its default style is used.
        StyleTree rule = getHost().getStyleManager().findRule(tagName, clazz);
        JsonMap styles = (rule != null) ? rule.getDefaultStyle() : null;
        applyTagStyle(view, styles);
    }

    private void applyPlaceholderStyle(StyledTextView view, JsonMap props) {
        String style = props.getString("placeholder-style");
        // The inline style string is parsed into the same kind of map a class rule yields, then
        // takes the same path.
        JsonMap styleProps = StyleManager.parseStyle(style);
        applyTagStyle(view, styleProps);
    }

    private void applyColor(StyledTextView view, JsonMap props) {
    }

    private void applyFontSize(StyledTextView view, JsonMap props) {
    }

    private void applyFontFamily(StyledTextView view, JsonMap props) {
    }

    private void applyFontWeight(StyledTextView view, JsonMap props) {
    }

    private void applyFontStyle(StyledTextView view, JsonMap props) {
    }

    private void applyFontVariant(StyledTextView view, JsonMap props) {
        String fontVariant = props.getString("fontVariant");
        // Only normal and small-caps are recognized, and the view call is made only on Lollipop
        // and later; otherwise nothing changes.
        switch (fontVariant) {
            case "normal":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setFontVariant("normal");
                }
                break;
            case "small-caps":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setFontVariant("smcp");
                }
                break;
        }
    }

    private void applyTextDecoration(StyledTextView view, JsonMap props) {
        String decoration = props.getString("textDecoration");
        Paint paint;
        // setFlags replaces the paint's whole flag set, so anti-aliasing is turned back on right
        // after. The two decorations also exclude each other: underline clears an earlier
        // line-through. Other values leave the paint untouched.
        switch (decoration) {
            case "line-through":
                paint = view.getPaint();
                paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                paint.setAntiAlias(true);
                break;
            case "underline":
                paint = view.getPaint();
                paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
                paint.setAntiAlias(true);
                break;
        }
    }

    private void applyLetterSpacing(StyledTextView view, JsonMap props) {
        // Dividing the pixel length by the text size gives a fraction of the font size: 3 px at
        // size 15 gives 0.2. A text size of 0 yields infinity or NaN instead of an exception.
        float value = getPixels(props, "letterSpacing");
        // spacing is passed relative to the text size
        float spacing = value / view.getTextSize();
        view.setLetterSpacing(spacing);
    }

    private void applyTextIndent(StyledTextView view, JsonMap props) {
    }

    private void applyTextShadow(StyledTextView view, JsonMap props) {
        String shadow = props.getString("textShadow");
        String[] values = ValueParser.splitValues(shadow);
        // Fewer than two parts leave the shadow unchanged.
        if (values.length < 2) {
            return;
        }
        // Defaults for the parts left out: black, blur 1, no offset. With exactly two values only
        // the offsets are taken, and the color and blur keep their defaults.
        int color = ColorUtils.BLACK;
        float blur = 1;
        float dx = 0;
        float dy = 0;
        // Four or more parts are read as dx, dy, blur and color, with black as the color fallback;
        // parts past the fourth are ignored.
        if (values.length > 3) {
            dx = toPixels(values[0]);
            dy = toPixels(values[1]);
            blur = toPixels(values[2]);
            String colorValue = values[3];
            color = ColorUtils.parseColorOr(colorValue, color);
        } else if (values.length > 2) {
            dx = toPixels(values[0]);
            dy = toPixels(values[1]);
            String colorValue = values[2];
            if (!ColorUtils.isColor(colorValue)) {
                blur = toPixels(colorValue);
            } else {
                color = ColorUtils.parseColorOr(colorValue, color);
            }
        } else {
            dx = toPixels(values[0]);
            dy = toPixels(values[1]);
        }
        view.setTextShadow(blur, dx, dy, color);
    }

    private void applyWhiteSpace(StyledTextView view, JsonMap props) {
        String whiteSpace = props.getString("whiteSpace");
        if (whiteSpace == null) {
            return;
        }
        // Substring match, so any value containing nowrap turns wrapping off, and every other
        // value turns it back on.
        boolean nowrap = whiteSpace.contains("nowrap");
        view.setNoWrap(nowrap);
    }

    private void applyWordBreak(StyledTextView view, JsonMap props) {
        String wordBreak = props.getString("wordBreak");
        // break-all and keep-all pass 1 and 2 to the view on Marshmallow and later only; normal
        // and unknown values make no call.
        switch (wordBreak) {
            case "break-all":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    view.setWordBreak(1);
                }
                break;
            case "normal":
                break;
            case "keep-all":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    view.setWordBreak(2);
                }
                break;
        }
    }

    private void applyTextOverflow(StyledTextView view, JsonMap props) {
        String overflow = props.getString("textOverflow");
        // Only ellipsis is handled, as truncation at the end; other values leave the previous
        // setting.
        switch (overflow) {
            case "ellipsis":
                view.setEllipsize(TextUtils.TruncateAt.END);
                break;
        }
    }

    private void applyUserSelect(StyledTextView view, JsonMap props) {
    }

    private void applyUnicodeBidi(StyledTextView view, JsonMap props) {
    }

    private void applyDirection(StyledTextView view, JsonMap props) {
        String direction = props.getString("direction");
        // ltr and rtl also set the matching gravity, overriding any textAlign applied earlier in
        // the same write; inherit changes only the text direction.
        switch (direction) {
            case "ltr":
                view.setTextDirection(View.TEXT_DIRECTION_LTR);
                view.setGravity(Gravity.LEFT);
                break;
            case "rtl":
                view.setTextDirection(View.TEXT_DIRECTION_RTL);
                view.setGravity(Gravity.RIGHT);
                break;
            case "inherit":
                view.setTextDirection(View.TEXT_DIRECTION_INHERIT);
                break;
        }
    }

    private void applyMarkupEnabled(StyledTextView view, JsonMap props) {
    }

    private void applyMaxLines(StyledTextView view, JsonMap props) {
    }

    private void applyPlaceholder(StyledTextView view, JsonMap props) {
        // Shares the tagged span with applyTagStyle. A newly made span is built with this text,
        // and an existing one keeps its color and size while taking the new text.
        String placeholder = props.getString("placeholder");
        StyledText span = (StyledText) view.getTag(R.dimen.notification_content_margin_start);
        if (span == null) {
            span = new StyledText(placeholder);
            view.setTag(R.dimen.notification_content_margin_start, span);
        }
        span.setText(placeholder);
        view.setContent(span.toSpannable());
    }
}
