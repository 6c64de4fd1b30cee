/*
 * Read accessor that looks up each navigator property by name, inheriting all other operations
 * from NoopAccessor.
 */
package com.evdavex.stable.navigator2;

import com.evdavex.stable.operator.NoopAccessor;

public class NavigatorPropertyReader extends NoopAccessor<NavigatorProperties> {
    @Override
    public Object read(NavigatorProperties properties, String name) {
        return properties.getProperty(name);
    }
}
