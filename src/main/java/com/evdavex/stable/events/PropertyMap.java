/*
 * Common map type for event payloads and schema entries in this package.
 */
package com.evdavex.stable.events;

import com.evdavex.stable.event.ObjectMap;

public class PropertyMap extends ObjectMap {
    private static final long serialVersionUID = -1473135592246146427L;
}
