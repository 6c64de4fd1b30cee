package com.evdavex.stable.util2;

public final class StringCollector {
    //
    // String buffer.
    private String[] elements = null;
    private int size = 0;


    public final void add(final String s) {
        int newlen = size + 1;
        if (newlen > elements.length) {
            grow(newlen);
        }
        elements[size] = s;
        size = newlen;
    }

    private void grow(final int needed) {
        int newlen = Math.max((elements.length << 1), needed);
        String[] newvec = new String[newlen];
        System.arraycopy(elements, 0, newvec, 0, size);
        elements = newvec;
    }


    /**
     * Tells whether this collector is empty.
     */
    public final boolean isEmpty() {
        return (size == 0);
    }

    public StringCollector(int capacity) {
        if (capacity < 0)
            throw new IllegalArgumentException("Buffer capacity may not be negative");
        elements = new String[capacity];
    }

    public final int size() {
        return size;
    }

    public final String[] toArray() {
        String[] ara = new String[size];
        if (size > 0)
            System.arraycopy(elements, 0, ara, 0, size);
        return ara;
    }

    @Override
    public String toString() {

        if (isEmpty()) {
            return "[]";
        }

        int iMax = this.size() - 1;
        StringBuilder b = new StringBuilder();
        b.append('[');
        for (int i = 0; i <= iMax; i++) {
            b.append(elements[i]);
            if (i < iMax)
                b.append(',');
        }
        b.append(']');
        return b.toString();
    }
}
