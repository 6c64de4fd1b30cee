/*
 * Stand-in for J2V8's com.eclipsesource.v8.V8Value (6.x API), written for this project: a handle
 * on a script value held by Rhino (org.mozilla:rhino). Closing a handle only marks it released;
 * Rhino's garbage collector frees the value itself.
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.Scriptable;

public abstract class V8Value {

    public static final int NULL = 0;
    public static final int UNKNOWN = 0;
    public static final int INTEGER = 1;
    public static final int DOUBLE = 2;
    public static final int BOOLEAN = 3;
    public static final int STRING = 4;
    public static final int V8_ARRAY = 5;
    public static final int V8_OBJECT = 6;
    public static final int V8_FUNCTION = 7;
    public static final int V8_TYPED_ARRAY = 8;
    public static final int V8_ARRAY_BUFFER = 10;
    public static final int UNDEFINED = 99;

    protected V8 v8;
    protected Scriptable object;
    private boolean released;

    V8Value(V8 v8, Scriptable object) {
        this.v8 = v8;
        this.object = object;
    }

    public boolean isUndefined() {
        return false;
    }

    public boolean isReleased() {
        return released;
    }

    public abstract int getV8Type();

    public void close() {
        // In J2V8, later use of a released handle throws IllegalStateException; here a closed
        // handle stays fully usable.
        released = true;
    }

    /** A second handle on the same script value. */
    public V8Value twin() {
        return (V8Value) V8.toJava(v8, object);
    }

    @Override
    public boolean equals(Object that) {
        return that instanceof V8Value && ((V8Value) that).object == object;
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
