/*
 * Hosts one V8 runtime for a page, wrapped in a RenderConfig, and runs script for native code.
 * start publishes console, the bindings, $require, $eval and $operator, then sets ready and runs
 * the page scripts. Until then, and again after stop, execute, call and dispatchEvent do nothing
 * and return null. Native callers reach script functions through call, which resolves a global or
 * a dotted-path object with find and closes every handle it opens except the global object. Script
 * functions passed to native code become V8FunctionInvoker objects through the shared TypeAdapter,
 * and Loop hands work to the main thread.
 */
package com.evdavex.stable.event;

import android.os.Handler;
import android.os.Looper;

import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;
import com.eclipsesource.v8.utils.TypeAdapter;
import com.evdavex.stable.bitmap.ActionListCodec;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.host.ConfigSettings;
import com.evdavex.stable.operator.OperatorRunner;

import java.util.Map;

/**
 * The script engine of one page: it runs the page's scripts on the main thread, publishes the
 * bindings (JsBindings), the console, module require/eval and the native view operator, and calls
 * into named script objects for native code.
 */
public class RuntimeCore {

    /** Global through which scripts create, change and remove native objects (OperatorRunner). */
    static final String OPERATOR_GLOBAL = "$operator";
    /** Globals of the native module require and eval (RequireCallback, EvalCallback). */
    static final String REQUIRE_GLOBAL = "$require";
    static final String EVAL_GLOBAL = "$eval";

    private final RefererListener host;
    private final RenderConfig config;
    private final ConsoleBridge console;
    private final PathResolver resolver;
    /**
     * One Loop per runtime; getLoop exposes it so callers can post work to the main thread that
     * the runtime runs on.
     */
    private final Loop loop = new Loop();
    /**
     * Shared by JsBindings and argument(), so script values reach native code converted the same
     * way on both paths.
     */
    private final TypeAdapter typeAdapter;
    /**
     * Created in start and disposed and cleared in stop; null before start and after stop.
     */
    private JsBindings bindings;
    /**
     * False until start has published every global, and false again from the first step of stop;
     * every entry point checks it before touching the runtime.
     */
    private boolean ready;

    public RuntimeCore(RefererListener host, ConsoleBridge console, PathResolver resolver) {
        this.host = host;
        this.console = console;
        this.resolver = resolver;
        // The argument is the global alias, so scripts can also reach the global object by that
        // name.
        this.config = new RenderConfig(V8.createV8Runtime("global"));
        this.typeAdapter = new TypeAdapter() {
            @Override
            public Object adapt(int type, Object value) {
                // Script functions reach native code as invokers bound to this page.
                if (value instanceof V8Function) {
                    // twin() gives the invoker its own handle on the same function, separate from
                    // the handle passed into adapt, so the invoker does not share that handle's
                    // lifetime.
                    return new V8FunctionInvoker(RuntimeCore.this.host, (V8Function) ((V8Function) value).twin());
                }
                // DEFAULT leaves every other value to TypeAdapter's default conversion.
                return DEFAULT;
            }
        };
    }

    /**
     * Publishes the globals and runs the scripts in order (name to source); a failing script is
     * reported and the next one still runs.
     */
    void start(Map<String, String> scripts, ConfigSettings listener, ScriptLoader moduleSources) {
        registerConsole();
        bindings = new JsBindings(config, typeAdapter);
        bindings.setListener(listener);
        V8Function require = new V8Function(config.getV8(), new RequireCallback(config, moduleSources));
        config.registerGlobal(REQUIRE_GLOBAL, require);
        // Registering puts the function on the global object; the Java handle is only a local
        // reference and is closed right after, as with eval and the console object.
        require.close();
        V8Function eval = new V8Function(config.getV8(), new EvalCallback(config, moduleSources));
        config.registerGlobal(EVAL_GLOBAL, eval);
        eval.close();
        registerOperator(new OperatorRunner(host));
        // Set only after all globals exist and just before the loop, because execute returns null
        // without running anything while ready is false.
        ready = true;
        // Scripts run in the map's iteration order, and each runs through execute, so an exception
        // in one is reported and the loop moves on.
        for (Map.Entry<String, String> script : scripts.entrySet()) {
            execute(script.getValue(), script.getKey());
        }
    }

    public RenderConfig getConfig() {
        return config;
    }

    public boolean isReady() {
        return ready;
    }

    public Loop getLoop() {
        return loop;
    }

    public void runScript(String source) {
        // Ad hoc scripts are named by the resolver's base path, or have no name when there is no
        // resolver.
        execute(source, resolver != null ? resolver.getBasePath() : null);
    }

    private Object execute(String source, String name) {
        if (!ready) {
            return null;
        }
        try {
            // The 0 is the starting line number, so error positions count from the script's own
            // first line.
            return config.executeScript(source, name, 0);
        } catch (RuntimeException e) {
            // Script exceptions never reach the caller: they become a ScriptError marked Uncaught
            // on the console, and the result is null.
            console.addTarget(ScriptError.fromException(e, "Uncaught"));
            return null;
        }
    }

