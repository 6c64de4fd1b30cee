/*
 * Maps quality labels to integer levels, which MediaFiles uses as the JPEG compression quality for
 * thumbnails.
 */
package com.evdavex.stable.camera2;

public enum PhotoQuality {

    HIGH("high", 100),
    NORMAL("normal", 75),
    LOW("low", 50);

    private final String label;

    private final int value;

    PhotoQuality(String label, int value) {
        this.label = label;
        this.value = value;
    }

    /**
     * A null or unmatched label, such as best, falls back to NORMAL (75), since equals with a null
     * argument is false.
     */
    public static final PhotoQuality fromLabel(String label) {
        for (PhotoQuality value : values()) {
            if (value.getLabel().equals(label)) {
                return value;
            }
        }
        return NORMAL;
    }

    public final String getLabel() {
        return label;
    }

    public final int getValue() {
        return value;
    }
}
