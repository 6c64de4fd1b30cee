package com.evdavex.stable.config;

import android.view.View;

import com.evdavex.stable.event.RenderConfig;
import com.evdavex.stable.events.FocusTracker;
import com.evdavex.stable.host.ConfigSettings;
import com.evdavex.stable.image.ActivityResultHost;
import com.evdavex.stable.image.ImageLoader;
import com.evdavex.stable.image.TargetCallbacks;
import com.evdavex.stable.operator.ObjectRegistry;
import com.evdavex.stable.operator.ObjectStore;
import com.evdavex.stable.operator.OperatorRegistry;
import com.evdavex.stable.style.StyleManager;

/**
 * The host of a script page as its components see it: ActivityResultHost, plus the names under
 * which callers reach the same services (each default hands on to the ViewHost getter of that role).
 */
public interface RefererListener extends ActivityResultHost {

    /** Script objects of views and other objects: the ObjectRegistry. */
    default ObjectRegistry getRegistry() {
        return getObjectRegistry();
    }

    default ObjectRegistry getScriptRegistry() {
        return getObjectRegistry();
    }

    default ObjectRegistry getObjectMap() {
        return getObjectRegistry();
    }

    default ObjectRegistry getBindings() {
        return getObjectRegistry();
    }

    /** Operators by type: the OperatorRegistry. */
    default OperatorRegistry getOperators() {
        return getOperatorRegistry();
    }

    default OperatorRegistry getBinders() {
        return getOperatorRegistry();
    }

    /** Named objects of the page: the ObjectStore. */
    default ObjectStore getStore() {
        return getObjectStore();
    }

    default ObjectStore getDispatchers() {
        return getObjectStore();
    }

    /** Script objects by id for the canvas (images and patterns): the ObjectRegistry. */
    default ObjectRegistry getPacker() {
        return getObjectRegistry();
    }

    /** Styles and units: the StyleManager. */
    default StyleManager getStyleResolver() {
        return getStyleManager();
    }

    default StyleManager getUnitResolver() {
        return getStyleManager();
    }

    /** Script errors: the TargetCallbacks. */
    default TargetCallbacks getErrorReporter() {
        return getTargetCallbacks();
    }

    default TargetCallbacks getErrors() {
        return getTargetCallbacks();
    }

    default TargetCallbacks getErrorHandler() {
        return getTargetCallbacks();
    }

    default RenderConfig getBufferFactory() {
        return getRenderConfig();
    }

    default ConfigSettings getEventSender() {
        return getSettings();
    }

    default ImageLoader getLoader() {
        return getImageLoader();
    }

    default View getHostView() {
        return getParentGroup();
    }

    default int getPageOverScrollMode() {
        return getOverScrollMode();
    }

    default void post(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    /** Releases what the page's loader holds (OperatorRunner.release). */
    void notifyRelease();
}