    /**
     * Calls objectName.method(args); objectName is a global name or a dotted path from the global
     * object. Missing objects or methods are ignored (null).
     */
    public Object invokeMethod(String objectName, String method, Object args) {
        // args has the static type Object, so varargs wraps it: the script function gets exactly
        // one argument, even when args is itself an array.
        return call(objectName, method, args);
    }

    public Object callMethod(String objectName, String method, Map<String, Object> args) {
        return call(objectName, method, args);
    }

    /**
     * Passes args and status as two arguments. Script objects, arrays and undefined come back as
     * V8Value and give null; a number result of 3 gives "3".
     */
    public String invokeToString(String objectName, String method, Object args, int status) {
        Object result = call(objectName, method, args, status);
        return result == null || result instanceof V8Value ? null : String.valueOf(result);
    }

    public String invokeOnModule(String objectName, String method, String key, Object args, int status) {
        Object result = call(objectName, method, key, args, status);
        return result == null || result instanceof V8Value ? null : String.valueOf(result);
    }

    /**
     * Page events (onShow, onHide ...): calls the global function of that name when there is one.
     */
    public void dispatchEvent(String name, Object data) {
        if (!ready) {
            return;
        }
        // Only a global whose type is function is called; a missing name or a non-function value
        // is skipped silently.
        if (config.getV8().getType(name) == V8Value.V8_FUNCTION) {
            call(null, name, data);
        }
    }

    private Object call(String objectName, String method, Object... args) {
        if (!ready) {
            return null;
        }
        // A null objectName targets the global object itself; find returns a fresh handle that
        // this method must close.
        V8Object target = objectName == null ? config.getV8() : find(objectName);
        if (target == null || target.getType(method) != V8Value.V8_FUNCTION) {
            // The global object belongs to the runtime and is never closed here; any other handle
            // is closed on this early return too.
            if (target != null && target != config.getV8()) {
                target.close();
            }
            return null;
        }
        V8Array params = config.createArray();
        try {
            for (Object arg : args) {
                // addValue converts each native value into the array; an argument that cannot be
                // converted throws into the catch below and is reported.
                config.addValue(params, arg);
            }
            return target.executeFunction(method, params);
        } catch (RuntimeException e) {
            console.addTarget(ScriptError.fromException(e, "Uncaught"));
            return null;
        } finally {
            // Runs on success, on a reported exception and on return alike, so neither the
            // argument array nor a looked-up target is left open.
            params.close();
            if (target != config.getV8()) {
                target.close();
            }
        }
    }

    /**
     * Walks a dotted path from the global object: "app.page" reads app from the global object,
     * then page from app, and returns that handle. A missing part, a primitive value or undefined
     * anywhere gives null.
     */
    private V8Object find(String path) {
        V8Object current = config.getV8();
        for (String part : path.split("\\.")) {
            Object next = current.get(part);
            // Each intermediate handle is closed as soon as the next part is read, so only the
            // final object is left for the caller to close.
            if (current != config.getV8()) {
                current.close();
            }
            // In J2V8 a missing property comes back as an undefined V8Object, so instanceof alone
            // does not rule it out.
            if (!(next instanceof V8Object) || ((V8Object) next).isUndefined()) {
                if (next instanceof V8Object) {
                    ((V8Object) next).close();
                }
                return null;
            }
            current = (V8Object) next;
        }
        return current;
    }

    /**
     * console.log/info/debug/warn/error go to ConsoleBridge with the arguments joined by spaces.
     */
    private void registerConsole() {
        V8Object object = config.createObject();
        // One console method per LogLevel, named by the level's lowercase enum name.
        for (final ConsoleBridge.LogLevel level : ConsoleBridge.LogLevel.values()) {
            object.registerJavaMethod(new JavaVoidCallback() {
                @Override
                public void invoke(V8Object receiver, V8Array parameters) {
                    StringBuilder message = new StringBuilder();
                    for (int i = 0; i < parameters.length(); i++) {
                        if (i > 0) {
                            message.append(' ');
                        }
                        Object value = parameters.get(i);
                        // Plain objects and arrays are printed through JSON.stringify; functions
                        // and primitives use String.valueOf. So console.log('a', {x: 1}) logs a
                        // {"x":1}.
                        message.append(value instanceof V8Object && !(value instanceof V8Function)
                                ? stringify(value) : String.valueOf(value));
                    }
                    console.logWithDetails(level, message.toString(), null, 0, true);
                }
            }, level.name().toLowerCase());
        }
        config.registerGlobal("console", object);
        object.close();
    }

