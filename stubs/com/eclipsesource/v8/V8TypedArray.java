/*
 * Stand-in for J2V8's com.eclipsesource.v8.V8TypedArray (6.x API), written for this project: a
 * handle on a script typed array (Int8Array ... Float64Array) held by Rhino.
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.typedarrays.NativeArrayBufferView;

public class V8TypedArray extends V8Array {

    V8TypedArray(V8 v8, Scriptable typedArray) {
        super(v8, typedArray);
    }

    @Override
    public int getV8Type() {
        return V8_TYPED_ARRAY;
    }

    /** The ArrayBuffer behind this view. */
    public V8ArrayBuffer getBuffer() {
        return new V8ArrayBuffer(v8, ((NativeArrayBufferView) object).getBuffer());
    }
}
