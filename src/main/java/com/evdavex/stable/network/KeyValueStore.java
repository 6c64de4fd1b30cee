/*
 * CookieStorage adapter that forwards to the CookieHelper singleton captured at construction.
 * setCookie drops the call when key or value is null, while getCookie passes any key through.
 */
package com.evdavex.stable.network;

import com.evdavex.stable.images.CookieHelper;
import com.evdavex.stable.net.CookieStorage;

public class KeyValueStore implements CookieStorage {
    private CookieHelper store = CookieHelper.getInstance();

    @Override
    public void setCookie(String key, String value) {
        if (key != null && value != null) {
            this.store.setCookie(key, value);
        }

    }

    @Override
    public String getCookie(String key) {
        return this.store.getCookie(key);
    }
}
