/*
 * Keeps one process-wide JSON string for pages to fetch; it stays null until the first set call.
 */
package com.evdavex.stable.holder;

/**
 * The object the program hands to the page that asks for it (callObject), as JSON text.
 */
public class ObjectHolder {
    private static String current;

    /**
     * Both accessors lock on the class, so a reader on another thread sees the latest value that
     * was set.
     */
    public static synchronized void set(String json) {
        current = json;
    }

    public static synchronized String current() {
        return current;
    }
}
