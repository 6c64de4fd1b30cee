/*
 * Checked exception that ValueParser throws internally when a token is not a valid CSS number,
 * percentage or unit value.
 */
package com.evdavex.stable.style;

public class StyleParseException extends Exception {
    private static final long serialVersionUID = 4377922922710748438L;

    public StyleParseException(String message) {
        super(message);
    }
}
