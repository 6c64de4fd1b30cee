/*
 * Turns loosely typed script values into Boolean, Float or Integer. parseBoolean is the core that
 * parse, toBoolean and isTrue build on, and toFloat reads the leading number of a string for
 * toInteger to truncate.
 */
package com.evdavex.stable.parse;

/**
 * Reads attribute values that scripts pass as booleans, numbers or strings.
 */
public final class BooleanParser {

    private BooleanParser() {
    }

    /**
     * A Boolean as is, a number as non-zero, "true"/"false" (any case, also "1"/"0", "yes"/"no")
     * as such; anything else, null included, gives null.
     */
    public static Boolean parseBoolean(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // e.g. 0.5 gives true, 0 and -0.0 give false, and NaN gives true since NaN is never
            // equal to 0.
            return ((Number) value).doubleValue() != 0;
        }
        // Any other object, such as a JSON value, is read through its toString.
        String s = value.toString().trim().toLowerCase();
        switch (s) {
            case "true":
            case "1":
            case "yes":
                return Boolean.TRUE;
            case "false":
            case "0":
            case "no":
                return Boolean.FALSE;
            default:
                return null;
        }
    }

    public static Boolean parse(Object value) {
        return parseBoolean(value);
    }

    /**
     * As parseBoolean, with false where that gives null.
     */
    public static boolean toBoolean(Object value) {
        Boolean b = parseBoolean(value);
        return b != null && b;
    }

    public static boolean isTrue(String value) {
        return toBoolean(value);
    }

    /**
     * A number, or a string holding one (units such as "px" after it are ignored); else null.
     */
    public static Float toFloat(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        String s = value.toString().trim();
        int end = 0;
        // Keeps the leading run of digits, signs, dots and exponent letters, e.g. "12.5px" gives
        // "12.5"; a string that starts with a unit gives an empty run.
        while (end < s.length() && ("+-.eE".indexOf(s.charAt(end)) >= 0 || Character.isDigit(s.charAt(end)))) {
            end++;
        }
        try {
            // An empty run or a run such as "1-2" fails to parse, so null comes back.
            return Float.parseFloat(s.substring(0, end));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Integer toInteger(Object value) {
        Float f = toFloat(value);
        // intValue truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
        return f == null ? null : Integer.valueOf(f.intValue());
    }
}
