/*
 * Stand-in for J2V8's com.eclipsesource.v8.utils.TypeAdapter (6.x API), written for this project:
 * lets V8ObjectUtils hand a script value over in another form.
 */
package com.eclipsesource.v8.utils;

public interface TypeAdapter {

    /** Returned by adapt to have V8ObjectUtils convert the value its own way. */
    Object DEFAULT = new Object();

    /**
     * @param type  the V8Value type of the value (e.g. V8Value.V8_FUNCTION)
     * @param value the value as V8 gives it (primitive, String or V8Value handle)
     */
    Object adapt(int type, Object value);
}
