/*
 * Represents a named object in a script runtime and calls its methods through ScriptRuntime. A
 * list of registered names gates emitEvent and invokeFunctionWithArgs: calls to unregistered names
 * return without reaching the runtime. Events are sent asynchronously and their results are
 * dropped, while invokeFunctionWithArgs runs synchronously and returns the method's result.
 * Identity for equals and hashCode is the object name alone.
 */
package com.evdavex.stable.event;

import com.evdavex.stable.config.JsonMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScriptObject {
    private final String objectName;
    private final ScriptRuntime runtime;
    /**
     * Duplicates are allowed; unregisterEvent removes one occurrence, so a name registered twice
     * stays registered after a single removal.
     */
    private final List<String> registeredEvents;

    public void registerEvent(String eventName) {
        this.registeredEvents.add(eventName);
    }

    public Object callFunction(String name) {
        return this.invokeFunctionWithArgs(name, null);
    }

    public Object invokeFunction(String name, Object args) {
        // Unlike invokeFunctionWithArgs, this call is not checked against the registered names.
        return this.runtime.invokeMethod(this.objectName, name, args);
    }

    public void emitEvent(final String eventName, final Map<String, Object> detail) {
        if (!this.registeredEvents.contains(eventName)) {
            return;
        }
        // A null detail is replaced by an empty map, so the runtime always gets a map.
        Map eventDetail = detail == null ? (Map) Collections.emptyMap() : detail;
        this.runtime.invokeMethodWithOptions(this.objectName, eventName, eventDetail, true);
    }

    /**
     * Same as emitEvent.
     */
    public void dispatch(final String eventName, final Map<String, Object> detail) {
        emitEvent(eventName, detail);
    }

    public String invokeFunctionString(String method, Object args, int status) {
        if (args instanceof JsonMap) {
            // JsonMap arguments are converted to plain maps before crossing to the runtime; other
            // values pass through as they are.
            args = JsonMap.toMap((JsonMap) args);
        }
        return this.runtime.invokeToString(this.objectName, method, args, status);
    }

    public Object invokeFunctionWithKey(final String name, final String key, final Object value) {
        Map<String, Object> args = new HashMap();
        args.put(key, value);
        return this.invokeFunctionWithArgs(name, args);
    }

    public Object invokeFunctionWithArgs(final String name, final Map<String, Object> args) {
        if (!this.registeredEvents.contains(name)) {
            return null;
        }
        // Returns null for an unregistered name, which callers cannot tell apart from a method
        // that returned null.
        Map methodArgs = args == null ? (Map) Collections.emptyMap() : args;
        return this.runtime.invokeMethodWithOptions(this.objectName, name, methodArgs, false);
    }

    public String getName() {
        return this.objectName;
    }

    public void emitEventWithKey(String method, String key, Object args, int status) {
        if (args instanceof JsonMap) {
            args = JsonMap.toMap((JsonMap) args);
        }
        // The string returned by the runtime call is discarded.
        this.runtime.invokeOnModule(this.objectName, method, key, args, status);
    }

    public ScriptObject(String objectName, ScriptRuntime runtime) {
        this.objectName = objectName;
        this.runtime = runtime;
        this.registeredEvents = new ArrayList();
    }

    public boolean hasEvent(String eventName) {
        return this.registeredEvents.contains(eventName);
    }

    public void unregisterEvent(String eventName) {
        this.registeredEvents.remove(eventName);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof ScriptObject)) {
            return false;
        } else {
            ScriptObject other = (ScriptObject) obj;
            return this.objectName.equals(other.objectName);
        }
    }

    @Override
    public int hashCode() {
        return this.objectName.hashCode();
    }

    @Override
    public String toString() {
        return "object[" + this.objectName + "]@" + this.registeredEvents;
    }
}
