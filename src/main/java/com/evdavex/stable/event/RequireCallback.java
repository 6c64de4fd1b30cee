/*
 * Serves module requests from script: it loads the module text through the ScriptLoader, runs it,
 * and returns the same error/result object shape as EvalCallback. The arguments are the module id,
 * an optional parent path and an optional root. A non-empty root runs the text as a module;
 * otherwise it runs as a plain script named by the id. A module whose text cannot be loaded raises
 * "Cannot find module".
 */
package com.evdavex.stable.event;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ScriptCompilationException;
import com.eclipsesource.v8.V8Value;

public class RequireCallback extends EvalCallback {
    private Object evaluateModule(String moduleId, String moduleRoot, String parentPath, String source) {
        V8Object result = this.createObject();
        boolean hasError = true;
        result.add("error", hasError);
        try {
            // When the source is judged not loadable, the object is returned with "error" still
            // true and no result.
            if (this.isLoadable(moduleId, source)) {
                hasError = false;
                result.add("error", hasError);
                Object data = (moduleRoot != null && !moduleRoot.isEmpty()) ?
                        this.runtime.executeModule(moduleRoot, source, parentPath, moduleId, 0) :
                        this.runtime.executeScript(source, moduleId, 0);
                if (data instanceof V8Value) {
                    result.add("result", (V8Value) data);
                    ((V8Value) data).close();
                } else {
                    result.addUndefined("result");
                }
            }
            return result;
        } catch (V8ScriptCompilationException sce) {
            result.close();
            throw new RuntimeException(sce.toString());
        } catch (Exception se) {
            result.close();
            throw new RuntimeException(se.getMessage());
        }
    }

    private String loadModuleSource(String moduleId) {
        try {
            // Any loader failure is turned into null, which invoke reports as a missing module.
            return this.loader.loadScript(moduleId);
        } catch (Exception ignored) {
            return null;
        }
    }

    public RequireCallback(RenderConfig runtime, ScriptLoader loader) {
        super(runtime, loader);
    }

    /**
     * Ids ending in .js or .json always pass, and the suffix check ignores case; other ids pass
     * only if the text does not start with "<", so "page.html" holding "<html>" is refused.
     */
    private boolean isLoadable(String moduleId, String source) {
        if (moduleId != null && source != null) {
            String lc = moduleId.toLowerCase();
            return lc.endsWith(".js") || lc.endsWith(".json") || !source.startsWith("<");
        }
        return false;
    }

    @Override
    public Object invoke(final V8Object receiver, final V8Array parameters) {
        try {
            String moduleId = parameters.getString(0);
            String parentPath = "";
            int len = parameters.length();
            if (len > 1 && parameters.getType(1) == V8Value.STRING) {
                parentPath = parameters.getString(1);
            }
            String root = "";
            if (parameters.length() > 2 && parameters.getType(2) == V8Value.STRING) {
                root = parameters.getString(2);
            }
            String source = this.loadModuleSource(moduleId);
            if (source != null) {
                return this.evaluateModule(moduleId, root, parentPath, source);
            } else {
                // A null or empty id is shown as "null" in the message.
                throw new RuntimeException("Cannot find module '" + (moduleId != null && moduleId.length() != 0 ? moduleId : "null") + "'");
            }
        } finally {
            if (!parameters.isReleased()) {
                parameters.close();
            }
        }
    }
}
