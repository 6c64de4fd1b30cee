/*
 * Converts a string list to an array, giving an empty array for null.
 */
package com.evdavex.stable.util2;

import java.util.List;

public final class ListUtils {
    public static String[] toStringArray(List<String> list) {
        return list == null ? new String[0] : list.toArray(new String[0]);
    }
}
