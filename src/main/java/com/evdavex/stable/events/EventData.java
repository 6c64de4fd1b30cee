/*
 * Event map whose writes can bypass subclass put overrides; bulk insertion is disabled.
 */
package com.evdavex.stable.events;

import java.util.Map;

public class EventData extends PropertyMap {
    private static final long serialVersionUID = 2979035365525047708L;

    /**
     * 绕过子类的put，直接写入本层字段
     *
     * @param key   key
     * @param value value
     * @return 该key之前的值
     */
    final public Object putField(String key, Object value) {
        // super.put is bound statically, so an override such as EventDetail's cannot redirect it.
        return super.put(key, value);
    }

    @Override
    final public void putAll(Map<? extends String, ? extends Object> m) {
        throw new UnsupportedOperationException("putAll(Map) is not supported in Event");
    }
}
