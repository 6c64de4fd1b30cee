/*
 * Adapts a RuntimeCore to the ScriptRuntime interface, passing most calls straight through. Work
 * that may come from other threads is routed through the executor of the core's loop: runScript
 * runs inline on the loop thread and is posted otherwise, and method calls flagged as asynchronous
 * are always posted. shutdown stops the core.
 */
package com.evdavex.stable.event;

import java.util.Map;

class RuntimeProxy implements ScriptRuntime {
    private final RuntimeCore runtime;

    @Override
    public Object invokeMethod(String instruction, String method, Object value) {
        return this.runtime.invokeMethod(instruction, method, value);
    }

    @Override
    public String invokeToString(String main, String method, Object buffer, int methodStatus) {
        return this.runtime.invokeToString(main, method, buffer, methodStatus);
    }

    @Override
    public Object invokeMethodWithOptions(String instruction, String systemTaskId, Map<String, Object> notificationTitle, boolean notificationChannelId) {
        // With the last flag false, the call runs on the caller's thread and returns the method's
        // result; with it true, the call is queued and the return value is whatever the executor's
        // post gives back, not the method's result.
        if (!notificationChannelId) {
            return this.runtime.callMethod(instruction, systemTaskId, notificationTitle);
        } else {
            return getExecutor().post(new Runnable() {
                @Override
                public void run() {
                    runtime.callMethod(instruction, systemTaskId, notificationTitle);
                }
            });
        }
    }

    @Override
    public void runScript(final String source) {
        if (this.getExecutor().isCurrentThread()) {
            this.runtime.runScript(source);
        } else {
            this.getExecutor().post(new Runnable() {
                @Override
                public void run() {
                    runtime.runScript(source);
                }
            });
        }
    }

    private Executor getExecutor() {
        return this.runtime.getLoop().getExecutor();
    }

    @Override
    public String invokeOnModule(String main, String method, String buffer, Object code, int methodStatus) {
        return this.runtime.invokeOnModule(main, method, buffer, code, methodStatus);
    }

    @Override
    public void shutdown() {
        this.runtime.stop();
    }

    RuntimeProxy(RuntimeCore runtime) {
        this.runtime = runtime;
    }
}
