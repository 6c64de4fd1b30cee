/*
 * Enum of the four user-select keywords with a lenient lookup: input is trimmed and matched
 * case-insensitively by name, so " None " gives NONE.
 */
package com.evdavex.stable.util2;

/**
 * Values of the css user-select property.
 */
public enum TextStyle {
    AUTO, NONE, TEXT, ALL;

    /**
     * The value named by the css keyword (any case); AUTO for null or an unknown keyword.
     */
    public static TextStyle fromString(String value) {
        if (value != null) {
            for (TextStyle style : values()) {
                if (style.name().equalsIgnoreCase(value.trim())) {
                    return style;
                }
            }
        }
        return AUTO;
    }
}
