/*
 * Builds one script object carrying native methods and publishes it as a global under the name
 * from ScriptDefaults. Each method reads its arguments from the call, converts option values
 * through the type adapter into JsonMap, and passes them to the ConfigSettings listener, returning
 * its result to script. The bindings are registered in the constructor, before any listener is
 * set, so each callback checks the listener on every call and returns null while none is set.
 * dispose closes the global object once, and later calls do nothing.
 */
package com.evdavex.stable.event;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.host.ConfigSettings;
import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.utils.TypeAdapter;

public class JsBindings {
    private final TypeAdapter typeAdapter;
    private ConfigSettings listener;
    private final RenderConfig runtime;
    private V8Object globalObject;

    private void registerSetter(final V8Object target) {
        target.registerJavaMethod(new JavaCallback() {
            @Override
            public Object invoke(V8Object thisp, V8Array params) {
                // Argument 0 is an integer mode and argument 1 an arbitrary value turned into a
                // JsonMap.
                if (listener != null) {
                    int mode = params.getInteger(0);
                    Object options = V8Utils.readValue(params, 1, typeAdapter);
                    JsonMap si = JsonMap.fromValue(options);
                    return listener.setConfig(mode, si);
                }
                return null;
            }
        }, "G");
    }

    private void initialize() {
        V8Object g = runtime.createObject();
        registerLookup(g);
        registerSetter(g);
        registerRequire(g);
        registerEval(g);
        registerEvalSource(g);
        // All five methods are attached before the object is published as a global.
        runtime.registerGlobal(ScriptDefaults.defaultSource, g);
        this.globalObject = g;
    }

    void dispose() {
        try {
            if (this.globalObject != null) {
                this.globalObject.close();
                // Clearing the field makes repeated dispose calls skip the close.
                this.globalObject = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerLookup(final V8Object target) {
        target.registerJavaMethod(new JavaCallback() {
            @Override
            public Object invoke(V8Object thisp, V8Array params) {
                if (listener != null) {
                    // Argument 0 is read as an integer and passed straight to lookup.
                    int page = params.getInteger(0);
                    return listener.lookup(page);
                }
                return null;
            }
        }, "A");
    }

    private void reportMissingModule(String id) {
        if (listener != null) {
            // The id is used both as the error key and inside the message; for example, "ui" gives
            // "ui module not found".
            listener.reportError(id, id + " module not found");
        }
    }

    void setListener(final ConfigSettings listener) {
        this.listener = listener;
    }

    JsBindings(RenderConfig runtime, TypeAdapter typeAdapter) {
        this.runtime = runtime;
        this.typeAdapter = typeAdapter;
        initialize();
    }

    private void registerRequire(final V8Object target) {
        target.registerJavaMethod(new JavaCallback() {
            @Override
            public Object invoke(V8Object thisp, V8Array params) {
                if (listener == null) {
                    return null;
                }
                String id = params.getString(0);
                // A null result from loadModule is treated as not found: it is reported to the
                // listener and script gets null.
                Object exportsObj = listener.loadModule(id);
                if (exportsObj != null) {
                    return exportsObj;
                }
                reportMissingModule(id);
                return null;
            }
        }, "require");
    }

    private void registerEvalSource(final V8Object target) {
        target.registerJavaMethod(new JavaCallback() {
            @Override
            public Object invoke(V8Object thisp, V8Array params) {
                Object result = null;
                if (listener != null) {
                    // Arguments 0 and 1 are the source and the loader name, passed unchanged to
                    // evaluateSource.
                    final String source = params.getString(0);
                    final String loader = params.getString(1);
                    result = listener.evaluateSource(source, loader);
                }
                return result;
            }
        }, "ES");
    }

    private void registerEval(final V8Object target) {
        target.registerJavaMethod(new JavaCallback() {
            @Override
            public Object invoke(V8Object thisp, V8Array params) {
                Object result = null;
                if (listener != null) {
                    final String source = params.getString(0);
                    final String physicPath = params.getString(1);
                    // Argument 2 holds the options, which are converted to JsonMap as in the G
                    // callback before evaluate receives them.
                    final Object options = V8Utils.readValue(params, 2, typeAdapter);
                    JsonMap evalOptions = JsonMap.fromValue(options);
                    result = listener.evaluate(source, physicPath, evalOptions);
                }
                return result;
            }
        }, "E");
    }
}
