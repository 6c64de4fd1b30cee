/*
 * A list that stores a capacity and passes it to ArrayList as the starting capacity; set only
 * hands off to ArrayList.
 */
package com.evdavex.stable.color;

import java.util.ArrayList;

public class BoundedList<E>
        extends ArrayList<E> {

    private static final long serialVersionUID = -4875966391966759866L;
    private int capacity;

    public BoundedList(int capacity) {
        super(capacity);
        this.capacity = capacity;
    }

    @Override
    public E set(int index, E item) {
        return super.set(index, item);
    }
}
