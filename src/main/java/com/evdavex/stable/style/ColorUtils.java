/*
 * Turns colour text into Android ARGB ints and wraps the platform Color helpers for reading
 * channels. A fixed table of lowercase colour names is filled once in the static initializer and
 * backs the name lookups. Numeric strings go through parseColorInt, while strict and gradient
 * parsing are handed to ColorParser. The lenient entry points catch the parse failure, print its
 * stack trace and fall back to a caller default, zero or null. Callers therefore choose a method
 * by the fallback they want rather than by handling exceptions.
 */
package com.evdavex.stable.style;

import android.graphics.Color;

import com.evdavex.stable.css.BackgroundImage;
import com.evdavex.stable.css.ColorFormat;
import com.evdavex.stable.css.ColorParser;

import java.util.HashMap;

public class ColorUtils {


    /**
     * Both are built with Color.rgb, so their alpha byte is 0xff: BLACK is 0xff000000 (-16777216
     * as a signed int) and WHITE is 0xffffffff (-1).
     */
    public static final int BLACK = Color.rgb(0x00, 0x00, 0x00);
    public static final int WHITE = Color.rgb(0xff, 0xff, 0xff);
    /**
     * Aliases with the same values; the table below stores BLACK_COLOR under "black" and
     * WHITE_COLOR under "white".
     */
    public static final int BLACK_COLOR = BLACK;
    public static final int WHITE_COLOR = WHITE;
    /**
     * Keyed by lowercase name only. Lookups use HashMap.get, so matching is exact and
     * case-sensitive: "Red" or " red" is not found. Several colours appear under two spellings,
     * such as gray and grey, and map to equal values.
     */
    private static final HashMap<String, Integer> NAMED_COLORS;

