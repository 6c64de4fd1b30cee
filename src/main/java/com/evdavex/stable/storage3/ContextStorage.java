package com.evdavex.stable.storage3;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.images.LocalStorage;
import com.evdavex.stable.util2.PathUtils;

import java.util.List;

/**
 * Storage backed by a LocalStorage instance for the host's context and page url.
 */
class ContextStorage extends BaseStorage {
    @Override
    public void clear() {
        ensureStore();
        delegate.clear();
    }

    @Override
    public void destroy() {

    }

    private LocalStorage delegate;

    /**
     * Built on first access, not at construction, so the host's page url and context must be
     * available by then; a url that is not http is passed as null.
     */
    private void ensureStore() {
        if (delegate == null) {
            String url = getHost().getResolver().getBasePath();
            if (!PathUtils.isHttpUrl(url)) {
                url = null;
            }
            delegate = LocalStorage.getInstance(getHost().getContext(), url);
        }
    }

    /**
     * Keys reach the delegate unchecked, unlike the null-key guard in BaseStorage.
     */
    @Override
    public String getItem(String key) {
        ensureStore();
        return delegate.getItem(key);
    }

    @Override
    public List<String> keys() {
        ensureStore();
        return delegate.keys();
    }

    @Override
    public void removeItem(String key) {
        ensureStore();
        delegate.removeItem(key);
    }

    @Override
    public void setItem(String key, String value) {
        ensureStore();
        delegate.setItem(key, value);
    }

    ContextStorage(RefererListener host) {
        super(host);
    }
}
