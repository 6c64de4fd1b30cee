/*
 * Stand-in for J2V8's com.eclipsesource.v8.V8Value (6.x API), written for this project: a handle
 * on a script value held by Rhino (org.mozilla:rhino). Closing a handle only marks it released;
 * Rhino's garbage collector frees the value itself.
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.Scriptable;

public abstract class V8Value implements Releasable {

    public static final int NULL = 0;
    public static final int UNKNOWN = 0;
    public static final int INTEGER = 1;
    public static final int INT_32_ARRAY = 1;
    public static final int DOUBLE = 2;
    public static final int FLOAT_64_ARRAY = 2;
    public static final int BOOLEAN = 3;
    public static final int STRING = 4;
    public static final int V8_ARRAY = 5;
    public static final int V8_OBJECT = 6;
    public static final int V8_FUNCTION = 7;
    public static final int V8_TYPED_ARRAY = 8;
    public static final int BYTE = 9;
    public static final int INT_8_ARRAY = 9;
    public static final int V8_ARRAY_BUFFER = 10;
    public static final int UNSIGNED_INT_8_ARRAY = 11;
    public static final int UNSIGNED_INT_8_CLAMPED_ARRAY = 12;
    public static final int INT_16_ARRAY = 13;
    public static final int UNSIGNED_INT_16_ARRAY = 14;
    public static final int UNSIGNED_INT_32_ARRAY = 15;
    public static final int FLOAT_32_ARRAY = 16;
    public static final int UNDEFINED = 99;

    protected V8 v8;
    protected Scriptable object;
    private boolean released;

    V8Value(V8 v8, Scriptable object) {
        this.v8 = v8;
        this.object = object;
    }

    /** The Rhino object behind this handle. */
    public Scriptable getScriptable() {
        return object;
    }

    public V8 getRuntime() {
        return v8;
    }

    public boolean isUndefined() {
        return false;
    }

    public boolean isReleased() {
        return released;
    }

    public abstract int getV8Type();

    @Override
    public void release() {
        released = true;
    }

    @Override
    public void close() {
        release();
    }

    /** A second handle on the same script value. */
    public V8Value twin() {
        return (V8Value) V8.toJava(v8, object);
    }

    public boolean strictEquals(Object that) {
        return that instanceof V8Value && ((V8Value) that).object == object;
    }

    @Override
    public boolean equals(Object that) {
        return strictEquals(that);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(object);
    }

    @Override
    public String toString() {
        if (object == null) {
            return "undefined";
        }
        V8.enter();
        try {
            return org.mozilla.javascript.Context.toString(object);
        } catch (RuntimeException e) {
            return "[object]";
        } finally {
            V8.exit();
        }
    }
}
