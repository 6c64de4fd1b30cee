/*
 * Wraps an OrderedMap of string keys to arbitrary values and ignores null keys: put does nothing
 * for them, and get and remove return null.
 */
package com.evdavex.stable.images;

import com.evdavex.stable.util2.OrderedMap;

import java.util.ArrayList;
import java.util.List;

public class KeyValueStore {
    private OrderedMap<String, Object> store = new OrderedMap();

    public final void put(String key, Object value) {
        if (key != null) {
            this.store.put(key, value);
        }
    }

    /**
     * Returns a new ArrayList of the keys, so changing the list leaves the store untouched.
     */
    public final java.util.List<String> keys() {
        return new ArrayList(this.store.keySet());
    }

    public final void clear() {
        this.store.clear();
    }

    public final Object remove(String key) {
        if (key != null) {
            return this.store.remove(key);
        }
        return null;
    }

    public final Object get(String key) {
        if (key != null) {
            return this.store.get(key);
        }
        return null;
    }
}
