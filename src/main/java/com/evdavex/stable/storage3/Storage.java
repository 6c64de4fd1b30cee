/*
 * Key/value storage contract plus a factory that picks the implementation from a type name.
 * "local" and any unrecognised name, including null, give ContextStorage; only "session" gives
 * BaseStorage.
 */
package com.evdavex.stable.storage3;

import com.evdavex.stable.config.RefererListener;

import java.util.List;

interface Storage {

    class StorageFactory {
        static Storage create(String storageType, RefererListener host) {
            Storage storage;
            // A null storageType is safe here, because fromValue compares each constant's own
            // value against it and falls back to LOCAL.
            if (StorageType.LOCAL == StorageType.fromValue(storageType)) {
                storage = new ContextStorage(host);
            } else {
                storage = new BaseStorage(host);
            }
            return storage;
        }
    }

    String getItem(String key);

    List<String> keys();

    void removeItem(String key);

    void setItem(String key, String value);

    void clear();

    void destroy();


    enum StorageType {
        LOCAL("local"), SESSION("session");

        private final String value;

        /**
         * The match is case-sensitive: "session" returns SESSION, while "Session" matches nothing
         * and falls back to LOCAL.
         */
        static final StorageType fromValue(String value) {
            for (StorageType storageType : StorageType.values()) {
                if (storageType.value.equals(value)) {
                    return storageType;
                }
            }
            return LOCAL;
        }

        StorageType(String value) {
            this.value = value;
        }
    }
}
