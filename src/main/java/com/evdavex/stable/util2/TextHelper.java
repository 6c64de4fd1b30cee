/*
 * Null passes through unchanged; other text is trimmed and handed to ThreadNames.normalizePath.
 */
package com.evdavex.stable.util2;

/**
 * Text forms of urls and paths.
 */
public final class TextHelper {
    /**
     * Trims the url and collapses its "." and ".." segments.
     */
    public static String normalize(String url) {
        return url == null ? null : ThreadNames.normalizePath(url.trim());
    }
}
