/*
 * Stand-in for J2V8's com.eclipsesource.v8.utils.TypedArray (6.x API), written for this project:
 * the Java-side holder of a script typed array, as V8ObjectUtils hands it over.
 */
package com.eclipsesource.v8.utils;

import com.eclipsesource.v8.V8TypedArray;

public class TypedArray {

    private final V8TypedArray typedArray;

    public TypedArray(V8TypedArray typedArray) {
        this.typedArray = typedArray;
    }

    /** A new handle on the script typed array (closing it leaves this holder usable). */
    public V8TypedArray getV8TypedArray() {
        return (V8TypedArray) typedArray.twin();
    }
}
