/*
 * Null-tolerant string, number and colour helpers, all static on a class that cannot be
 * instantiated. Emptiness and equality checks treat null as empty, or as equal only to null.
 * Number parsing turns bad text into 0 or false. Colour handling goes through one strict parser
 * that throws, wrapped by parseColor (transparent on failure) and isColor (false on failure). The
 * other methods are independent one-liners or aliases.
 */
package com.evdavex.stable.util2;

import android.graphics.Color;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * String helpers shared by the whole runtime.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isEmpty(Object[] values) {
        return values == null || values.length == 0;
    }

    public static boolean isNullOrEmpty(String value) {
        return isEmpty(value);
    }

    public static boolean isBlank(String value) {
        // trim drops every leading and trailing char up to U+0020, so tabs and newlines alone
        // count as blank.
        return value == null || value.trim().length() == 0;
    }

    public static boolean equals(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    public static boolean areEqual(String first, String second) {
        return equals(first, second);
    }

    public static boolean isEqual(String first, String second) {
        return equals(first, second);
    }

    public static boolean sameText(String first, String second) {
        // Null-safe and case-insensitive: null matches only null, since equalsIgnoreCase(null) is
        // false.
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }

    /** Text of a Base64 literal, through the platform's codec; an empty literal stays empty. */
    public static String decode(String encoded) {
        if (isEmpty(encoded)) {
            return "";
        }
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static String plain(String encoded) {
        return decode(encoded);
    }

    public static String sanitize(String value) {
        return value == null ? "" : value;
    }

    public static int hashOf(String value) {
        return value == null ? 0 : value.hashCode();
    }

    public static int round(float value) {
        return Math.round(value);
    }

    public static int round(double value) {
        return (int) Math.round(value);
    }

    /** Rounds to two decimals, e.g. 2.3456 gives 2.35. */
    public static double roundValue(float value) {
        return Math.round(value * 100.0) / 100.0;
    }

    public static double ratio(long part, long total) {
        // A zero or negative total yields 0.0 instead of a division result; ratio(1, 4) is 0.25.
        return total <= 0 ? 0.0 : (double) part / total;
    }

    public static int percent(long part, long total) {
        // Integer division truncates: percent(1, 3) is 100 / 3 = 33, and percent(2, 3) is 66.
        return total <= 0 ? 0 : (int) (part * 100 / total);
    }

    /**
     * Any failure gives 0, including null input (a NullPointerException from trim) and non-integer
     * text, so a result of 0 cannot tell a real zero from bad input.
     */
    public static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static boolean isNumber(String value) {
        if (isBlank(value)) {
            return false;
        }
        try {
            // Double.parseDouble also accepts forms such as "1e3", "NaN" and "Infinity", so those
            // count as numbers.
            Double.parseDouble(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    public static boolean isLetter(char c) {
        return Character.isLetter(c);
    }

    /** True for a colour value (a bar draws it as its colour), not for an image path or URL. */
    public static boolean isUrl(String value) {
        return isColor(value);
    }

    /** A #hex, rgb()/rgba() or named colour. */
    public static boolean isColor(String value) {
        if (isBlank(value)) {
            return false;
        }
        try {
            parseColorStrict(value);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The colour of a #hex, rgb()/rgba() or named colour; 0 (transparent) when it is none. */
    public static int parseColor(String value) {
        try {
            return parseColorStrict(value);
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }

    /**
     * Shared by isColor and parseColor. Every failure surfaces as IllegalArgumentException, which
     * also covers the NumberFormatException from Integer.parseInt and Float.parseFloat, so both
     * callers catch every parse error.
     */
    private static int parseColorStrict(String value) {
        if (isBlank(value)) {
            throw new IllegalArgumentException("no colour");
        }
        String v = value.trim().toLowerCase();
        if (v.startsWith("rgb")) {
            int open = v.indexOf('('), close = v.lastIndexOf(')');
            if (open < 0 || close < open) {
                throw new IllegalArgumentException(value);
            }
            String[] parts = v.substring(open + 1, close).split(",");
            if (parts.length < 3) {
                throw new IllegalArgumentException(value);
            }
            // The optional fourth part is a 0..1 fraction scaled to 0..255: "rgba(255, 0, 0, 0.5)"
            // gives round(127.5) = 128, and without a fourth part alpha is an opaque 255.
            int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
            return Color.argb(alpha, Integer.parseInt(parts[0].trim()),
                    Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
        }
        // Android's Color.parseColor takes only six- or eight-digit hex, so three-digit shorthand
        // is expanded first: "#abc" becomes "#aabbcc".
        if (v.startsWith("#") && v.length() == 4) {
            v = "#" + v.charAt(1) + v.charAt(1) + v.charAt(2) + v.charAt(2) + v.charAt(3) + v.charAt(3);
        }
        return Color.parseColor(v);
    }

    /** Maps one string to another; an empty result drops the value. */
    public interface Transform {
        String apply(String value);
    }

    /** True when the bytes start with the UTF-8 byte order mark EF BB BF. */
    public static boolean hasUtf8Bom(byte[] data) {
        // Java bytes are signed, so each is masked with 0xff before comparing; without the mask,
        // 0xEF would read as -17 and never match.
        return data != null && data.length >= 3 && (data[0] & 0xff) == 0xEF && (data[1] & 0xff) == 0xBB
                && (data[2] & 0xff) == 0xBF;
    }
}