    static {
        // Runs once when the class is first used. Every entry except "transparent" comes from
        // Color.rgb and so is fully opaque.
        NAMED_COLORS = new HashMap<String, Integer>();
        NAMED_COLORS.put("aliceblue", Color.rgb(0xf0, 0xf8, 0xff));
        NAMED_COLORS.put("antiquewhite", Color.rgb(0xfa, 0xeb, 0xd7));
        NAMED_COLORS.put("aqua", Color.rgb(0x00, 0xff, 0xff));
        NAMED_COLORS.put("aquamarine", Color.rgb(0x7f, 0xff, 0xd4));
        NAMED_COLORS.put("azure", Color.rgb(0xf0, 0xff, 0xff));
        NAMED_COLORS.put("beige", Color.rgb(0xf5, 0xf5, 0xdc));
        NAMED_COLORS.put("bisque", Color.rgb(0xff, 0xe4, 0xc4));
        NAMED_COLORS.put("black", BLACK_COLOR);
        NAMED_COLORS.put("blanchedalmond", Color.rgb(0xff, 0xeb, 0xcd));
        NAMED_COLORS.put("blue", Color.rgb(0x00, 0x00, 0xff));
        NAMED_COLORS.put("blueviolet", Color.rgb(0x8a, 0x2b, 0xe2));
        NAMED_COLORS.put("brown", Color.rgb(0xa5, 0x2a, 0x2a));
        NAMED_COLORS.put("burlywood", Color.rgb(0xde, 0xb8, 0x87));
        NAMED_COLORS.put("cadetblue", Color.rgb(0x5f, 0x9e, 0xa0));
        NAMED_COLORS.put("chartreuse", Color.rgb(0x7f, 0xff, 0x00));
        NAMED_COLORS.put("chocolate", Color.rgb(0xd2, 0x69, 0x1e));
        NAMED_COLORS.put("coral", Color.rgb(0xff, 0x7f, 0x50));
        NAMED_COLORS.put("cornflowerblue", Color.rgb(0x64, 0x95, 0xed));
        NAMED_COLORS.put("cornsilk", Color.rgb(0xff, 0xf8, 0xdc));
        NAMED_COLORS.put("crimson", Color.rgb(0xdc, 0x14, 0x3c));
        NAMED_COLORS.put("cyan", Color.rgb(0x00, 0xff, 0xff));
        NAMED_COLORS.put("darkblue", Color.rgb(0x00, 0x00, 0x8b));
        NAMED_COLORS.put("darkcyan", Color.rgb(0x00, 0x8b, 0x8b));
        NAMED_COLORS.put("darkgoldenrod", Color.rgb(0xb8, 0x86, 0x0b));
        NAMED_COLORS.put("darkgray", Color.rgb(0xa9, 0xa9, 0xa9));
        NAMED_COLORS.put("darkgreen", Color.rgb(0x00, 0x64, 0x00));
        NAMED_COLORS.put("darkgrey", Color.rgb(0xa9, 0xa9, 0xa9));
        NAMED_COLORS.put("darkkhaki", Color.rgb(0xbd, 0xb7, 0x6b));
        NAMED_COLORS.put("darkmagenta", Color.rgb(0x8b, 0x00, 0x8b));
        NAMED_COLORS.put("darkolivegreen", Color.rgb(0x55, 0x6b, 0x2f));
        NAMED_COLORS.put("darkorange", Color.rgb(0xff, 0x8c, 0x00));
        NAMED_COLORS.put("darkorchid", Color.rgb(0x99, 0x32, 0xcc));
        NAMED_COLORS.put("darkred", Color.rgb(0x8b, 0x00, 0x00));
        NAMED_COLORS.put("darksalmon", Color.rgb(0xe9, 0x96, 0x7a));
        NAMED_COLORS.put("darkseagreen", Color.rgb(0x8f, 0xbc, 0x8f));
        NAMED_COLORS.put("darkslateblue", Color.rgb(0x48, 0x3d, 0x8b));
        NAMED_COLORS.put("darkslategray", Color.rgb(0x2f, 0x4f, 0x4f));
        NAMED_COLORS.put("darkslategrey", Color.rgb(0x2f, 0x4f, 0x4f));
        NAMED_COLORS.put("darkturquoise", Color.rgb(0x00, 0xce, 0xd1));
        NAMED_COLORS.put("darkviolet", Color.rgb(0x94, 0x00, 0xd3));
        NAMED_COLORS.put("deeppink", Color.rgb(0xff, 0x14, 0x93));
        NAMED_COLORS.put("deepskyblue", Color.rgb(0x00, 0xbf, 0xff));
        NAMED_COLORS.put("dimgray", Color.rgb(0x69, 0x69, 0x69));
        NAMED_COLORS.put("dimgrey", Color.rgb(0x69, 0x69, 0x69));
        NAMED_COLORS.put("dodgerblue", Color.rgb(0x1e, 0x90, 0xff));
        NAMED_COLORS.put("firebrick", Color.rgb(0xb2, 0x22, 0x22));
        NAMED_COLORS.put("floralwhite", Color.rgb(0xff, 0xfa, 0xf0));
        NAMED_COLORS.put("forestgreen", Color.rgb(0x22, 0x8b, 0x22));
        NAMED_COLORS.put("fuchsia", Color.rgb(0xff, 0x00, 0xff));
        NAMED_COLORS.put("gainsboro", Color.rgb(0xdc, 0xdc, 0xdc));
        NAMED_COLORS.put("ghostwhite", Color.rgb(0xf8, 0xf8, 0xff));
        NAMED_COLORS.put("gold", Color.rgb(0xff, 0xd7, 0x00));
        NAMED_COLORS.put("goldenrod", Color.rgb(0xda, 0xa5, 0x20));
        NAMED_COLORS.put("gray", Color.rgb(0x80, 0x80, 0x80));
        NAMED_COLORS.put("green", Color.rgb(0x00, 0x80, 0x00));
        NAMED_COLORS.put("greenyellow", Color.rgb(0xad, 0xff, 0x2f));
        NAMED_COLORS.put("grey", Color.rgb(0x80, 0x80, 0x80));
        NAMED_COLORS.put("honeydew", Color.rgb(0xf0, 0xff, 0xf0));
        NAMED_COLORS.put("hotpink", Color.rgb(0xff, 0x69, 0xb4));
        NAMED_COLORS.put("indianred", Color.rgb(0xcd, 0x5c, 0x5c));
        NAMED_COLORS.put("indigo", Color.rgb(0x4b, 0x00, 0x82));
        NAMED_COLORS.put("ivory", Color.rgb(0xff, 0xff, 0xf0));
        NAMED_COLORS.put("khaki", Color.rgb(0xf0, 0xe6, 0x8c));
        NAMED_COLORS.put("lavender", Color.rgb(0xe6, 0xe6, 0xfa));
        NAMED_COLORS.put("lavenderblush", Color.rgb(0xff, 0xf0, 0xf5));
        NAMED_COLORS.put("lawngreen", Color.rgb(0x7c, 0xfc, 0x00));
        NAMED_COLORS.put("lemonchiffon", Color.rgb(0xff, 0xfa, 0xcd));
        NAMED_COLORS.put("lightblue", Color.rgb(0xad, 0xd8, 0xe6));
        NAMED_COLORS.put("lightcoral", Color.rgb(0xf0, 0x80, 0x80));
        NAMED_COLORS.put("lightcyan", Color.rgb(0xe0, 0xff, 0xff));
        NAMED_COLORS.put("lightgoldenrodyellow", Color.rgb(0xfa, 0xfa, 0xd2));
        NAMED_COLORS.put("lightgray", Color.rgb(0xd3, 0xd3, 0xd3));
        NAMED_COLORS.put("lightgreen", Color.rgb(0x90, 0xee, 0x90));
        NAMED_COLORS.put("lightgrey", Color.rgb(0xd3, 0xd3, 0xd3));
        NAMED_COLORS.put("lightpink", Color.rgb(0xff, 0xb6, 0xc1));
        NAMED_COLORS.put("lightsalmon", Color.rgb(0xff, 0xa0, 0x7a));
        NAMED_COLORS.put("lightseagreen", Color.rgb(0x20, 0xb2, 0xaa));
        NAMED_COLORS.put("lightskyblue", Color.rgb(0x87, 0xce, 0xfa));
        NAMED_COLORS.put("lightslategray", Color.rgb(0x77, 0x88, 0x99));
        NAMED_COLORS.put("lightslategrey", Color.rgb(0x77, 0x88, 0x99));
        NAMED_COLORS.put("lightsteelblue", Color.rgb(0xb0, 0xc4, 0xde));
        NAMED_COLORS.put("lightyellow", Color.rgb(0xff, 0xff, 0xe0));
        NAMED_COLORS.put("lime", Color.rgb(0x00, 0xff, 0x00));
        NAMED_COLORS.put("limegreen", Color.rgb(0x32, 0xcd, 0x32));
        NAMED_COLORS.put("linen", Color.rgb(0xfa, 0xf0, 0xe6));
        NAMED_COLORS.put("magenta", Color.rgb(0xff, 0x00, 0xff));
        NAMED_COLORS.put("maroon", Color.rgb(0x80, 0x00, 0x00));
        NAMED_COLORS.put("mediumaquamarine", Color.rgb(0x66, 0xcd, 0xaa));
        NAMED_COLORS.put("mediumblue", Color.rgb(0x00, 0x00, 0xcd));
        NAMED_COLORS.put("mediumorchid", Color.rgb(0xba, 0x55, 0xd3));
        NAMED_COLORS.put("mediumpurple", Color.rgb(0x93, 0x70, 0xdb));
        NAMED_COLORS.put("mediumseagreen", Color.rgb(0x3c, 0xb3, 0x71));
        NAMED_COLORS.put("mediumslateblue", Color.rgb(0x7b, 0x68, 0xee));
        NAMED_COLORS.put("mediumspringgreen", Color.rgb(0x00, 0xfa, 0x9a));
        NAMED_COLORS.put("mediumturquoise", Color.rgb(0x48, 0xd1, 0xcc));
        NAMED_COLORS.put("mediumvioletred", Color.rgb(0xc7, 0x15, 0x85));
        NAMED_COLORS.put("midnightblue", Color.rgb(0x19, 0x19, 0x70));
        NAMED_COLORS.put("mintcream", Color.rgb(0xf5, 0xff, 0xfa));
        NAMED_COLORS.put("mistyrose", Color.rgb(0xff, 0xe4, 0xe1));
        NAMED_COLORS.put("moccasin", Color.rgb(0xff, 0xe4, 0xb5));
        NAMED_COLORS.put("navajowhite", Color.rgb(0xff, 0xde, 0xad));
        NAMED_COLORS.put("navy", Color.rgb(0x00, 0x00, 0x80));
        NAMED_COLORS.put("oldlace", Color.rgb(0xfd, 0xf5, 0xe6));
        NAMED_COLORS.put("olive", Color.rgb(0x80, 0x80, 0x00));
        NAMED_COLORS.put("olivedrab", Color.rgb(0x6b, 0x8e, 0x23));
        NAMED_COLORS.put("orange", Color.rgb(0xff, 0xa5, 0x00));
        NAMED_COLORS.put("orangered", Color.rgb(0xff, 0x45, 0x00));
        NAMED_COLORS.put("orchid", Color.rgb(0xda, 0x70, 0xd6));
        NAMED_COLORS.put("palegoldenrod", Color.rgb(0xee, 0xe8, 0xaa));
        NAMED_COLORS.put("palegreen", Color.rgb(0x98, 0xfb, 0x98));
        NAMED_COLORS.put("paleturquoise", Color.rgb(0xaf, 0xee, 0xee));
        NAMED_COLORS.put("palevioletred", Color.rgb(0xdb, 0x70, 0x93));
        NAMED_COLORS.put("papayawhip", Color.rgb(0xff, 0xef, 0xd5));
        NAMED_COLORS.put("peachpuff", Color.rgb(0xff, 0xda, 0xb9));
        NAMED_COLORS.put("peru", Color.rgb(0xcd, 0x85, 0x3f));
        NAMED_COLORS.put("pink", Color.rgb(0xff, 0xc0, 0xcb));
        NAMED_COLORS.put("plum", Color.rgb(0xdd, 0xa0, 0xdd));
        NAMED_COLORS.put("powderblue", Color.rgb(0xb0, 0xe0, 0xe6));
        NAMED_COLORS.put("purple", Color.rgb(0x80, 0x00, 0x80));
        NAMED_COLORS.put("red", Color.rgb(0xff, 0x00, 0x00));
        NAMED_COLORS.put("rosybrown", Color.rgb(0xbc, 0x8f, 0x8f));
        NAMED_COLORS.put("royalblue", Color.rgb(0x41, 0x69, 0xe1));
        NAMED_COLORS.put("saddlebrown", Color.rgb(0x8b, 0x45, 0x13));
        NAMED_COLORS.put("salmon", Color.rgb(0xfa, 0x80, 0x72));
        NAMED_COLORS.put("sandybrown", Color.rgb(0xf4, 0xa4, 0x60));
        NAMED_COLORS.put("seagreen", Color.rgb(0x2e, 0x8b, 0x57));
        NAMED_COLORS.put("seashell", Color.rgb(0xff, 0xf5, 0xee));
        NAMED_COLORS.put("sienna", Color.rgb(0xa0, 0x52, 0x2d));
        NAMED_COLORS.put("silver", Color.rgb(0xc0, 0xc0, 0xc0));
        NAMED_COLORS.put("skyblue", Color.rgb(0x87, 0xce, 0xeb));
        NAMED_COLORS.put("slateblue", Color.rgb(0x6a, 0x5a, 0xcd));
        NAMED_COLORS.put("slategray", Color.rgb(0x70, 0x80, 0x90));
        NAMED_COLORS.put("slategrey", Color.rgb(0x70, 0x80, 0x90));
        NAMED_COLORS.put("snow", Color.rgb(0xff, 0xfa, 0xfa));
        NAMED_COLORS.put("springgreen", Color.rgb(0x00, 0xff, 0x7f));
        NAMED_COLORS.put("steelblue", Color.rgb(0x46, 0x82, 0xb4));
        NAMED_COLORS.put("tan", Color.rgb(0xd2, 0xb4, 0x8c));
        NAMED_COLORS.put("teal", Color.rgb(0x00, 0x80, 0x80));
        NAMED_COLORS.put("thistle", Color.rgb(0xd8, 0xbf, 0xd8));
        NAMED_COLORS.put("tomato", Color.rgb(0xff, 0x63, 0x47));
        NAMED_COLORS.put("turquoise", Color.rgb(0x40, 0xe0, 0xd0));
        NAMED_COLORS.put("violet", Color.rgb(0xee, 0x82, 0xee));
        NAMED_COLORS.put("wheat", Color.rgb(0xf5, 0xde, 0xb3));
        NAMED_COLORS.put("white", WHITE_COLOR);
        NAMED_COLORS.put("whitesmoke", Color.rgb(0xf5, 0xf5, 0xf5));
        NAMED_COLORS.put("yellow", Color.rgb(0xff, 0xff, 0x00));
        NAMED_COLORS.put("yellowgreen", Color.rgb(0x9a, 0xcd, 0x32));
        // Color.TRANSPARENT is 0, the same value parseColorOrZero returns on failure, so callers
        // of that method cannot tell the two apart.
        NAMED_COLORS.put("transparent", Color.TRANSPARENT);
    }


