/*
 * Keeps one process-wide SafeTable instance, created on first use.
 */
package com.evdavex.stable.cache;

/**
 * The process-wide table of values shared by all pages.
 */
public class ObjectCache extends SafeTable {

    private static final long serialVersionUID = 1L;
    private static ObjectCache instance;

    /**
     * Synchronized, so concurrent first calls still share a single instance.
     */
    public static synchronized ObjectCache getInstance() {
        if (instance == null) {
            instance = new ObjectCache();
        }
        return instance;
    }
}
