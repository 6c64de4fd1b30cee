/*
 * Thin wrapper over one J2V8 runtime, used by the page's runtime code to create handles, globals
 * and scripts. Most methods pass straight through to V8. executeModule does the real work: it
 * wraps a module's source in a CommonJS function, builds module, exports and a require bound to
 * the module's folder, calls the function and releases every handle it made. Handles returned by
 * the create methods belong to the caller, who must close them.
 */
package com.evdavex.stable.event;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8ArrayBuffer;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;

import org.json.JSONObject;

import java.nio.ByteBuffer;

/**
 * The script engine as the rest of the runtime uses it: new objects, arrays and buffers, globals,
 * scripts and CommonJS modules.
 */
public class RenderConfig {
    private final V8 v8;

    public RenderConfig(V8 v8) {
        this.v8 = v8;
    }

    public V8 getV8() {
        return v8;
    }

    public V8Object createObject() {
        return new V8Object(v8);
    }

    public V8Array createArray() {
        return new V8Array(v8);
    }

    /**
     * Appends a Java value: primitives, strings, script handles, Maps and Lists (as new objects
     * and arrays).
     */
    public void addValue(V8Array array, Object value) {
        array.pushValue(value);
    }

    public void registerGlobal(String name, V8Object value) {
        v8.add(name, value);
    }

    public Object executeScript(String source, String name, int line) {
        return v8.executeScript(source, name, line);
    }

    /**
     * Runs the source as a CommonJS module named id (its file under root, next to parentPath when
     * given) and returns its module.exports.
     */
    public Object executeModule(String root, String source, String parentPath, String id, int line) {
        // Example: root "app", no parent and id "lib/util.js" give filename "app/lib/util.js" and
        // dirname "app/lib"; a filename with no slash after its first character gets an empty
        // dirname.
        String filename = modulePath(root, parentPath, id);
        String dirname = filename.lastIndexOf('/') > 0 ? filename.substring(0, filename.lastIndexOf('/')) : "";
        // The trailing newline keeps a line comment at the end of the source from swallowing the
        // closing brace.
        String wrapped = "(function (exports, require, module, __filename, __dirname) {" + source + "\n})";
        Object factory = v8.executeScript(wrapped, filename, line);
        if (!(factory instanceof V8Function)) {
            return factory;
        }
        V8Object module = createObject();
        V8Object exports = createObject();
        module.add("exports", exports);
        module.add("id", id);
        V8Array args = createArray();
        args.push(exports);
        // The module's require resolves relative ids beside the module (the folder of its id).
        String folder = id.lastIndexOf('/') > 0 ? id.substring(0, id.lastIndexOf('/')) : "";
        // The small wrapper calls the global require with the folder as its second argument; quote
        // turns the folder into a string literal, for example "lib" for id "lib/util.js" and ""
        // for a bare id.
        V8Function requireFunction = (V8Function) v8.executeScript("(function (id) { return require(id, " + JSONObject.quote(folder) + "); })", filename, line);
        args.pushValue(requireFunction);
        args.push(module);
        args.push(filename);
        args.push(dirname);
        try {
            ((V8Function) factory).call(module, args);
            // exports is read from module after the call, so a module that replaced module.exports
            // returns its new value.
            return module.get("exports");
        } finally {
            args.close();
            exports.close();
            requireFunction.close();
            module.close();
            ((V8Function) factory).close();
        }
    }

    private static String modulePath(String root, String parentPath, String id) {
        // An absolute id is used as given; otherwise the parent path wins over root, and with
        // neither the id stands alone. Exactly one slash joins base and id, so "a/" with "b" and
        // "a" with "b" both give "a/b".
        if (id.startsWith("/")) {
            return id;
        }
        String base = parentPath != null && !parentPath.isEmpty() ? parentPath : root;
        if (base == null || base.isEmpty()) {
            return id;
        }
        return base.endsWith("/") ? base + id : base + "/" + id;
    }

    /**
     * A new script ArrayBuffer of size bytes, all 0.
     */
    public V8ArrayBuffer allocate(int size) {
        return new V8ArrayBuffer(v8, size);
    }

    public V8ArrayBuffer createArrayBuffer(ByteBuffer buffer) {
        return new V8ArrayBuffer(v8, buffer);
    }
}
