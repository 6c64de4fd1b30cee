/*
 * Stand-in for J2V8's com.eclipsesource.v8.V8ArrayBuffer (6.x API), written for this project: a
 * handle on a script ArrayBuffer held by Rhino that, as in 6.x, is also used like a ByteBuffer
 * (its position and limit work on the script buffer's own bytes).
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.typedarrays.NativeArrayBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class V8ArrayBuffer extends V8Value {

    private final ByteBuffer byteBuffer;

    V8ArrayBuffer(V8 v8, Scriptable buffer) {
        super(v8, buffer);
        byteBuffer = ByteBuffer.wrap(((NativeArrayBuffer) buffer).getBuffer());
        byteBuffer.order(ByteOrder.nativeOrder());
    }

    /** A new script ArrayBuffer of capacity bytes, all 0. */
    public V8ArrayBuffer(V8 v8, int capacity) {
        this(v8, v8.newArrayBuffer(capacity));
    }

    /**
     * A new script ArrayBuffer holding the bytes of the given buffer from 0 to its limit (Rhino keeps
     * its own copy: later writes to the given buffer are not seen by the script).
     */
    public V8ArrayBuffer(V8 v8, ByteBuffer source) {
        // J2V8 accepts only a direct ByteBuffer, sharing its memory with the script, and throws
        // IllegalArgumentException otherwise; this stub takes any buffer.
        this(v8, v8.newArrayBuffer(source.limit()));
        ByteBuffer copy = source.duplicate();
        copy.position(0);
        byteBuffer.put(copy);
        byteBuffer.clear();
    }

    @Override
    public int getV8Type() {
        return V8_ARRAY_BUFFER;
    }

    public int remaining() {
        return byteBuffer.remaining();
    }

    public V8ArrayBuffer clear() {
        byteBuffer.clear();
        return this;
    }

    public V8ArrayBuffer get(byte[] dst) {
        byteBuffer.get(dst);
        return this;
    }

    public V8ArrayBuffer put(byte b) {
        byteBuffer.put(b);
        return this;
    }
}
