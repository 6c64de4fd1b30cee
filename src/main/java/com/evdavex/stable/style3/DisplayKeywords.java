/*
 * Turns one keyword into an integer code, trying the position words of PositionKeywords first and
 * then visibility, display and background-size words; any other text, null included, gives
 * defaultValue.
 */
package com.evdavex.stable.style3;

import com.evdavex.stable.util2.StringUtils;

public class DisplayKeywords extends PositionKeywords {

    public static final Integer defaultValue = 0;

    public static Integer parsePosition(String markup) {

        // Switching on a null String would throw, so null becomes "", which reaches the default
        // branch and yields 0.
        if(markup == null) {
            markup = "";
        }

        int out;
        Integer codd = PositionKeywords.parsePosition(markup);
        if(codd != null) {
            return codd;
        }
        switch (markup) {
            // Visibility
            case "visible":
                return 0;
            case "hidden":
                return 4;
            case "collapse":
                return 8;

            // Display
            case "flex":
                out = -13;
                break;
            case "block":
                out = -14;
                break;
            case "none":
                out = -12;
                break;

            // Background-size
            case "auto":
                out = -2;
                break;
            case "cover":
                out = -15;
                break;
            case "contain":
                out = -16;
                break;

            // "visible" also returns 0, so a caller cannot tell it from an unknown word.
            default:
                return defaultValue;
        }

        return out;
    }

    public static boolean isNoneOrEmpty(String markup) {
        return StringUtils.isEmpty(markup)
                || "none".equals(markup);
    }
}
