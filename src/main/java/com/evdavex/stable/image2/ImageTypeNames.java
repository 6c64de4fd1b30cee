/*
 * Gives a log name for a kind index by its position in NAMES.
 */
package com.evdavex.stable.image2;

/**
 * Readable names of the ImageType kinds, for logs.
 */
final class ImageTypeNames {
    private static final String[] NAMES = {"bitmap", "jpeg", "png", "webp", "gif", "svg", "bmp"};

    static String nameOf(int kind) {
        // Negative or too large indexes give a text form instead, so 9 gives "unknown(9)".
        return kind >= 0 && kind < NAMES.length ? NAMES[kind] : "unknown(" + kind + ")";
    }
}