    /**
     * Calls the runtime's own JSON.stringify; if that throws, for example on a cyclic object, it
     * falls back to String.valueOf. Both handles are closed in every case.
     */
    private String stringify(Object value) {
        V8Object json = (V8Object) config.getV8().get("JSON");
        V8Array args = config.createArray();
        args.pushValue(value);
        try {
            return String.valueOf(json.executeFunction("stringify", args));
        } catch (RuntimeException e) {
            return String.valueOf(value);
        } finally {
            args.close();
            json.close();
        }
    }

    /**
     * The OperatorRunner as a script object: create(id, type, args), destroy(id, type),
     * execute(id, method, args, callback, type), read(id, method, type), write(id, props, type),
     * update(id, event, listen, type) and release().
     */
    private void registerOperator(final OperatorRunner runner) {
        V8Object object = config.createObject();
        object.registerJavaMethod(new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array p) {
                // Returns true to the script when the runner created something, that is when
                // create returned non-null.
                return runner.create(p.getString(0), p.getString(1), argument(p, 2)) != null;
            }
        }, "create");
        object.registerJavaMethod(new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array p) {
                runner.destroy(p.getString(0), p.getString(1));
            }
        }, "destroy");
        object.registerJavaMethod(new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array p) {
                // Every call gets a handle; one without a script function drops what it is given.
                CallbackHandle callback = new CallbackHandle();
                // Index 3 is the callback; only a script function, turned into a V8FunctionInvoker
                // by typeAdapter, becomes the handle's delegate.
                Object fn = argument(p, 3);
                if (fn instanceof V8FunctionInvoker) {
                    callback.setDelegate(fn);
                }
                // The packed form is decoded from the raw script object; any other third argument
                // goes through the usual conversion.
                Object args = isPackedActionList(p) ? ActionListCodec.decodeActionList(p.getObject(2))
                        : argument(p, 2);
                return runner.execute(p.getString(0), p.getString(1), args, callback, p.getString(4));
            }
        }, "execute");
        object.registerJavaMethod(new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array p) {
                return runner.read(p.getString(0), p.getString(1), p.getString(2));
            }
        }, "read");
        object.registerJavaMethod(new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array p) {
                runner.write(p.getString(0), argument(p, 1), p.getString(2));
            }
        }, "write");
        object.registerJavaMethod(new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array p) {
                runner.update(p.getString(0), p.getString(1), p.getBoolean(2), p.getString(3));
            }
        }, "update");
        object.registerJavaMethod(new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array p) {
                // The receiver is the $operator object the script called release on.
                runner.release(receiver);
            }
        }, "release");
        config.registerGlobal(OPERATOR_GLOBAL, object);
        object.close();
    }

    /**
     * Drawing commands in their packed form: arguments whose "actionlist" holds the five typed
     * buffers that ActionListCodec.decodeActionList reads (a list of actions is read as it is).
     */
    private static boolean isPackedActionList(V8Array params) {
        // Needs at least three arguments, and the third must be a plain object.
        if (params.length() <= 2 || params.getType(2) != V8Value.V8_OBJECT) {
            return false;
        }
        V8Object args = params.getObject(2);
        try {
            if (args.getType("actionlist") != V8Value.V8_ARRAY) {
                return false;
            }
            V8Array list = args.getArray("actionlist");
            try {
                // Packed means exactly five entries with a typed array first: {actionlist:
                // [Float32Array, ...five buffers]} matches, while a list of action objects fails
                // and is read as an ordinary argument.
                return list.length() == 5 && list.getType(0) == V8Value.V8_TYPED_ARRAY;
            } finally {
                list.close();
            }
        } finally {
            // Both probe handles are closed here; the caller reads the object again with its own
            // getObject.
            args.close();
        }
    }

    /**
     * A missing trailing argument and an explicit undefined both become null: write('a') reads
     * argument 1 as null.
     */
    private Object argument(V8Array params, int index) {
        if (params.length() <= index) {
            return null;
        }
        Object value = V8Utils.readValue(params, index, typeAdapter);
        return V8Utils.isUndefined(value) ? null : value;
    }

    public void stop() {
        // Cleared first so any call arriving during teardown returns at once instead of using the
        // runtime being closed.
        ready = false;
        if (bindings != null) {
            // Disposed while the runtime is still open, since the bindings were built on this
            // runtime's config.
            bindings.dispose();
            bindings = null;
        }
        // Closing the V8 runtime ends the engine; this RuntimeCore cannot be started again, since
        // config is final.
        config.getV8().close();
    }

    /**
     * The runtime's thread: the main thread.
     */
    public static class Loop {
        private final Executor executor = new Executor() {
            private final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public boolean post(Runnable task) {
                // Handler.post returns false when the main looper is exiting, and the task then
                // never runs.
                return handler.post(task);
            }

            @Override
            public boolean isCurrentThread() {
                // True only when called on the main thread, which lets callers run a task directly
                // instead of posting it.
                return Looper.myLooper() == Looper.getMainLooper();
            }
        };

        public Executor getExecutor() {
            return executor;
        }
    }
}
