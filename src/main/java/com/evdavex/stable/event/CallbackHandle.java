/*
 * Holds an optional invoker and forwards calls to it asynchronously; until the package sets a
 * delegate, every call is silently dropped.
 */
package com.evdavex.stable.event;

public class CallbackHandle {
    private V8FunctionInvoker delegate = null;

    public final void invoke(Object... parameterTypes) {
        V8FunctionInvoker deleg = this.delegate;
        if (deleg != null) {
            deleg.invokeAsync(parameterTypes);
        }
    }

    final void setDelegate(Object deleg) {
        this.delegate = (V8FunctionInvoker) deleg;
    }

    /**
     * The whole map goes to the function as one argument.
     */
    public final void callWith(final ObjectMap params) {
        invoke(params);
    }

    public final void callWithNamed(final String name, final Object value) {
        ObjectMap params = new ObjectMap();
        params.put(name, value);
        invoke(params);
    }

    CallbackHandle() {
    }
}
