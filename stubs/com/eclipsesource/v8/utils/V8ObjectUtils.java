/*
 * Stand-in for J2V8's com.eclipsesource.v8.utils.V8ObjectUtils (6.x API), written for this
 * project: turns script values into Java values (objects into Maps, arrays into Lists, typed arrays
 * and array buffers into TypedArray / ArrayBuffer holders).
 */
package com.eclipsesource.v8.utils;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8ArrayBuffer;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8TypedArray;
import com.eclipsesource.v8.V8Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class V8ObjectUtils {

    private static final TypeAdapter DEFAULT_ADAPTER = new TypeAdapter() {
        @Override
        public Object adapt(int type, Object value) {
            return DEFAULT;
        }
    };

    private V8ObjectUtils() {
    }

    public static Object getValue(Object value) {
        return getValue(value, DEFAULT_ADAPTER);
    }

    public static Object getValue(Object value, TypeAdapter adapter) {
        Object adapted = adapter.adapt(typeOf(value), value);
        if (adapted != TypeAdapter.DEFAULT) {
            return adapted;
        }
        if (value instanceof V8Value && ((V8Value) value).isUndefined()) {
            return V8.getUndefined();
        }
        if (value instanceof V8TypedArray) {
            return new TypedArray((V8TypedArray) value);
        }
        if (value instanceof V8ArrayBuffer) {
            return new ArrayBuffer((V8ArrayBuffer) value);
        }
        if (value instanceof V8Function) {
            return value;
        }
        if (value instanceof V8Array) {
            V8Array array = (V8Array) value;
            int n = array.length();
            List<Object> list = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                list.add(getValue(array.get(i), adapter));
            }
            return list;
        }
        if (value instanceof V8Object) {
            V8Object object = (V8Object) value;
            Map<String, Object> map = new HashMap<>();
            for (String key : object.getKeys()) {
                map.put(key, getValue(object.get(key), adapter));
            }
            return map;
        }
        return value;
    }

    public static Object getValue(V8Array array, int index, TypeAdapter adapter) {
        return getValue(array.get(index), adapter);
    }

    /**
     * Reads the whole array as the given type (V8Value.INTEGER, DOUBLE, BOOLEAN or STRING) into
     * result when it is an array of that type and large enough, otherwise into a new array.
     */
    public static Object getTypedArray(V8Array array, int arrayType, Object result) {
        int n = array.length();
        switch (arrayType) {
            case V8Value.INTEGER: {
                int[] out = result instanceof int[] && ((int[]) result).length >= n ? (int[]) result : new int[n];
                for (int i = 0; i < n; i++) {
                    out[i] = array.getInteger(i);
                }
                return out;
            }
            case V8Value.DOUBLE: {
                double[] out = result instanceof double[] && ((double[]) result).length >= n ? (double[]) result : new double[n];
                for (int i = 0; i < n; i++) {
                    out[i] = array.getDouble(i);
                }
                return out;
            }
            case V8Value.BOOLEAN: {
                boolean[] out = result instanceof boolean[] && ((boolean[]) result).length >= n ? (boolean[]) result : new boolean[n];
                for (int i = 0; i < n; i++) {
                    out[i] = array.getBoolean(i);
                }
                return out;
            }
            case V8Value.STRING: {
                String[] out = result instanceof String[] && ((String[]) result).length >= n ? (String[]) result : new String[n];
                for (int i = 0; i < n; i++) {
                    out[i] = array.getString(i);
                }
                return out;
            }
            default:
                throw new IllegalArgumentException("Unsupported array type: " + arrayType);
        }
    }

    private static int typeOf(Object value) {
        if (value == null) {
            return V8Value.NULL;
        }
        if (value instanceof V8Value) {
            return ((V8Value) value).getV8Type();
        }
        if (value instanceof Integer) {
            return V8Value.INTEGER;
        }
        if (value instanceof Number) {
            return V8Value.DOUBLE;
        }
        if (value instanceof Boolean) {
            return V8Value.BOOLEAN;
        }
        if (value instanceof String) {
            return V8Value.STRING;
        }
        return V8Value.UNKNOWN;
    }
}
