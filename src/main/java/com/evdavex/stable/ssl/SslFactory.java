/*
 * Builds TLS socket factories that present a client certificate read from a PKCS#12 file. Each
 * factory is cached by its path and password, so a file is read once per pair. A null return means
 * the caller falls back to the platform's default factory. forCertificate is synchronized, which
 * also guards the shared cache map.
 */
package com.evdavex.stable.ssl;

import com.evdavex.stable.net.NetLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factories for HTTPS requests: one presenting a client certificate (a PKCS#12 file), or
 * the platform's own.
 */
public class SslFactory {
    /**
     * Keyed by path and password joined with a newline. The map holds only factories that were
     * built successfully, so a file that fails is read again on every call.
     */
    private static final Map<String, SSLSocketFactory> factories = new HashMap<>();

    /**
     * The factory presenting the certificate in the file; null (the platform's) when it can't be
     * read with that password.
     */
    public static synchronized SSLSocketFactory forCertificate(String path, String password) {
        String key = path + "\n" + password;
        SSLSocketFactory factory = factories.get(key);
        if (factory != null) {
            return factory;
        }
        String file = path.startsWith("file://") ? path.substring(7) : path;
        try (InputStream in = new FileInputStream(file)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            // The same password opens the store and, below, unlocks its private keys; a wrong
            // password throws and ends in the catch block.
            store.load(in, password.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, password.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            // Passing null trust managers and a null random source makes the context use the
            // platform defaults for checking the server and for randomness.
            context.init(kmf.getKeyManagers(), null, null);
            factory = context.getSocketFactory();
            factories.put(key, factory);
            return factory;
        } catch (Exception e) {
            NetLog.error("client certificate %s not usable: %s", new Object[]{path, e});
            return null;
        }
    }

    /**
     * The factory for a URL without a certificate of its own: the platform's (null).
     */
    public static SSLSocketFactory forUrl(String url) {
        return null;
    }
}
