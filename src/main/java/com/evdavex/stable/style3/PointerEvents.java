/*
 * Maps exact lowercase pointer-events keywords to four constants, each carrying an int code;
 * fromString turns any unrecognized word into NONE.
 */
package com.evdavex.stable.style3;

public enum PointerEvents {
    AUTO(0),
    NONE(1),
    TEXT(2),
    ALL(3);

    private final int code;

    public static PointerEvents fromString(String markup) {

        switch (markup) {
            case "auto":
                return AUTO;
            case "none":
                return NONE;
            case "text":
                return TEXT;
            case "all":
                return ALL;
        }
        return NONE;
    }

    PointerEvents(int code) {
        this.code = code;
    }
}
