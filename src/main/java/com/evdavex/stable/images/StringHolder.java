package com.evdavex.stable.images;

/**
 * Wraps an immutable string, returned by toString; ConfigLoader.lookupCache resolves it as a
 * reference.
 */
public class StringHolder {
    private final String value;

    public StringHolder(String value) {
        this.value = value;
    }

    public String toString() {
        return this.value;
    }
}
