/*
 * Lets script code evaluate a source string in the same runtime and get back a plain object with
 * an "error" flag and a "result" value. Argument 0 is the source, and argument 1 is an optional
 * path name for it that defaults to "vm.js" when it is missing, not a string, or empty. Engine
 * failures are rethrown as RuntimeException carrying only their text.
 */
package com.evdavex.stable.event;

import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ScriptCompilationException;
import com.eclipsesource.v8.V8Value;

public class EvalCallback implements JavaCallback {
    protected final RenderConfig runtime;
    protected final ScriptLoader loader;

    final V8Object createObject() {
        return this.runtime.createObject();
    }

    private Object evaluate(String source, final String physicPath) {
        V8Object result = this.createObject();
        boolean hasError = true;
        result.add("error", hasError);
        try {
            hasError = false;
            result.add("error", hasError);
            final Object data = this.runtime.executeScript(source, physicPath, 0);
            // A V8 result is added to the returned object and then its own handle is closed; any
            // other value becomes undefined.
            if (data instanceof V8Value) {
                result.add("result", (V8Value) data);
                ((V8Value) data).close();
            } else {
                result.addUndefined("result");
            }
        } catch (V8ScriptCompilationException sce) {
            // The half-built object is released before rethrowing so no handle is left open.
            result.close();
            throw new RuntimeException(sce.toString());
        } catch (Exception se) {
            result.close();
            throw new RuntimeException(se.getMessage());
        }
        return result;
    }

    public EvalCallback(RenderConfig runtime, ScriptLoader loader) {
        this.runtime = runtime;
        this.loader = loader;
    }

    @Override
    public Object invoke(final V8Object receiver, final V8Array parameters) {
        try {
            final String v8EngineName = parameters.getString(0);
            String s = null;
            if (parameters.length() > 1 && parameters.getType(1) == V8Value.STRING) {
                s = parameters.getString(1);
            }
            if (s == null || s.length() == 0) {
                s = "vm.js";
            }
            return this.evaluate(v8EngineName, s);
        } finally {
            // The argument array is closed here on every exit, including thrown ones.
            if (!parameters.isReleased()) {
                parameters.close();
            }
        }
    }
}
