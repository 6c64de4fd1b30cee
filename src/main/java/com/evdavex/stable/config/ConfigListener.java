package com.evdavex.stable.config;

import com.evdavex.stable.identity.AppSettings;

/**
 * Receives the app's config once it is read: ok with the config, or the message telling why
 * it could not be.
 */
public interface ConfigListener {
    void onResult(boolean ok, AppSettings config, String error);
}
