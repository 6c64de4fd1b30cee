/*
 * In-memory Storage backed by a KeyValueStore that is created on first use. getItem, setItem and
 * removeItem ignore null keys, and getItem returns stored values in their toString form. The host
 * is kept only so that subclasses can reach it through getHost, and destroy does nothing.
 */
package com.evdavex.stable.storage3;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.images.KeyValueStore;

import java.util.List;

class BaseStorage implements Storage {

    private RefererListener host;
    private KeyValueStore store;

    /**
     * Because creation is lazy, a storage that is never read or written allocates no store.
     */
    private void ensureStore() {
        if (store == null) {
            store = new KeyValueStore();
        }
    }

    @Override
    public String getItem(String key) {
        String value = null;
        if (key != null) {
            ensureStore();
            Object object = store.get(key);
            if (object != null) {
                // A missing key gives null; any other stored object comes back as its toString.
                value = object.toString();
            }
        }
        return value;
    }

    @Override
    public List<String> keys() {
        ensureStore();
        return store.keys();
    }

    @Override
    public void removeItem(String key) {
        if (key != null) {
            ensureStore();
            store.remove(key);
        }
    }

    @Override
    public void setItem(String key, String value) {
        if (key != null) {
            ensureStore();
            store.put(key, value);
        }
    }

    BaseStorage(RefererListener host) {
        this.host = host;
    }

    RefererListener getHost() {
        return host;
    }

    @Override
    public void clear() {
        ensureStore();
        store.clear();
    }

    @Override
    public void destroy() {

    }
}
