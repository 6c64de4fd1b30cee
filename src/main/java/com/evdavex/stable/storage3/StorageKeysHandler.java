/*
 * Accessor that reads only the "keys" property of a Storage; any other name gives null.
 */
package com.evdavex.stable.storage3;

import com.evdavex.stable.operator.NoopAccessor;

public class StorageKeysHandler extends NoopAccessor<Storage> {

    @Override
    public Object read(Storage object, String key) {
        if ("keys".equals(key)) {
            return object.keys();
        }
        return null;
    }
}
