/*
 * Gives script modules a default Operator built as chains of overridable hooks, so a subclass can
 * override any one name in a chain and every entry point still reaches it. The host passed at
 * construction is kept for the module's lifetime and returned by all three getters. findObject and
 * resolveView look objects up through the host's object registry. With nothing overridden, getType
 * gives null, create and the method chain give null, and release, bind and update do nothing.
 */
package com.evdavex.stable.module;

import android.view.View;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.CallbackHandle;
import com.evdavex.stable.operator.Accessor;
import com.evdavex.stable.operator.Operator;

/**
 * Base of the script modules ($timer, $textcodec, $websocket, $imagebitmap ...): an Operator whose
 * objects are not views. Subclasses override one name of each role; the others hand on to it:
 * getName / getModuleName, create / createInstance / createContext, release / releaseContext /
 * onRelease / dispose, invokeWithArgs / invoke / call / invokeMethod, bind / initInstance.
 */
public abstract class JsModule<T> implements Operator<T> {
    private final RefererListener host;

    public JsModule(RefererListener host) {
        this.host = host;
    }

    @Override
    public String getType() {
        return getName();
    }

    public String getName() {
        return getModuleName();
    }

    public String getModuleName() {
        return null;
    }

    @Override
    public T create(String id, JsonMap args) {
        return createInstance(id, args);
    }

    public T createInstance(String id, JsonMap args) {
        return createContext(id, args);
    }

    public T createContext(String id, JsonMap args) {
        return null;
    }

    @Override
    public void release(T object) {
        releaseContext(object);
    }

    public void releaseContext(T object) {
        onRelease(object);
    }

    public void onRelease(T object) {
        dispose(object);
    }

    public void dispose(T object) {
    }

    @Override
    public void bind(String id, T object) {
        initInstance(id, object);
    }

    public void initInstance(String id, T object) {
    }

    /**
     * Arguments given at creation or by write go to the module's Accessor, when it has one.
     */
    @Override
    public void bindArgs(String id, T object, JsonMap args) {
        // The accessor is asked for anew on each call, with the object itself, so a subclass may
        // return a different accessor per object. With the default null, the arguments are dropped
        // without effect.
        Accessor<T> accessor = getAccessor(object);
        if (accessor != null) {
            accessor.write(object, args);
        }
    }

    @Override
    public void update(String id, T object, String event, boolean enabled) {
    }

    @Override
    public Object invoke(T object, String method) {
        return null;
    }

    @Override
    public Object invokeWithArgs(T object, String method, JsonMap args, CallbackHandle callback) {
        // The four-argument invoke is an overload separate from the two-argument Operator invoke
        // above, which returns null and takes no part in this chain.
        return invoke(object, method, args, callback);
    }

    public Object invoke(T object, String method, JsonMap args, CallbackHandle callback) {
        return call(object, method, args, callback);
    }

    public Object call(T object, String method, JsonMap args, CallbackHandle callback) {
        return invokeMethod(object, method, args, callback);
    }

    public Object invokeMethod(T object, String method, JsonMap args, CallbackHandle callback) {
        return null;
    }

    @Override
    public Accessor<T> getAccessor(T object) {
        return null;
    }

    public RefererListener getHost() {
        return host;
    }

    public RefererListener getReferer() {
        return host;
    }

    public RefererListener getRuntime() {
        return host;
    }

    /**
     * The object created under id (null for an unknown id; throws when it is of another class).
     */
    public <O> O findObject(String id, Class<O> type) {
        return host.getObjectRegistry().getTyped(id, type);
    }

    /**
     * Only the View bound on the type is added here; the lookup and its failures are exactly those
     * of findObject.
     */
    public <V extends View> V resolveView(String id, Class<V> type) {
        return findObject(id, type);
    }
}
