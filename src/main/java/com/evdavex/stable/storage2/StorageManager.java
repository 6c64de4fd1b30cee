/*
 * Process-wide facade over LocalStorage stores, created lazily on the first getInstance call. Each
 * method looks a store up by id, and a null id means the default store. The default store is
 * fetched once, cached, and migrated from the "UzLocalStorage" shared preferences on that first
 * fetch. Other ids are looked up again on every call, and all lookups need the AppLifecycle
 * instance for its context.
 */
package com.evdavex.stable.storage2;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdavex.stable.images.LocalStorage;
import com.evdavex.stable.web2.AppLifecycle;

import java.util.List;

public class StorageManager {
    private static StorageManager instance;
    private LocalStorage store;

    public void clearStore(final String storeId) {
        getStore(storeId).clear();
    }

    public final double getSize(final String storeId) {
        return getStore(storeId).getFileSizeKb();
    }

    public static StorageManager getInstance( ) {
        if(instance == null) {
            instance = new StorageManager();
        }
        return instance;
    }

    public final String getString( final String storeId, final String key ) {
        return getStore( storeId ).getItem( key );
    }

    /**
     * Removes the entry for the key from the store.
     */
    public void putString( final String storeId, final String key ) {
        getStore( storeId ).removeItem( key );
    }

    public final String getStringOrDefault( final String storeId, final String key, final String d ) {
        return getStore( storeId ).getItem( key, d );
    }

    public void putStringIn( final String storeId, final String key, final String value ) {
        getStore( storeId ).setItem( key, value );
    }

    private StorageManager( ) {
    }

    private LocalStorage getStore( final String storeId ) {
        // The cache is used only for a null id, and only after the first lookup has filled it.
        if( storeId == null && this.store != null ) {
            return this.store;
        }
        AppLifecycle activity = AppLifecycle.requireInstance();
        Context context = activity.getAppContext();
        LocalStorage result = LocalStorage.getInstance( context, storeId );
        if( storeId == null ) {
            this.store = result;
            SharedPreferences prefs = context.getSharedPreferences( "UzLocalStorage", Context.MODE_PRIVATE );
            this.store.migrateFrom( prefs );
        }
        return result;
    }

    public final long getQuotaBytes() {
        // 10 × 1024 = 10240 bytes.
        return 10 * 1024;
    }

    public final List<String> getKeys(final String storeId) {
        return getStore(storeId).keys();
    }
}
