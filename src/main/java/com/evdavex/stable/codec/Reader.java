package com.evdavex.stable.codec;

import java.util.List;

/**
 * A typed, index-based accessor for a value tree.
 * Implemented by both {@link ListReader} and {@link BackedReader}.
 */
public interface Reader {
    float getFloat(int index);
    String getString(int index);
    boolean getBoolean(int index);
    int getInt(int index);

    /** Returns the raw value at {@code index} (may be a nested list or primitive). */
    Object get(int index);

    /** Returns a nested {@link Reader} for the list at {@code index}. */
    Reader getList(int index);

    /**
     * Counts entries at this level only; entries inside nested lists are not counted.
     */
    int size();

    /**
     * Nested lists come back as lists rather than readers.
     */
    List<?> toList();
}
