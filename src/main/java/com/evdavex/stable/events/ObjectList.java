/*
 * List of arbitrary values, used by ObjectSchema for its attribute and method entries.
 */
package com.evdavex.stable.events;

import java.util.ArrayList;

public class ObjectList extends ArrayList<Object> {
    private static final long serialVersionUID = -1473135592246146427L;
}
