/*
 * Builds event payloads: put writes into a nested map under detail, while setDataset and putField
 * write beside it at the top level.
 */
package com.evdavex.stable.events;

import com.evdavex.stable.cache.DefaultSafeTable;

public class EventDetail extends EventData {
    private static final long serialVersionUID = 2979035365525047708L;
    // 存放在key为detail下的数据，put写入这里
    private PropertyMap detail;

    public EventDetail() {
        detail = new PropertyMap();
        super.put("detail", detail);
    }

    final public Object setDataset(DefaultSafeTable dataset) {
        if (dataset != null) {
            super.put("dataset", dataset);
        }
        return this;
    }

    @Override
    final public Object put(String key, Object value) {
        return detail.put(key, value);
    }

    @Override
    public void clear() {
        // Only the detail entries are emptied; the detail and dataset keys remain.
        detail.clear();
    }
}