    public static int getAlpha(int color) {
        return Color.alpha(color);
    }


    public static int getBlue(int color) {
        return Color.blue(color);
    }


    /**
     * Returns null rather than a default when the name is not in the table, which is why the
     * result is a boxed Integer.
     */
    public static Integer getNamedColor(String name) {
        return NAMED_COLORS.get(name);
    }


    /**
     * Tries the name table first, then numeric parsing with -1 as the default for a null value. A
     * null string therefore misses the table and comes back as -1, not zero. Only a
     * NumberFormatException maps to 0, for example "#zz" once the '#' is stripped. Example: "navy"
     * returns the table value, while "#80ff0000" falls through to parseColorInt.
     */
    public static int parseColorOrZero(String value) {
        Integer nc = getNamedColor(value);
        if (nc != null) {
            return nc;
        }
        try {
            return ColorUtils.parseColorInt(value, -1);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return 0;
        }
    }


    public static int argb(int a, int r, int g, int b) {
        return Color.argb(a, r, g, b);
    }


    /**
     * Parses a gradient spec through ColorParser and returns null when it throws
     * StyleParseException, so callers must check for null before using the image.
     */
    public static BackgroundImage parseColorSpec(String spec) {
        try {
            return ColorParser.parseGradient(spec);
        } catch (StyleParseException ex) {
            ex.printStackTrace();
            return null;
        }
    }


