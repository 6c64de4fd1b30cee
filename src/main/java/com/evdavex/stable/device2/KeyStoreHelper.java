package com.evdavex.stable.device2;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Map;

/**
 * Client certificates the user chose for a host, kept while the app runs so the host's later
 * requests are answered without asking again.
 */
public class KeyStoreHelper {

    public static class KeyMaterial {
        public final PrivateKey privateKey;
        public final X509Certificate[] certificateChain;

        public KeyMaterial(PrivateKey privateKey, X509Certificate[] certificateChain) {
            this.privateKey = privateKey;
            this.certificateChain = certificateChain;
        }
    }

    private static final Map<String, KeyMaterial> byHost = new Hashtable<String, KeyMaterial>();

    public static void store(String host, PrivateKey key, X509Certificate[] chain) {
        if (host != null && key != null && chain != null) {
            byHost.put(host, new KeyMaterial(key, chain));
        }
    }

    /** The key chosen for the host; null when none was. */
    public static KeyMaterial loadKeyMaterial(String host) {
        return host != null ? byHost.get(host) : null;
    }
}
