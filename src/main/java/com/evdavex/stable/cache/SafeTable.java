/*
 * String-keyed Hashtable whose put treats a null value as removal. It converts JsonMap values with
 * JsonMap.toPlainMap before storing them, and it skips the write when an equal value is already
 * present.
 */
package com.evdavex.stable.cache;

import com.evdavex.stable.config.JsonMap;

import java.util.Hashtable;

class SafeTable extends Hashtable<String, Object> {

    private static final long serialVersionUID = -2675802949269856418L;

    @Override
    public synchronized Object put(String key, Object value) {
        if (value == null) {
            return remove(key);
        }
        if (value instanceof JsonMap) {
            value = JsonMap.toPlainMap(((JsonMap) value));
        }
        Object v = get(key);
        // When the value equals the stored one, the stored instance is returned and the table is
        // left untouched.
        if (value.equals(v)) {
            return v;
        }
        return super.put(key, value);
    }
}
