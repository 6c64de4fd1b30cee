/*
 * Holds one string value. contains removes every space from its argument, splits the result on
 * commas and checks whether any piece equals the value exactly. Equality and hashCode follow the
 * value, and copy builds a new instance holding the same value.
 */
package com.evdavex.stable.tokens;

import java.util.regex.Pattern;

public class TokenList implements TokenSet {

    private static final Pattern SPACE_PATTERN = Pattern.compile(
            " ");
    private static final Pattern COMMA_PATTERN = Pattern.compile(
            ",");

    @Override
    public boolean contains(String value) {
        // An empty token matches everything
        if ("".equals(this.value)) {
            return true;
        }
        // Example: with value "b", the argument "a, b" becomes "a,b" and splits into "a" and "b",
        // so contains returns true. A null argument throws here unless the held value is empty.
        value = SPACE_PATTERN.matcher(value).replaceAll("");
        String[] tokens = COMMA_PATTERN.split(value);
        for (String token : tokens) {
            if (this.value.equals(token)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public TokenSet copy() {
        return new
                TokenList(value());
    }

    /**
     * Rejecting null lets value(), equals and hashCode rely on a non-null value.
     */
    public TokenList(String value) {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        this.value = value;
    }

    @Override
    public String value() {
        return value;
    }

    private final String value;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TokenList list = (TokenList) o;

        return value.equals(
                list.value);

    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value();
    }
}
