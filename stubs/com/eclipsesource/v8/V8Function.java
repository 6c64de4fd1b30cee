/*
 * Stand-in for J2V8's com.eclipsesource.v8.V8Function (6.x API), written for this project: a
 * handle on a script function held by Rhino.
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

public class V8Function extends V8Object {

    V8Function(V8 v8, Scriptable function) {
        super(v8, function);
    }

    /** A script function that calls the Java callback. */
    public V8Function(V8 v8, JavaCallback callback) {
        this(v8, new CallbackFunction(v8, callback, null));
    }

    @Override
    public int getV8Type() {
        return V8_FUNCTION;
    }

    /**
     * Calls the function; a null receiver means the global object, null parameters no arguments.
     */
    public Object call(V8Object receiver, V8Array parameters) {
        Context cx = V8.enter();
        try {
            Scriptable thisObj = receiver == null || receiver.isUndefined() ? v8.scope : receiver.object;
            Object[] args = parameters == null ? ScriptRuntime.emptyArgs : parameters.toArgs();
            return V8.toJava(v8, ((Function) object).call(cx, v8.scope, thisObj, args));
        } catch (RhinoException e) {
            throw V8.translate(e);
        } finally {
            V8.exit();
        }
    }
}
