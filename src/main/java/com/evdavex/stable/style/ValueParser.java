/*
 * Parses CSS value text into UnitValue objects. A single token is classified by its first and last
 * characters and sent to a number, integer, percent or unit parser. A value with several tokens
 * becomes a NodeList of children. Parse failures are printed and replaced by UnitValue(0, 0), so a
 * bad token yields a zero value instead of an exception. The class also parses durations, strips
 * quotes, and wraps ColorFormat's splitting and normalizing helpers.
 */
package com.evdavex.stable.style;

import com.evdavex.stable.css.ColorFormat;
import com.evdavex.stable.css.ColorParser;

public final class ValueParser {


    public static UnitValue parseValuesOrZero(String[] values) {
        UnitValue unitValue;
        try {
            unitValue = parseValueArray(values);
        } catch (StyleParseException e) {
            e.printStackTrace();
            // Value type 0 marks the fallback zero.
            unitValue = new UnitValue(0, 0);
        }
        return unitValue;
    }

    public static UnitValue parseValue(String value) {
        // Always builds a NodeList, even for a single token.
        return parseValuesOrZero(splitTokens(value));
    }

    public static UnitValue parseValueOrArray(String value) {
        String[] values = splitValues(value);
        // One token is parsed on its own; several tokens become a NodeList.
        if (values != null && 1 == values.length) {
            return parseSingleValue(values[0]);
        }
        return parseValuesOrZero(values);
    }


    public static UnitValue parseSingleValue(String value) {

        UnitValue unitValue;
        try {
            // Any exception, including a NumberFormatException from classifyValue, is caught below
            // and turned into a zero value.
            final int type = classifyValue(value);
            switch (type) {
                case 1:
                    unitValue = parseNumberValue(value);
                    break;
                case 2:
                    // Tokens with letters at both ends are passed to ColorParser.parse and stored
                    // as an int with value type 2.
                    unitValue = parseIntValue(value);
                    break;
                case 3:
                    unitValue = parsePercent(value);
                    break;
                case 4:
                    unitValue = parseUnitValue(value);
                    break;
                default:
                    throw new StyleParseException("not a css value: " + value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            unitValue = new UnitValue(0, 0);
        }
        return unitValue;
    }

    public static long parseDuration(String value) {
        // "ms" is checked first because it also ends in 's'. For example, "250ms" gives 250,
        // "1.5s" gives 1500, and text with neither suffix gives 0. The millisecond part must be an
        // integer, or Long.parseLong throws.
        final int mIndex = value.indexOf("ms");
        if (mIndex > 0) {
            final String durationValue = value.substring(0, mIndex);
            return Long.parseLong(durationValue);
        }
        final int index = value.indexOf('s');
        if (index > 0) {
            final String durationValue = value.substring(0, index);
            return (long) (Double.parseDouble(durationValue) * 1000);
        }
        return 0;
    }

    private static UnitValue parseValueArray(String[] values) throws StyleParseException {
        final int size = values.length;
        NodeList nodeList = new NodeList(size);
        // Each token is parsed separately, so a bad token becomes a zero child and the list keeps
        // its length.
        for (int i = 0; i < size; i++) {
            UnitValue child = parseSingleValue(values[i]);
            nodeList.addChild(child);
        }
        return nodeList;
    }

    private static float parseFloatValue(String value) throws StyleParseException {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            throw new StyleParseException("Invalid number: " + value);
        }
    }

    private static UnitValue parseNumberValue(String valueString) throws StyleParseException {
        return new UnitValue(parseFloatValue(valueString), 1);
    }

    private static UnitValue parseIntValue(String valueString) throws StyleParseException {
        int numInt = ColorParser.parse(valueString);
        return new UnitValue(numInt, 2);
    }

    private static UnitValue parsePercent(String valueString) throws StyleParseException {
        try {
            String floatValue = valueString.substring(0, valueString.length() - 1);
            // "50%" becomes 0.5 with value type 3 and unit 1, the index of "%".
            UnitValue value = new UnitValue(parseFloatValue(floatValue) / 100, 3);
            value.setUnit(1);
            return value;
        } catch (Exception e) {
            throw new StyleParseException("Invalid percentage value: " + valueString);
        }
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    private static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    private static UnitValue parseUnitValue(String valueString) throws StyleParseException {
        int length = valueString.length();
        String unitString;
        String valueAsString;
        length--;
        StringBuilder unitBuilder = new StringBuilder(5);

        // Letters are collected from the end backwards, stopping at index 0, so the first
        // character is never taken as part of the unit. For example, "-2.5rem" splits into "-2.5"
        // and "rem", giving unit 4. An unknown unit gives unit -1.
        while (length > 0) {
            char c = valueString.charAt(length);
            if (isLetter(c)) {
                unitBuilder.append(c);
                --length;
            } else {
                break;
            }
        }
        valueAsString = valueString.substring(0, length + 1);
        unitString = unitBuilder.reverse().toString();

        try {
            UnitValue value = parseNumberValue(valueAsString);
            value.setUnit(CssUnit.getUnitIndex(unitString));
            return value;
        } catch (Exception e) {
            throw new StyleParseException("Not a css unit value: " + valueString);
        }
    }

    public static String[] splitValues(String values) {
        return splitBySpaces(values);
    }

    public static String[] splitTokens(String value) {
        return ColorFormat.splitTokens(value);
    }

    public static String[] splitBySpaces(String values) {
        return ColorFormat.splitBySpaces(values);
    }

    public static String normalizeValue(String value) {
        return ColorFormat.normalize(value);
    }

    public static String stripQuotes(String token) {
        char first = token.charAt(0);
        char last = token.charAt(token.length() - 1);
        // Only a matching pair of single or double quotes is removed, and the inside is trimmed.
        // The token must be non-empty.
        if (first != last || ('\'' != first && '"' != first)) return token;
        return token.substring(1, token.length() - 1).trim();
    }

    /**
     * Returns 3 for a trailing '%', 4 for a number ending in letters, 2 for letters at both ends,
     * 1 for other numbers and -1 otherwise. It throws NumberFormatException for a lone '-' or for
     * a negative value ending in another symbol. For example, "-3" gives 1, ".5em" gives 4 and
     * "auto" gives 2. An empty string throws.
     */
    public static int classifyValue(String valueString) {
        final int len = valueString.length();
        final char lastChar = valueString.charAt(len - 1);
        if ('%' == lastChar) {
            return 3;
        }
        final char firstChar = valueString.charAt(0);
        boolean negativeNumber = firstChar == '-';
        if (negativeNumber) {
            if (len == 1) {
                throw new NumberFormatException(valueString);
            }
        }
        if (negativeNumber) {
            if (!isDigit(lastChar) && '.' != lastChar) {
                if (isLetter(lastChar)) {
                    return 4;
                } else {
                    throw new NumberFormatException(valueString);
                }
            }
        } else if ('.' == firstChar) {
            if (isLetter(lastChar)) {
                return 4;
            }
            return 1;
        } else {
            if (!isDigit(lastChar) && '.' != lastChar) {
                if (isDigit(firstChar)) {
                    if (isLetter(lastChar)) {
                        return 4;
                    }
                } else if (isLetter(firstChar)) {
                    if (isLetter(lastChar)) {
                        return 2;
                    }
                }
                return -1;
            }
        }
        return 1;
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(final Object[] array) {
        return array == null || array.length == 0;
    }



}