    public static int getGreen(int color) {
        return Color.green(color);
    }


    public static int getRed(int color) {
        return Color.red(color);
    }


    /**
     * Parses an integer with an optional leading minus and a prefix that picks the base: "0x",
     * "0X" or "#" for hex, a lone leading "0" for octal, otherwise decimal. A null value returns
     * defValue; bad digits surface as NumberFormatException from Long.parseLong. Example: "-0x10"
     * sets sign to -1, advances index to 3, parses "10" in base 16 as 16 and returns -16.
     */
    public static final int parseColorInt(CharSequence numString, int defValue) {
        if (numString == null) {
            return defValue;
        }

        String cozyString = numString.toString();
        int length = cozyString.length();
        int sign = 1;
        int base = 10;
        int index = 0;
        // The minus is only recognised as the very first character; anything after the prefix is
        // left to Long.parseLong.
        if ('-' == cozyString.charAt(0)) {
            sign = -1;
            index++;
        }
        // Any leading zero selects a non-decimal base. Example: "010" is read as octal and gives
        // 8, not 10, and "08" fails because 8 is not an octal digit.
        if ('0' == cozyString.charAt(index)) {
            //Quick check for a zero by itself
            if (index == (length - 1)) {
                // Returns before the next-character check, so "0" or "-0" never reads past the end
                // of the string.
                return 0;
            }
            char c = cozyString.charAt(index + 1);

            if ('x' == c || 'X' == c) { //check for hex
                // Skips both the "0" and the "x" so only the hex digits reach parseLong. "0x"
                // alone leaves an empty substring, which parseLong rejects with
                // NumberFormatException.
                index += 2;
                base = 16;
            } else { //check for octal
                // Only the zero is skipped; the remaining digits must all be octal.
                index++;
                base = 8;
            }
        } else if ('#' == cozyString.charAt(index)) {
            // Example: "#80ff0000" skips the '#' and parses 0x80ff0000 as the long 2164195328. The
            // narrowing keeps those 32 bits, giving an int with alpha 0x80. A six-digit value such
            // as "#ff0000" carries no alpha byte and parses to 0x00ff0000, whose alpha is zero.
            index++;
            base = 16;
        }
        // The digits are parsed as a long and narrowed to int, so eight-digit colours with the
        // top bit set, such as "#ff000000", keep their alpha.
        return (int) Long.parseLong(cozyString.substring(index), base) * sign;
    }


