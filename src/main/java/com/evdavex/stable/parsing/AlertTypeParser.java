/*
 * Turns a loading type name into its numeric code, matching exact, case-sensitive names.
 */
package com.evdavex.stable.parsing;

/**
 * Type names of a page's loading option: "default" is the text alert (0), "page" the thin
 * progress bar (1).
 */
public final class AlertTypeParser {

    private AlertTypeParser() {
    }

    /**
     * An empty or unknown name gives the fallback.
     */
    public static int parseType(String name, int fallback) {
        // A null name falls through to the fallback, since the literal is the receiver of equals.
        if ("default".equals(name)) {
            return 0;
        }
        if ("page".equals(name)) {
            return 1;
        }
        return fallback;
    }
}
