/*
 * Checked exception raised by RectArgs for text that is null, does not parse, or is not an object,
 * and for null keys; it keeps the org.json cause when there is one.
 */
package com.evdavex.stable.json;

/**
 * Thrown when text given to a JsonMap is not a JSON object.
 */
public class JsonException extends Exception {

    private static final long serialVersionUID = 1L;

    public JsonException(String message) {
        super(message);
    }

    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }
}
