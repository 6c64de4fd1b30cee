/*
 * Stand-in for J2V8's com.eclipsesource.v8.V8 (6.x API), written for this project: a script
 * runtime that hands on to Rhino (org.mozilla:rhino, interpreted mode, ES6 language level), so
 * that scripts run on any JVM. Only the members the project and its runtime call are here.
 */
package com.eclipsesource.v8;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrappedException;
import org.mozilla.javascript.Wrapper;
import org.mozilla.javascript.typedarrays.NativeArrayBuffer;
import org.mozilla.javascript.typedarrays.NativeTypedArrayView;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class V8 extends V8Object {

    private static final Undefined UNDEFINED_VALUE = new Undefined();

    private static final ContextFactory FACTORY = new ContextFactory() {
        @Override
        protected Context makeContext() {
            Context cx = super.makeContext();
            cx.setLanguageVersion(Context.VERSION_ES6);
            cx.setOptimizationLevel(-1);
            return cx;
        }
    };

    final ScriptableObject scope;

    private V8(ScriptableObject scope) {
        super(null, scope);
        this.v8 = this;
        this.scope = scope;
    }

    /**
     * A new runtime with the standard script objects; globalAlias, when given, names the global
     * object inside scripts (e.g. "global").
     */
    public static V8 createV8Runtime(String globalAlias) {
        Context cx = enter();
        try {
            ScriptableObject scope = cx.initStandardObjects();
            if (globalAlias != null) {
                ScriptableObject.putProperty(scope, globalAlias, scope);
            }
            return new V8(scope);
        } finally {
            exit();
        }
    }

    public static V8Value getUndefined() {
        return UNDEFINED_VALUE;
    }

    @Override
    public int getV8Type() {
        return V8_OBJECT;
    }

    /**
     * Compiles and runs the script; lineNumber is the offset of its first line (0: line 1).
     * Syntax errors give V8ScriptCompilationException, script errors V8ScriptExecutionException.
     */
    public Object executeScript(String script, String scriptName, int lineNumber) {
        Context cx = enter();
        try {
            Script compiled;
            try {
                compiled = cx.compileString(script, scriptName != null ? scriptName : "unknown", lineNumber + 1, null);
            } catch (EvaluatorException e) {
                throw new V8ScriptCompilationException(e.sourceName(), e.lineNumber(), e.details(), e);
            }
            try {
                return toJava(this, compiled.exec(cx, scope));
            } catch (RhinoException e) {
                throw translate(e);
            }
        } finally {
            exit();
        }
    }

    // ---- handing values between Java and Rhino

    static Context enter() {
        return FACTORY.enterContext();
    }

    static void exit() {
        Context.exit();
    }

    Scriptable newObject() {
        Context cx = enter();
        try {
            return cx.newObject(scope);
        } finally {
            exit();
        }
    }

    Scriptable newArray(Object[] elements) {
        Context cx = enter();
        try {
            return cx.newArray(scope, elements);
        } finally {
            exit();
        }
    }

    Scriptable newArrayBuffer(int capacity) {
        Context cx = enter();
        try {
            return cx.newObject(scope, "ArrayBuffer", new Object[] {capacity});
        } finally {
            exit();
        }
    }

    /**
     * A script value as J2V8 gives it to Java: null, undefined (getUndefined()), Boolean, Integer
     * for whole numbers in int range else Double, String, or a V8Value handle.
     */
    static Object toJava(V8 v8, Object value) {
        if (value == null) {
            return null;
        }
        if (value == org.mozilla.javascript.Undefined.instance || value == Scriptable.NOT_FOUND) {
            return UNDEFINED_VALUE;
        }
        if (value instanceof Wrapper) {
            return ((Wrapper) value).unwrap();
        }
        if (value instanceof CharSequence) {
            return value.toString();
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (d == (int) d && !(d == 0 && 1 / d < 0)) {
                return (int) d;
            }
            return d;
        }
        if (value instanceof Boolean) {
            return value;
        }
        if (value == v8.scope) {
            return v8;
        }
        if (value instanceof NativeArrayBuffer) {
            return new V8ArrayBuffer(v8, (Scriptable) value);
        }
        if (value instanceof NativeTypedArrayView) {
            return new V8TypedArray(v8, (Scriptable) value);
        }
        if (value instanceof Function) {
            return new V8Function(v8, (Scriptable) value);
        }
        if (value instanceof NativeArray) {
            return new V8Array(v8, (Scriptable) value);
        }
        if (value instanceof Scriptable) {
            return new V8Object(v8, (Scriptable) value);
        }
        return value;
    }

    /**
     * A Java value as a script value: V8Value handles, primitives and strings as they are; Maps,
     * JSONObjects, Collections, JSONArrays and Java arrays become new script objects and arrays;
     * any other object becomes its string.
     */
    static Object toJs(V8 v8, Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof V8Value) {
            V8Value v = (V8Value) value;
            return v.isUndefined() ? org.mozilla.javascript.Undefined.instance : v.object;
        }
        if (value instanceof String || value instanceof Boolean || value instanceof Integer
                || value instanceof Double) {
            return value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Map) {
            Scriptable object = v8.newObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                ScriptableObject.putProperty(object, String.valueOf(e.getKey()), toJs(v8, e.getValue()));
            }
            return object;
        }
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            Scriptable object = v8.newObject();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object item = json.opt(key);
                ScriptableObject.putProperty(object, key, toJs(v8, item == JSONObject.NULL ? null : item));
            }
            return object;
        }
        if (value instanceof Collection) {
            Object[] items = ((Collection<?>) value).toArray();
            for (int i = 0; i < items.length; i++) {
                items[i] = toJs(v8, items[i]);
            }
            return v8.newArray(items);
        }
        if (value instanceof JSONArray) {
            JSONArray json = (JSONArray) value;
            Object[] items = new Object[json.length()];
            for (int i = 0; i < items.length; i++) {
                Object item = json.opt(i);
                items[i] = toJs(v8, item == JSONObject.NULL ? null : item);
            }
            return v8.newArray(items);
        }
        if (value.getClass().isArray()) {
            Object[] items = new Object[Array.getLength(value)];
            for (int i = 0; i < items.length; i++) {
                items[i] = toJs(v8, Array.get(value, i));
            }
            return v8.newArray(items);
        }
        return value.toString();
    }

    static int typeOf(Object value) {
        if (value == null) {
            return NULL;
        }
        if (value == org.mozilla.javascript.Undefined.instance || value == Scriptable.NOT_FOUND) {
            return UNDEFINED;
        }
        if (value instanceof Boolean) {
            return BOOLEAN;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d == (int) d ? INTEGER : DOUBLE;
        }
        if (value instanceof CharSequence) {
            return STRING;
        }
        if (value instanceof NativeArrayBuffer) {
            return V8_ARRAY_BUFFER;
        }
        if (value instanceof NativeTypedArrayView) {
            return V8_TYPED_ARRAY;
        }
        if (value instanceof Function) {
            return V8_FUNCTION;
        }
        if (value instanceof NativeArray) {
            return V8_ARRAY;
        }
        if (value instanceof Scriptable) {
            return V8_OBJECT;
        }
        return UNKNOWN;
    }

    static int toInt(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    static double toDouble(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
    }

    static V8ScriptException translate(RhinoException e) {
        String message = e.details();
        if (e instanceof WrappedException) {
            message = String.valueOf(((WrappedException) e).getWrappedException());
        }
        return new V8ScriptExecutionException(e.sourceName(), e.lineNumber(), message,
                e.getScriptStackTrace(), e);
    }
}
