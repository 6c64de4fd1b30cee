/*
 * Bridges script calls to Storage objects. create builds a storage from the params' "type", call
 * maps the method name onto getItem, setItem, removeItem or clear, and release calls destroy.
 * Every operation reads its arguments from params as strings under "key" and "value". All storages
 * share one StorageKeysHandler as their accessor.
 */
package com.evdavex.stable.storage3;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.CallbackHandle;
import com.evdavex.stable.module.JsModule;
import com.evdavex.stable.operator.Accessor;

/**
 * Script module "$storage": each create call makes one Storage, and calls are dispatched by method
 * name.
 */
public class StorageModule extends JsModule<Storage> {

    private static final String GET_ITEM = "getItem";
    private static final String SET_ITEM = "setItem";
    private static final String REMOVE_ITEM = "removeItem";
    private static final String CLEAR= "clear";

    /**
     * One handler per module; getAccessor hands this same object out for every storage, so it is
     * shared by all storages this module creates.
     */
    private final StorageKeysHandler keysHandler = new
            StorageKeysHandler();

    @Override
    public String getName() {
        return "$storage";
    }

    @Override
    public Object call(Storage object, String method, JsonMap params,
                       CallbackHandle callback) {
        // A null method throws NullPointerException in the string switch, and unknown names return
        // null.
        switch (method) {
            // Only getItem returns a value; the other calls return null.
            case GET_ITEM:
                return getItem(object, params);
            case SET_ITEM:
                setItem(object, params);
                break;
            case REMOVE_ITEM:
                removeItem(object, params);
                break;
            case CLEAR:
                clearStorage(object);
                break;
        }
        return null;
    }

    /**
     * These steps are protected, so a subclass can change one operation without touching the
     * dispatch in call.
     */
    protected void clearStorage(Storage object) {
        object.clear();
    }

    protected void removeItem(Storage object, JsonMap params) {
        object.removeItem(params.getString("key"));
    }

    protected void setItem(Storage object, JsonMap params) {
        // Both key and value are read with getString, so the storage always receives the value as
        // text.
        object.setItem(params.getString("key"), params.getString(
                "value"));
    }

    protected String getItem(Storage object, JsonMap params) {
        // The result goes back to the script unchanged, as the return value of call.
        return object.getItem(params.getString("key"));
    }

    @Override
    public Storage create(String method, JsonMap params) {
        // A null or unknown type gives context storage.
        return Storage.StorageFactory.create(params.getString("type"),
                getHost());
    }

    /**
     * Both storage types do nothing on destroy, so releasing leaves their contents in place.
     */
    @Override
    public void release(Storage object) {
        object.destroy();
    }

    public StorageModule(RefererListener host) {
        super(host);
    }

    /**
     * The same handler instance serves every storage object.
     */
    @Override
    public Accessor<Storage> getAccessor(Storage object) {
        return keysHandler;
    }
}
