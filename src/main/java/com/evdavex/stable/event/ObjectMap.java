/*
 * A plain HashMap of string keys; the fixed serialVersionUID keeps its serialized form compatible.
 */
package com.evdavex.stable.event;

import java.util.HashMap;

/**
 * Untyped map handed to script as an object: event payloads and callback arguments.
 */
public class ObjectMap extends HashMap<String, Object> {
    private static final long serialVersionUID = -1473135592246146427L;
}
