/*
 * TreeMap of header names to values compared without case, so names differing only in case share
 * one entry and keep sorted order.
 */
package com.evdavex.stable.net;

import java.util.TreeMap;

/**
 * Request headers; names compare without case, as HTTP names do.
 */
public class HeaderMap extends TreeMap<String, String> {
    private static final long serialVersionUID = 1L;

    private HeaderMap() {
        super(String.CASE_INSENSITIVE_ORDER);
    }

    public static HeaderMap create() {
        return new HeaderMap();
    }

    public boolean containsName(String name) {
        // The null check is needed because the case-insensitive comparator would throw on a null
        // name.
        return name != null && this.containsKey(name);
    }
}
