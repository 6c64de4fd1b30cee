/*
 * Declares what a view's host supplies: operator, object and style registries, settings, the
 * script runtime, focus tracking, image loading, path resolution and render configuration, along
 * with the view's container and context. It also lets callers post runnables now or after a delay
 * and remove them, refresh, pause or resume the host, and ask whether it is attached, destroyed or
 * visible.
 */
package com.evdavex.stable.image;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.event.ConsoleBridge;
import com.evdavex.stable.event.PathResolver;
import com.evdavex.stable.event.RenderConfig;
import com.evdavex.stable.event.ScriptRuntime;
import com.evdavex.stable.events.FocusTracker;
import com.evdavex.stable.host.ConfigSettings;
import com.evdavex.stable.operator.ObjectRegistry;
import com.evdavex.stable.operator.ObjectStore;
import com.evdavex.stable.operator.OperatorRegistry;
import com.evdavex.stable.style.StyleManager;

/**
 * Host of a view that provides basic services to it.
 */
public interface ViewHost {
    OperatorRegistry getOperatorRegistry();

    ConfigSettings getSettings();

    ScriptRuntime getScriptRuntime();

    ObjectRegistry getObjectRegistry();

    ObjectStore getObjectStore();

    FocusTracker getFocusTracker();

    /**
     * Get the container of this view.
     *
     * @return this view's container.
     */
    ViewGroup getParentGroup();

    int getEdgeColor();

    int getOverScrollMode();

    ConsoleBridge.LogListener getErrorListener();

    StyleManager getStyleManager();

    Context getContext();

    ImageLoader getImageLoader();

    RenderConfig getRenderConfig();

    TargetCallbacks getTargetCallbacks();

    View findView(String id);

    void post(Runnable runnable);

    /**
     * Same as post but runs after delayMillis milliseconds.
     */
    void postDelayed(Runnable runnable, long delayMillis);

    void removeCallback(Runnable runnable);

    void refresh();

    PathResolver getResolver();

    void pause();

    void resume();

    boolean isAttached();

    boolean isDestroyed();

    boolean isVisible();
}
