/*
 * Pulls single tokens out of a style value already split into an array, and gets or installs the
 * ShadowDrawable background that a View is styled through. Most take methods return the first
 * accepted non-null token and null its slot, so calls on the same array must run in the order that
 * gives each token to the right reader. takePositions reads without clearing. Parsing of values
 * and colors is passed on to ValueParser and ColorFormat.
 */
package com.evdavex.stable.style3;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.evdavex.stable.css.ColorFormat;
import com.evdavex.stable.shadow.ShadowDrawable;
import com.evdavex.stable.style.ColorUtils;
import com.evdavex.stable.style.NodeList;
import com.evdavex.stable.style.UnitValue;
import com.evdavex.stable.style.ValueParser;
import com.evdavex.stable.util2.StringUtils;

public class StyleUtils {

    static final float[] scratchFloats = new float[4];

    /**
     * Returns null at once when StringUtils.isEmpty reports the array empty.
     */
    public static String takeColor(String[] params) {
        String out;
        if(StringUtils.isEmpty(params)) {
            return null;
        }
        for (int i = 0; i < params.length; i++) {
            String value = params[i];
            if(value != null && ColorUtils.isColor(value)) {
                out = value;
                params[i] = null;
                return out;
            }
        }
        return null;
    }

    /**
     * Returns the text ColorFormat.normalize produces for the first token it accepts, not the
     * token itself, and clears that token's slot.
     */
    public static String takeUrl(String[] params) {
        String out;
        if(StringUtils.isEmpty(params)) {
            return null;
        }
        for (int i = 0; i < params.length; i++) {
            String value = params[i];
            if(value != null && null != (out = parseColor(value) )) {
                params[i] = null;
                return out;
            }
        }
        return null;
    }


    /**
     * Keeps the first two tokens that ValueParser accepts and ignores the rest. Example: if only
     * "10px" and "20%" parse, the result is [10px, 20%]; with one parsed token, the second slot
     * stays null.
     */
    public static UnitValue[] takePositions(String[] params) {
        UnitValue out;
        if(StringUtils.isEmpty(params)) {
            return null;
        }
        final NodeList poso = new NodeList(2);
        for (int i = 0; i < params.length; i++) {
            String value = params[i];
            if(value != null && null != (out = parseValue(value) )) {
                poso.addChild(out);
            }
        }
        if(poso.size() == 0) {
            return null;
        }
        UnitValue[] positions = new UnitValue[2];
        if (1 <= poso.size()) {
            positions[0] = poso.getChild(0);
        }

        if (2 <= poso.size()) {
            positions[1] = poso.getChild(1);
        }
        return positions;
    }


    public static UnitValue parseValue(String param) {
        return ValueParser.parseSingleValue(param);
    }

    public static String parseColor(String color) {
        return ColorFormat.normalize(color);
    }

    /**
     * A missing background is created only when create is true, but a background of another
     * Drawable type is replaced by a default ShadowDrawable even when create is false.
     */
    public static ShadowDrawable getOrCreateBackground(View target, boolean create) {
        Drawable result = target.getBackground();
        try {
            if (result == null) {
                if (!create) return null;
                ShadowDrawable background = ShadowDrawable.createDefaultShadow();
                result = background;
                target.setBackground(background);
                return background;
            }

            if (!(result instanceof ShadowDrawable)) {
                result = ShadowDrawable.createDefaultShadow();
                target.setBackground(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (ShadowDrawable) result;
    }

    /**
     * Case-sensitive prefix test on the raw value.
     */
    public static boolean isLinearGradient(String value) {
        return value.startsWith("linear-gradient");
    }

    public static String takeBackgroundRepeat(String[] parts){
        String out;
        if(StringUtils.isEmpty(parts)) {
            return null;
        }
        for (int i = 0; i < parts.length; i++) {
            String value = parts[i];
            // Slots nulled by earlier take calls are passed over.
            if(null == value) {
                continue;
            }

            switch (value) {
                case "repeat":
                case "no-repeat":
                case "repeat-x":
                case "repeat-y":
                    out = value;
                    break;
                default:
                    out = null;
            }

            if(out == null) {
                return out;
            }
            parts[i] = null;
            return out;

        }
        return null;
    }

}
