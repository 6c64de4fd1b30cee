/*
 * Serves one page as its RefererListener. It owns the style manager, focus tracker, operator
 * registry, object store and activity-result listeners, and forwards other queries to the
 * AndroidReferer host or to the runtime objects given to setup. setup has to run before calls that
 * touch the script runtime, image loader, object registry or bridge, such as isAttached, findView
 * or refresh. Main-thread work goes through a lazily made Handler. pause flags the page, runs
 * refresh to release images and views and queue a runtime shutdown, then drops that Handler.
 */
package com.evdavex.stable.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.color.ResourceUtils;
import com.evdavex.stable.config.AndroidReferer;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.ConsoleBridge;
import com.evdavex.stable.event.PathResolver;
import com.evdavex.stable.event.RenderConfig;
import com.evdavex.stable.event.RuntimeCore;
import com.evdavex.stable.event.ScriptRuntime;
import com.evdavex.stable.events.FocusTracker;
import com.evdavex.stable.host.ConfigSettings;
import com.evdavex.stable.image.ActivityResultListener;
import com.evdavex.stable.image.ImageLoader;
import com.evdavex.stable.image.TargetCallbacks;
import com.evdavex.stable.operator.ObjectRegistry;
import com.evdavex.stable.operator.ObjectStore;
import com.evdavex.stable.operator.Operator;
import com.evdavex.stable.operator.OperatorRegistry;
import com.evdavex.stable.style.StyleManager;

import java.util.ArrayList;
import java.util.List;

public class ViewHost implements RefererListener {

    private PathResolver resolver;
    private final ObjectStore objectStore;
    private final OperatorRegistry operatorRegistry;
    private final FocusTracker focusTracker;
    private final List<ActivityResultListener> listeners;
    private final AndroidReferer host;
    private final List<Object> pendingA;
    private final List<Object> pendingB;
    private final List<Object> pendingC;
    private final List<Object> pendingD;
    private final List<Object> pendingE;
    private ImageLoader imageLoader;
    private ObjectRegistry objectRegistry;
    private RuntimeCore jsBridge;
    private ScriptRuntime scriptRuntime;
    private TargetCallbacks targetCallbacks;
    private StyleManager styleManager;
    private Handler handler;
    /**
     * Set only by pause and read only by isVisible; no shown code clears it.
     */
    private boolean destroyed;

    public ViewHost(AndroidReferer host, PathResolver resolver) {
        this.host = host;
        this.resolver = resolver;
        objectStore = new ObjectStore();
        operatorRegistry = new OperatorRegistry();
        focusTracker = new FocusTracker(this);
        listeners = new ArrayList<ActivityResultListener>();
        pendingA = new ArrayList<Object>();
        pendingB = new ArrayList<Object>();
        pendingC = new ArrayList<Object>();
        pendingD = new ArrayList<Object>();
        pendingE = new ArrayList<Object>();
        styleManager = new StyleManager();
    }

    /**
     * Each call replaces all five references; the constructor leaves them null.
     */
    public void setup(ScriptRuntime scriptRuntime, ImageLoader imageLoader, ObjectRegistry objectRegistry,
                      RuntimeCore jsBridge, TargetCallbacks targetCallbacks) {
        this.scriptRuntime = scriptRuntime;
        this.imageLoader = imageLoader;
        this.objectRegistry = objectRegistry;
        this.jsBridge = jsBridge;
        this.targetCallbacks = targetCallbacks;
    }

    @Override
    public ScriptRuntime getScriptRuntime() {
        return scriptRuntime;
    }

    @Override
    public PathResolver getResolver() {
        return resolver;
    }

    @Override
    public ConfigSettings getSettings() {
        return host.getPageListener();
    }

    @Override
    public void addResultListener(final ActivityResultListener listener) {
        listeners.add(listener);
    }

    @Override
    public StyleManager getStyleManager() {
        return styleManager;
    }

    @Override
    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Created on first use; after pause nulls it, the next call makes a new one on the main
     * looper.
     */
    private Handler mainHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    @Override
    public void pause() {
        destroyed = true;
        refresh();
        // Dropping the reference does not remove the shutdown task that refresh just queued, so it
        // still runs on the main looper.
        handler = null;
    }

    @Override
    public View findView(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // A linear scan over every registered view; the first whose key matches is returned.
        for (View view : getObjectRegistry().getAll(View.class)) {
            if (ViewUtils.hasViewKey(view, name)) {
                return view;
            }
        }
        return null;
    }

    @Override
    public Context getContext() {
        return host.getContext();
    }

    @Override
    public void removeResultListener(ActivityResultListener listener) {
        listeners.remove(listener);
    }

    @Override
    public OperatorRegistry getOperatorRegistry() {
        return operatorRegistry;
    }

