/*
 * Wraps one V8 function together with the listener that owns its thread, and calls it either by
 * posting to that listener or directly on the caller's thread. Java arguments are copied into a
 * fresh V8 array through the listener's RenderConfig, and the array is closed after each call. The
 * forms without a flag close the function after the call, so they suit one-shot callbacks.
 * Failures are caught, logged only in debug mode, and never reach the caller.
 */
package com.evdavex.stable.event;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.log.AppLogger;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;

import java.util.Arrays;

public class V8FunctionInvoker {
    private final RefererListener executor;
    private final V8Function function;

    public void invokeAsync(final Object[] parameters, final boolean releaseFunction) {
        this.executor.post(new Runnable() {
            @Override
            public void run() {
                logInvocation(parameters);
                V8Array params = null;
                try {
                    params = toV8Array(parameters);
                    // With zero parameters, toV8Array returns null and that null is passed as the
                    // argument array.
                    function.call(null, params);
                } catch (Exception failure) {
                    logFailure(parameters, failure);
                } finally {
                    if (params != null) {
                        params.close();
                    }

                    if (releaseFunction) {
                        function.close();
                    }

                }

            }
        });
    }

    public void invokeAsync(final Object... parameters) {
        this.invokeAsync(parameters, true);
    }

    public final Object invokeSync(final Object[] parameters, final boolean releaseFunction) {
        // An already released function is not called; the result is null, and a requested close is
        // attempted with any error ignored.
        if (this.function.isReleased()) {
            if (releaseFunction) {
                try {
                    this.function.close();
                } catch (Throwable ignored) {
                }
            }

            return null;
        } else {
            this.logInvocation(parameters);
            V8Array params = null;

            Object result;
            try {
                params = this.toV8Array(parameters);
                result = this.function.call(null, params);
            } catch (Throwable failure) {
                this.logFailure(parameters, failure);
                result = null;
                // On failure, null is returned after the finally block has closed the array and,
                // if asked, the function.
                return result;
            } finally {
                if (params != null) {
                    params.close();
                }

                if (releaseFunction) {
                    this.function.close();
                }

            }

            return result;
        }
    }

    public final Object invokeSync(final Object... parameters) {
        return this.invokeSync(parameters, true);
    }

    private void logFailure(final Object[] parameters, final Throwable exception) {
        if (this.executor.isDebug()) {
            // The same text serves as the call trace; " failed: " and the exception message are
            // appended only when an exception is given.
            String message = "Invoking '" + this.function + "' with arguments " + Arrays.toString(parameters);
            if (exception != null) {
                message = message + " failed: " + exception.getMessage();
            }
            AppLogger.trace(message);
        }
    }

    V8FunctionInvoker(final RefererListener executor, final V8Function function) {
        this.executor = executor;
        this.function = function;
    }

    private void logInvocation(final Object[] parameters) {
        this.logFailure(parameters, null);
    }

    private V8Array toV8Array(final Object[] parameters) {
        V8Array result = null;
        if (parameters.length > 0) {
            RenderConfig rt = this.executor.getRenderConfig();
            result = rt.createArray();
            for (Object parameter : parameters) {
                rt.addValue(result, parameter);
            }
        }

        return result;
    }
}
