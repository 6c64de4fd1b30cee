/*
 * Recognizes camelCase border property names and pulls border tokens out of a value that has
 * already been split into an array. The take methods scan left to right, and most of them null out
 * the slot they return, so a later take on the same array skips that token; the order of calls
 * decides which token each one gets. Border style keywords map to integer codes through
 * borderStyleMap, and getBorderStyleOrNone folds unknown words into the same code as "none".
 */
package com.evdavex.stable.style3;

import com.evdavex.stable.style.ColorUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class BorderStyles {

    /**
     * isBorderProperty matches these names exactly and case-sensitively, so "border-left" or
     * "BorderLeft" is not a border property.
     */
    static final List<String> borderProperties = new ArrayList<>();
    static {
        borderProperties.add("border");
        borderProperties.add("borderLeft");
        borderProperties.add("borderTop");
        borderProperties.add("borderRight");
        borderProperties.add("borderBottom");
        borderProperties.add("borderWidth");
        borderProperties.add("borderLeftWidth");
        borderProperties.add("borderTopWidth");
        borderProperties.add("borderRightWidth");
        borderProperties.add("borderBottomWidth");
        borderProperties.add("borderColor");
        borderProperties.add("borderLeftColor");
        borderProperties.add("borderTopColor");
        borderProperties.add("borderRightColor");
        borderProperties.add("borderBottomColor");
        borderProperties.add("borderStyle");
        borderProperties.add("borderLeftStyle");
        borderProperties.add("borderTopStyle");
        borderProperties.add("borderRightStyle");
        borderProperties.add("borderBottomStyle");
        borderProperties.add("borderRadius");
        borderProperties.add("borderTopLeftRadius");
        borderProperties.add("borderTopRightRadius");
        borderProperties.add("borderBottomLeftRadius");
        borderProperties.add("borderBottomRightRadius");
        borderProperties.add("borderImage");
        borderProperties.add("borderImageOutset");
        borderProperties.add("borderImageRepeat");
        borderProperties.add("borderImageSlice");
        borderProperties.add("borderImageSource");
        borderProperties.add("borderImageWidth");
    }

    /**
     * Filled once in the static block below; "solid" through "outset" take 0 to 8, while "none"
     * takes -12, the same code getBorderStyleOrNone returns for any unknown word.
     */
    static Hashtable<String, Integer> borderStyleMap;

    static {
        borderStyleMap = new Hashtable<>();
        borderStyleMap.put("none", -12);
        borderStyleMap.put("solid", 0);
        borderStyleMap.put("hidden", 1);
        borderStyleMap.put("dotted", 2);
        borderStyleMap.put("dashed", 3);
        borderStyleMap.put("double", 4);
        borderStyleMap.put("groove", 5);
        borderStyleMap.put("ridge", 6);
        borderStyleMap.put("inset", 7);
        borderStyleMap.put("outset", 8);
    }

    public static boolean isBorderProperty(String prop) {
        return borderProperties.contains(prop);
    }

    /**
     * Returns the first non-null entry without clearing it, so it sees whatever the clearing take
     * calls have left; an all-null array gives null.
     */
    public static String takeFirst(String[] values) {
        for (int i = 0; i < values.length; i++) {
            String value = values[i];
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Example: for {"1px", "solid", "red"} this returns 0 and leaves {"1px", null, "red"}, so
     * takeFirstMatch and takeFirst then see only the other two tokens.
     */
    public static Integer takeBorderStyle(String[] values) {
        for (int i = 0; i < values.length; i++) {
            String value = values[i];
            if (value == null) {
                continue;
            }
            Integer style = lookupBorderStyle(value);
            if (style != null) {
                values[i] = null;
                return style;
            }
        }
        return null;
    }

    /**
     * Same rule as StyleUtils.takeColor: the first entry ColorUtils.isColor accepts is returned and
     * its slot cleared.
     */
    public static String takeFirstMatch(String[] values) {
        String out;
        for (int i = 0; i < values.length; i++) {
            String value = values[i];
            if (value != null && ColorUtils.isColor(value)) {
                out = value;
                values[i] = null;
                return out;
            }
        }
        return null;
    }

    /**
     * True for "none" and for anything StringUtils.isEmpty calls empty.
     */
    public static boolean isNone(String markup) {
        return DisplayKeywords.isNoneOrEmpty(markup);
    }

    private static Integer lookupBorderStyle(String value) {
        return borderStyleMap.get(value);
    }

    /**
     * Example: "dashed" gives 3, and "wavy" gives -12, the same as "none".
     */
    public static Integer getBorderStyleOrNone(String value) {
        Integer result = lookupBorderStyle(value);
        if(result != null) {
            return result;
        }
        return -12;
    }
}
