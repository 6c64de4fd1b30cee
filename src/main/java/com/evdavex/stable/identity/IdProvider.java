/*
 * Maps keys to ids and SHA-1 hashes, caching both in static tables shared by all callers. getId
 * returns a preset or previously found id, or else asks IdSource and stores its answer. computeId
 * hashes the key, the app key and that id, and reuses a cached hash only while the app key stays
 * the same.
 */
package com.evdavex.stable.identity;

import com.evdavex.stable.config2.FeatureFlags;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web2.UrlHelper;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.external.IdSource;

import java.util.Hashtable;

public class IdProvider {

    static Hashtable<String, Entry> entries = new Hashtable<>();
    static Hashtable<String, String> ids = new Hashtable<>();

    static {
        // The preset id is added only when the loader flag is on at class load.
        if (FeatureFlags.isLoader()) {
            ids.put("YOUR_APP_ID", "YOUR_APP_KEY");
        }
    }

    public static String getId(String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        String id = ids.get(key);
        if (!StringUtils.isEmpty(id)) {
            return id;
        }
        String uuid = IdSource.lookup(key);
        ids.put(key, uuid);
        return uuid;
    }

    public static String computeId(String key) {
        if (StringUtils.isEmpty(key)) {
            return "";
        }
        String id = UrlHelper.getAppKey();
        // Cached per key; recomputed when the app key changes
        Entry e = entries.get(key);
        if (e != null && e.matches(id, key)) {
            return e.hash;
        }
        // Joins the key, the current app key and the key's id with "UZ" between them; on first
        // use, getId may query IdSource here.
        String sha1 = UZCoreUtil.toSHA1(key + "UZ" + UrlHelper.getAppKey() + "UZ" + getId(key));
        e = new Entry(id, key);
        e.hash = sha1;
        entries.put(key, e);
        return sha1;
    }

    private static class Entry {

        String device;
        String key;
        String hash;

        Entry(String device, String key) {
            this.device = device;
            this.key = key;
        }

        /**
         * Null arguments never match, so a null app key always forces a fresh hash.
         */
        boolean matches(String device, String key) {
            return device != null && key != null && device.equals(this.device) && key.equals(this.key);
        }
    }
}
