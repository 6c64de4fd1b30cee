/*
 * Binds an AndroidReferer to a root ViewGroup and exposes it through the WebEngine interface.
 * Lifecycle calls are forwarded to the engine as codes: resume sends 1, pause sends 2, and a
 * visibility change passes the visibility value as the result code. Each call is skipped while no
 * engine is launched. destroy runs the base teardown and then removes every child of the root
 * view.
 */
package com.evdavex.stable.config;

import android.view.ViewGroup;

import com.evdavex.stable.task.ClientHandler;
import com.evdavex.stable.task.NativeHandler;
import com.evdavex.stable.engine.EngineClient;
import com.evdavex.stable.engine.WebEngine;
import com.evdavex.stable.log.AppLogger;

/**
 * Description : ActivityReferer refers muti-utils
 */

public  class ActivityReferer extends AndroidReferer implements WebEngine {

    private ViewGroup rootView;

    @Override
    public String getModuleName() {
        // This throws NullPointerException while no start script is set, that is before a start
        // succeeds or after destroy.
        return super.getStartJs().getName();
    }

    @Override
    public Object getView(String viewId) {
        // The base findView uses the engine without a null check, so this fails before launch.
        return super.findView(viewId);
    }

    public static final ActivityReferer create(ViewGroup rootView) {
        // Null is rejected here with a clear message; the constructor would otherwise fail on
        // rootView.getContext().
        if (rootView == null) {
            throw new NullPointerException("root view can not be null");
        }
        return new ActivityReferer(rootView);
    }

    public ActivityReferer(ViewGroup rootView) {
        super(rootView.getContext());
        this.rootView = rootView;
    }


    @Override
    public final void onPause() {
        AppLogger.logEvdavex("ActivityReferer onPause ... ");
        if (engine != null) {
            // Code 2 marks pause, against 1 for resume and 4 for release or destroy in the base
            // class.
            engine.setResult(2, null);
        }
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        AppLogger.logEvdavex("ActivityReferer onVisibilityChanged ... ");
        if (engine != null) {
            engine.setResultCode(visibility);
        }
    }

    @Override
    public void setErrorListener(NativeHandler listener) {
        // The handler is stored as the page listener.
        super.setPageListener(listener);
    }

    @Override
    public void setEventListener(ClientHandler listener) {
        // The handler is stored as the error listener.
        super.setErrorListener(listener);
    }

    @Override
    public final void setEventListener(EngineClient listener) {
        super.setEventListener(listener);
    }


    @Override
    public final void onResume() {
        AppLogger.logEvdavex("ActivityReferer onResume ... ");
        if (engine != null) {
            engine.setResult(1, null);
        }
    }

    @Override
    public final void destroy() {
        // The base teardown runs first, clearing the engine and setting the destroyed flag, before
        // the views are removed.
        super.destroy();
        if (rootView != null) {
            rootView.removeAllViews();
        }
    }

    @Override
    public final ViewGroup getRootView() {
        return rootView;
    }
}
