/*
 * Supplies the name of the JavaScript global that holds the bridge, and a short script that
 * installs g.require on top of it. The script reads the bridge once when it runs, so it must run
 * after that global exists.
 */
package com.evdavex.stable.build;

/**
 * What the script runtime builds into every script page: the name of the bindings global and the
 * API script run before the page's own script.
 */
public class BuildInfo {

    /** Global under which JsBindings publishes A, G, require, E and ES. */
    private static final String SOURCE = "$bridge";

    /**
     * The same name is spliced into the API script, so the script and any Java side that publishes
     * the global agree through this one constant.
     */
    public static String getSource() {
        return SOURCE;
    }

    /**
     * Makes require(id) load a module file (a relative or absolute path, or a .js/.json name)
     * through $require, and anything else as a native module through the bindings. A module's
     * require gives its folder as parent, beside which a relative id is resolved.
     */
    public static String getApiScript() {
        // Tracing the script: "./util" with parent "lib" loads "lib/./util" through $require.
        // "/a/b" and "x.json" go to $require as given. "fs" goes to bridge.require. A result with
        // an error set throws "Cannot load module".
        return "(function (g) {\n"
                + "  var bridge = g['" + SOURCE + "'];\n"
                + "  g.require = function (id, parent) {\n"
                + "    if (/^(\\.|\\/)/.test(id) || /\\.js(on)?$/.test(id)) {\n"
                + "      var r = g.$require(parent && /^\\./.test(id) ? parent + '/' + id : id, '', '/');\n"
                + "      if (r.error) { throw new Error(\"Cannot load module '\" + id + \"'\"); }\n"
                + "      return r.result;\n"
                + "    }\n"
                + "    return bridge.require(id);\n"
                + "  };\n"
                + "})(this);\n";
    }
}
