/*
 * Reports whether a string contains any of three fixed substrings, using case-sensitive plain
 * containment; a null input yields false.
 */
package com.evdavex.stable.script;

import java.util.HashSet;
import java.util.Set;

public final class ScriptDetector {

    private static final Set<String> blockedTokens = new HashSet<>();

    static {
        blockedTokens.add("<script>");
        blockedTokens.add("function");
        blockedTokens.add("var ");
    }

    public static boolean containsBlockedToken(String input) {
        if (input == null) return false;
        for (String token : blockedTokens) {
            // The first matching token ends the scan, so the set's iteration order never changes
            // the result.
            if (input.contains(token)) {
                return true;
            }
        }
        return false;
    }

}
