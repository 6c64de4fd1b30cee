package com.evdavex.stable.util2;

import java.util.HashMap;

/**
 * Hash map, unordered.
 */
public class CompatHashMap<K, V> extends HashMap<K, V> {
}
