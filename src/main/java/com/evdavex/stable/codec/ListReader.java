/*
 * Gives the Reader index API over an in-memory List, with type checks done by instanceof on each
 * element instead of through a type table. Nested lists are wrapped in a new ListReader on each
 * request, and bad types throw with the offending value in the message.
 */
package com.evdavex.stable.codec;

import java.util.List;

/**
 * A {@link Reader} backed by a raw {@link List}. Useful when the value tree is
 * already materialized in memory.
 */
public class ListReader implements Reader{

    private final List<?> list;

    @Override
    public Reader getList(int index) {
        Object value = list.get(index);
        // Each call creates a fresh wrapper, so readers returned earlier stay valid, unlike
        // BackedReader's shared child.
        if (value instanceof  List<?>){
            return new ListReader((List<?>) value);
        }
        throw new IllegalArgumentException("The value at index '" + index + "' is not a List. Got: " + value);
    }

    @Override
    public List<?> toList() {
        // Returns the backing list itself, nested lists included.
        return list;
    }

    public ListReader(List<?> list) {
        this.list = list;
    }

    @Override
    public float getFloat(int index) {
        Object value = list.get(index);
        // Any Number is accepted and narrowed, so a Double 3.7 becomes 3.7f.
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        throw new IllegalArgumentException("The value at index '" + index + "' is not a Number. Got: " + value);
    }

    @Override
    public String getString(int index) {
        Object value = list.get(index);
        if (value instanceof String) {
            return (String) value;
        }
        throw new IllegalArgumentException("The value at index '" + index + "' is not a String. Got: " + value);
    }

    @Override
    public boolean getBoolean(int index) {
        Object value = list.get(index);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        throw new IllegalArgumentException("The value at index '" + index + "' is not a Boolean. Got: " + value);
    }

    @Override
    public int getInt(int index) {
        Object value = list.get(index);
        // Any Number is accepted and narrowed with intValue, so 3.7 becomes 3.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        throw new IllegalArgumentException("The value at index '" + index + "' is not a Number. Got: " + value);
    }


    @Override
    public Object get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public String toString() {
        return list.toString();
    }

}
