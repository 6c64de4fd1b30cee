/*
 * Stand-in for J2V8's com.eclipsesource.v8.V8Array (6.x API), written for this project: a handle
 * on a script array (or any array-like object, such as a typed array) held by Rhino.
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class V8Array extends V8Object {

    V8Array(V8 v8, Scriptable object) {
        super(v8, object);
    }

    /** A new empty script array. */
    public V8Array(V8 v8) {
        this(v8, v8.newArray(new Object[0]));
    }

    @Override
    public int getV8Type() {
        return V8_ARRAY;
    }

    public int length() {
        V8.enter();
        try {
            return (int) ScriptRuntime.toNumber(ScriptableObject.getProperty(object, "length"));
        } finally {
            V8.exit();
        }
    }

    /** The element as a Java value: primitives, String, a V8Value handle or undefined. */
    public Object get(int index) {
        V8.enter();
        try {
            return V8.toJava(v8, ScriptableObject.getProperty(object, index));
        } finally {
            V8.exit();
        }
    }

    public int getType(int index) {
        V8.enter();
        try {
            return V8.typeOf(ScriptableObject.getProperty(object, index));
        } finally {
            V8.exit();
        }
    }

    /**
     * J2V8 throws V8ResultUndefined when the element is not an integer; this stub gives 0, and
     * truncates a fractional number.
     */
    public int getInteger(int index) {
        return V8.toInt(get(index));
    }

    /**
     * J2V8 throws V8ResultUndefined for a non-number element; this stub gives NaN.
     */
    public double getDouble(int index) {
        return V8.toDouble(get(index));
    }

    public boolean getBoolean(int index) {
        return Boolean.TRUE.equals(get(index));
    }

    /**
     * J2V8 throws V8ResultUndefined unless the element is a string; this stub returns the string
     * form of any other value.
     */
    public String getString(int index) {
        Object value = get(index);
        return value == null || value instanceof Undefined ? null : value.toString();
    }

    public V8Array getArray(int index) {
        Object value = get(index);
        return value instanceof V8Array ? (V8Array) value : null;
    }

    public V8Object getObject(int index) {
        Object value = get(index);
        return value instanceof V8Object && !(value instanceof Undefined) ? (V8Object) value : null;
    }

    public V8Array push(String value) {
        return pushValue(value);
    }

    public V8Array push(V8Value value) {
        return pushValue(value);
    }

    /** Appends any value that V8 can hand to a script (see V8.toJs). */
    public V8Array pushValue(Object value) {
        V8.enter();
        try {
            ScriptableObject.putProperty(object, length(), V8.toJs(v8, value));
        } finally {
            V8.exit();
        }
        return this;
    }

    Object[] toArgs() {
        V8.enter();
        try {
            int n = length();
            Object[] args = new Object[n];
            for (int i = 0; i < n; i++) {
                args[i] = ScriptableObject.getProperty(object, i);
                if (args[i] == Scriptable.NOT_FOUND) {
                    args[i] = org.mozilla.javascript.Undefined.instance;
                }
            }
            return args;
        } finally {
            V8.exit();
        }
    }
}