    /**
     * Throws StyleParseException on input that ColorParser rejects; parseColorOr and
     * parseColorOrNull wrap this same parse with fallbacks.
     */
    public static int parseColorStrict(String presets) throws StyleParseException {
        return ColorParser.parse(presets);
    }


    /**
     * Example: parseColorOr(text, BLACK) yields BLACK whenever ColorParser throws, and the stack
     * trace is printed on each such failure.
     */
    public static int parseColorOr(String spec, int defColor) {
        try {
            return parseColorStrict(spec);
        } catch (StyleParseException e) {
            e.printStackTrace();
            return defColor;
        }
    }


    /**
     * Uses the same exact, case-sensitive match as getNamedColor.
     */
    public static boolean isNamedColor(String value) {
        return NAMED_COLORS.containsKey(value);
    }


    /**
     * Checks the ColorFormat test first and consults the name table only when that test fails.
     */
    public static boolean isColor(String color) {
        return ColorFormat.isColorFormat(color) || isNamedColor(color);
    }


    /**
     * Null input returns null without calling ColorParser. A parse failure also returns null, so
     * null means either missing or unparsable input.
     */
    public static Integer parseColorOrNull(String value) {
        if (value == null) {
            return null;
        }
        try {
            return ColorParser.parse(value);
        } catch (StyleParseException ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
