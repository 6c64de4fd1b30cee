/*
 * Stand-in for J2V8's com.eclipsesource.v8.V8Object (6.x API), written for this project: a handle
 * on a script object held by Rhino; members the project calls, plus what the runtime needs.
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class V8Object extends V8Value {

    V8Object(V8 v8, Scriptable object) {
        super(v8, object);
    }

    /** A new empty script object. */
    public V8Object(V8 v8) {
        this(v8, v8.newObject());
    }

    @Override
    public int getV8Type() {
        return V8_OBJECT;
    }

    public V8Object add(String key, boolean value) {
        return put(key, value);
    }

    public V8Object add(String key, String value) {
        return put(key, value);
    }

    public V8Object add(String key, V8Value value) {
        return put(key, value);
    }

    public V8Object addUndefined(String key) {
        return put(key, V8.getUndefined());
    }

    private V8Object put(String key, Object value) {
        V8.enter();
        try {
            ScriptableObject.putProperty(object, key, V8.toJs(v8, value));
        } finally {
            V8.exit();
        }
        return this;
    }

    /** The property as a Java value: primitives, String, a V8Value handle or undefined. */
    public Object get(String key) {
        V8.enter();
        try {
            return V8.toJava(v8, ScriptableObject.getProperty(object, key));
        } finally {
            V8.exit();
        }
    }

    public int getType(String key) {
        V8.enter();
        try {
            return V8.typeOf(ScriptableObject.getProperty(object, key));
        } finally {
            V8.exit();
        }
    }

    /**
     * J2V8 throws V8ResultUndefined when the property holds neither an array nor undefined; this
     * stub returns null for any non-array value.
     */
    public V8Array getArray(String key) {
        Object value = get(key);
        return value instanceof V8Array ? (V8Array) value : null;
    }

    public String[] getKeys() {
        V8.enter();
        try {
            Object[] ids = object.getIds();
            String[] keys = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                keys[i] = String.valueOf(ids[i]);
            }
            return keys;
        } finally {
            V8.exit();
        }
    }

    /** Calls the function stored under name with this object as receiver. */
    public Object executeFunction(String name, V8Array parameters) {
        Context cx = V8.enter();
        try {
            Object fn = ScriptableObject.getProperty(object, name);
            if (!(fn instanceof Function)) {
                throw new V8ScriptExecutionException(null, 0, "TypeError: " + name + " is not a function", null, null);
            }
            Object[] args = parameters == null ? ScriptRuntime.emptyArgs : parameters.toArgs();
            return V8.toJava(v8, ((Function) fn).call(cx, v8.scope, object, args));
        } catch (RhinoException e) {
            throw V8.translate(e);
        } finally {
            V8.exit();
        }
    }

    public V8Object registerJavaMethod(final JavaCallback callback, String name) {
        return put(name, new V8Function(v8, new CallbackFunction(v8, callback, null)));
    }

    public V8Object registerJavaMethod(final JavaVoidCallback callback, String name) {
        return put(name, new V8Function(v8, new CallbackFunction(v8, null, callback)));
    }

    /**
     * A script function that calls a Java callback; a Java exception becomes a script Error with
     * its message, so scripts can catch it.
     */
    static final class CallbackFunction extends BaseFunction {

        private static final long serialVersionUID = 1L;

        private final transient V8 v8;
        private final transient JavaCallback callback;
        private final transient JavaVoidCallback voidCallback;

        CallbackFunction(V8 v8, JavaCallback callback, JavaVoidCallback voidCallback) {
            super(v8.scope, ScriptableObject.getFunctionPrototype(v8.scope));
            this.v8 = v8;
            this.callback = callback;
            this.voidCallback = voidCallback;
        }

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            V8Array parameters = new V8Array(v8, cx.newArray(v8.scope, args.clone()));
            Object receiverValue = V8.toJava(v8, thisObj);
            V8Object receiver = receiverValue instanceof V8Object ? (V8Object) receiverValue : v8;
            try {
                if (callback != null) {
                    return V8.toJs(v8, callback.invoke(receiver, parameters));
                }
                voidCallback.invoke(receiver, parameters);
                return org.mozilla.javascript.Undefined.instance;
            } catch (RhinoException e) {
                throw e;
            } catch (V8ScriptException e) {
                if (e.getCause() instanceof RhinoException) {
                    throw (RhinoException) e.getCause();
                }
                throw ScriptRuntime.constructError("Error", e.getJSMessage());
            } catch (RuntimeException e) {
                throw ScriptRuntime.constructError("Error", String.valueOf(e.getMessage()));
            }
        }
    }

    /** The undefined value as J2V8 hands it to Java (V8.getUndefined()). */
    public static class Undefined extends V8Object {

        public Undefined() {
            super(null, (Scriptable) null);
        }

        @Override
        public boolean isUndefined() {
            return true;
        }

        @Override
        public int getV8Type() {
            return UNDEFINED;
        }

        @Override
        public boolean equals(Object that) {
            return that instanceof Undefined;
        }

        @Override
        public int hashCode() {
            return 919;
        }

        @Override
        public String toString() {
            return "undefined";
        }
    }
}
