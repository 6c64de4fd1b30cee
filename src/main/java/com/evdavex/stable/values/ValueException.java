/*
 * Checked exception carrying only a message; ValueMap.setValue throws it for an empty attribute
 * name.
 */
package com.evdavex.stable.values;

/**
 * An attribute value that cannot be kept.
 */
public class ValueException extends Exception {

    public ValueException(String message) {
        super(message);
    }
}
