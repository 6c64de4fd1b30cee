/*
 * Interface only; through it a container starts a page engine at a path, evaluates script,
 * forwards pause, resume and visibility changes, registers handlers and destroys the engine.
 * getView returns a view by id, untyped.
 */
package com.evdavex.stable.engine;

import com.evdavex.stable.task.ClientHandler;
import com.evdavex.stable.task.NativeHandler;

/**
 * The engine of a script page as its container (webview/WebViewContainer) drives it; implemented
 * by config/ActivityReferer.
 */
public interface WebEngine {

    /** The path the page was started with. */
    String getModuleName();

    Object getView(String viewId);

    /** Starts the page at the given path (script file or http(s) url). */
    void start(String path);

    void evaluateScript(String js);

    void onPause();

    void onResume();

    void onVisibilityChanged(int visibility);

    /** The handler of the page's bridge calls (A, G, require, E, ES). */
    void setErrorListener(NativeHandler listener);

    /** The handler of console output and script errors. */
    void setEventListener(ClientHandler listener);

    void setEventListener(EngineClient listener);

    void destroy();
}
