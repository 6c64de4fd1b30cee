package com.evdavex.stable.binding;

import java.util.LinkedHashMap;

/**
 * Attribute values of a view as text, by attribute name.
 */
public class StringMap extends LinkedHashMap<String, String> {
}
