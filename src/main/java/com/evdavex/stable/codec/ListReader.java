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
        Object obj = list.get(index);
        if (obj instanceof  List<?>){
            // Creates a new wrapper on each call, and the element must be a List.
            return new ListReader((List<?>) obj);
        }
        throw new IllegalArgumentException("The value at index '" + index + "' is not a List. Got: " + obj);
    }

    @Override
    public List<?> toList() {
        // Returns the backing list itself, so changes show through in both directions.
        return list;
    }

    public ListReader(List<?> list) {
        this.list = list;
    }

    @Override
    public float getFloat(int i) {
        Object obj = list.get(i);
        if (obj instanceof Number) {
            return ((Number) obj).floatValue();
        }
        throw new IllegalArgumentException("The value at index '" + i + "' is not a Number. Got: " + obj);
    }

    @Override
    public String getString(int i) {
        Object obj = list.get(i);
        if (obj instanceof String) {
            return (String) obj;
        }
        throw new IllegalArgumentException("The value at index '" + i + "' is not a String. Got: " + obj);
    }

    @Override
    public boolean getBoolean(int i) {
        Object obj = list.get(i);
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        throw new IllegalArgumentException("The value at index '" + i + "' is not a Boolean. Got: " + obj);
    }

    @Override
    public int getInt(int i) {
        Object obj = list.get(i);
        if (obj instanceof Number) {
            // Any Number is accepted and narrowed; a Double 2.9 gives 2.
            return ((Number) obj).intValue();
        }
        throw new IllegalArgumentException("The value at index '" + i + "' is not a Number. Got: " + obj);
    }


    @Override
    public Object get(int i) {
        // Index checks are left to the list, which throws IndexOutOfBoundsException when an index
        // is out of range.
        return list.get(i);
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
