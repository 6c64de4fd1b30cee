/*
 * Immutable name/value pair compared by value. equals needs equal names and null-safe equal
 * values, and hashCode mixes the same two fields, so equal pairs hash alike.
 */
package com.evdavex.stable.network;

public class NameValuePair {
    private final String name;
    private final Object value;

    static boolean objectsEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public String getName() {
        return this.name;
    }

    static int combineHash(int hash, Object value) {
        return hash * 37 + (value != null ? value.hashCode() : 0);
    }

    /**
     * The name must be non-null; the value may be null.
     */
    public NameValuePair(String name, String value) {
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        } else {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * A null value reads as "", yet a pair holding null is not equal to one holding "", because
     * equals compares the stored objects.
     */
    public String getValue() {
        return this.value != null ? this.value.toString() : "";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        } else if (this == other) {
            return true;
        } else {
            if (other instanceof NameValuePair) {
                NameValuePair pair = (NameValuePair)other;
                if (this.name.equals(pair.name) && objectsEqual(this.value, pair.value)) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public int hashCode() {
        // Example: name "a" (hash 97) with a null value gives 17*37+97 = 726, then 726*37+0 =
        // 26862.
        int hash = combineHash(17, this.name);
        hash = combineHash(hash, this.value);
        return hash;
    }
}
