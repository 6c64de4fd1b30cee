/*
 * Stand-in for J2V8's com.eclipsesource.v8.utils.ArrayBuffer (6.x API), written for this project:
 * the Java-side holder of a script ArrayBuffer, as V8ObjectUtils hands it over.
 */
package com.eclipsesource.v8.utils;

import com.eclipsesource.v8.V8ArrayBuffer;

public class ArrayBuffer {

    private final V8ArrayBuffer arrayBuffer;

    public ArrayBuffer(V8ArrayBuffer arrayBuffer) {
        this.arrayBuffer = arrayBuffer;
    }

    /** A new handle on the script buffer (closing it leaves this holder usable). */
    public V8ArrayBuffer getV8ArrayBuffer() {
        return (V8ArrayBuffer) arrayBuffer.twin();
    }
}
