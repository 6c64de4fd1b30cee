package com.evdavex.stable.util2;

import java.util.LinkedHashMap;

/**
 * Map that keeps its keys in insertion order.
 */
public class OrderedMap<K, V> extends LinkedHashMap<K, V> {
}
