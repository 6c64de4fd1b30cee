/*
 * Answers a WebView client-certificate request with a private key and certificate chain. These
 * come either from KeyStoreHelper's per-host store or from the system KeyChain for a chosen alias,
 * fetched on a background thread. A key fetched from KeyChain is stored under the request's host
 * before proceed is called. A later request for that host can then be answered by
 * tryStoredCertificate without another KeyChain lookup.
 */
package com.evdavex.stable.webview2;

import android.content.Context;
import android.os.AsyncTask;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.webkit.ClientCertRequest;

import com.evdavex.stable.device2.KeyStoreHelper;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public final class ClientCertTask extends AsyncTask<Void, Void, Void> {
        private final String alias;
        private final Context context;
        private final ClientCertRequest request;

        @Override
        protected Void doInBackground(Void... arg0) {
                try {
                        PrivateKey key = KeyChain.getPrivateKey(context,
                                alias);
                        X509Certificate[] chain = KeyChain.getCertificateChain(
                                context, alias);
                        KeyStoreHelper.store(request.getHost(), key, chain);
                        request.proceed(key, chain);
                } catch (InterruptedException e) {
                        request.ignore();
                } catch (KeyChainException e) {
                        request.ignore();
                }
                return null;
        }

        public static boolean tryStoredCertificate(ClientCertRequest request) {
                KeyStoreHelper.KeyMaterial material = KeyStoreHelper.loadKeyMaterial(request
                        .getHost());
                if (material != null) {
                        request.proceed(material.privateKey, material.certificateChain);
                        return true;
                } else {
                        return false;
                }
        }

        public ClientCertTask(Context activity, ClientCertRequest request,
                String alias) {
                // Only the application context is kept, so the task does not hold the activity
                // while it runs.
                this.context = activity.getApplicationContext();
                this.request = request;
                this.alias = alias;
        }
}