    @Override
    public int getEdgeColor() {
        // Color order: the event listener's color, then the theme's colorEdgeEffect on API 21 and
        // up, then a fixed opaque fallback.
        if (host.getEventListener() != null) {
            Integer themeColor = host.getEventListener().getColor();
            if (themeColor != null) {
                return themeColor;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ResourceUtils.resolveThemeColor(getContext(), android.R.attr.colorEdgeEffect);
        }
        return 0xfff5f5f5;
    }

    @Override
    public ConsoleBridge.LogListener getErrorListener() {
        return host.getErrorListener();
    }

    @Override
    public FocusTracker getFocusTracker() {
        return focusTracker;
    }

    @Override
    public final boolean isAttached() {
        return jsBridge.isReady();
    }

    @Override
    public boolean isDestroyed() {
        return host.isDestroyed();
    }

    @Override
    public boolean isDebug() {
        return host.isDebug();
    }

    /**
     * The page's uri: the start path the referer was started with.
     */
    @Override
    public Uri getPage() {
        // The start script's name is parsed as is, so a plain path yields a Uri with no scheme.
        return Uri.parse(host.getStartJs().getName());
    }

    @Override
    public ObjectRegistry getObjectRegistry() {
        return objectRegistry;
    }

    @Override
    public ObjectStore getObjectStore() {
        return objectStore;
    }

    @Override
    public RenderConfig getRenderConfig() {
        return jsBridge.getConfig();
    }

    @Override
    public TargetCallbacks getTargetCallbacks() {
        return targetCallbacks;
    }

    @Override
    public void post(Runnable task) {
        if (!host.isDestroyed()) {
            // On the main thread the task runs at once, before post returns; elsewhere it is
            // queued. After the host is destroyed, tasks are dropped silently.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task.run();
            } else {
                mainHandler().post(task);
            }
        }
    }

    @Override
    public void removeCallback(Runnable task) {
        if (!host.isDestroyed()) {
            mainHandler().removeCallbacks(task);
        }
    }

    @Override
    public void setResult(int requestCode, Intent data) {
        // The size is read on each pass, so a listener added during dispatch is also called.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onResult(requestCode, data);
        }
    }

    @Override
    public void setResultCode(int visibility) {
        // Both INVISIBLE and GONE count as hidden. Each state dispatches two event names that
        // differ only in case, so handlers under either spelling fire.
        if (visibility != View.VISIBLE) {
            jsBridge.dispatchEvent("onHide", null);
            jsBridge.dispatchEvent("onhide", null);
        } else {
            jsBridge.dispatchEvent("onShow", null);
            jsBridge.dispatchEvent("onshow", null);
        }
    }

    @Override
    public ViewGroup getParentGroup() {
        return host.getRootView();
    }

    @Override
    public boolean isVisible() {
        // True once pause has run or the host reports itself destroyed.
        return destroyed || host.isDestroyed();
    }

    private void bindViews() {
        List<ObjectRegistry.Entry> list = objectRegistry.getEntries();
        // Each entry whose name is still registered has its value released by the operator
        // registered for its type.
        for (ObjectRegistry.Entry vh : list) {
            if (objectRegistry.contains(vh.getName())) {
                Operator<Object> valueScaler = operatorRegistry.getOperator(vh.getType());
                valueScaler.release(vh.getValue());
            }
        }
    }

    @Override
    public final void resume() {
        // Runs host.noOp inline when already on the main thread, else queues it; nothing runs
        // after destruction.
        post(new Runnable() {
            @Override
            public void run() {
                host.noOp();
            }
        });
    }

    @Override
    public void postDelayed(Runnable task, long delay) {
        // Unlike post, this always queues through the Handler, even when called on the main
        // thread.
        if (!host.isDestroyed()) {
            mainHandler().postDelayed(task, delay);
        }
    }

    @Override
    public void notifyRelease() {
        if (imageLoader != null) {
            imageLoader.release();
        }
    }

    private void unbindActiveView() {
        ViewGroup parent = getParentGroup();
        // Only the root's first child is considered, and it is released only when it is a BaseView
        // with a registry entry.
        View view = parent.getChildAt(0);
        if (view != null) {
            ObjectRegistry.Entry vh = objectRegistry.getEntryOf(view);
            if (vh != null && view instanceof BaseView) {
                Operator<View> valueScaler = (Operator<View>)
                        operatorRegistry.getOperator(vh.getType());
                valueScaler.release(view);
            }
        }
    }

    @Override
    public int getOverScrollMode() {
        if (getParentGroup() != null) {
            return getParentGroup().getOverScrollMode();
        }
        // Without a parent group the default is OVER_SCROLL_IF_CONTENT_SCROLLS.
        return View.OVER_SCROLL_IF_CONTENT_SCROLLS;
    }

    @Override
    public void refresh() {
        // Order: release images, then the visible view, then every registered value. Then clear
        // all callbacks and messages queued by post and postDelayed, and only after that queue the
        // runtime shutdown, so it is not cleared with them.
        notifyRelease();
        unbindActiveView();
        bindViews();
        mainHandler().removeCallbacksAndMessages(null);
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                scriptRuntime.shutdown();
            }
        });
    }
}
