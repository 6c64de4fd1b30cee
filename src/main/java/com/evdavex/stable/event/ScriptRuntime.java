/*
 * Operations a script engine exposes to native code: calling methods on named objects,
 * synchronously or queued, running source, and shutting down.
 */
package com.evdavex.stable.event;

import java.util.Map;

public interface ScriptRuntime {
    Object invokeMethod(String objectName, String method, Object args);

    String invokeToString(String objectName, String method, Object args, int status);

    Object invokeMethodWithOptions(String objectName, String method, Map<String, Object> args, boolean async);

    void runScript(String source);

    String invokeOnModule(String objectName, String method, String key, Object args, int status);

    void shutdown();
}
