/*
 * Supplies credentials to java.net authentication through a process-wide Authenticator. install
 * creates one instance on first call and makes it the default on every call.
 * getPasswordAuthentication turns the requesting site and prompt into a credential lookup and
 * answers only when both username and password are non-empty. A main-looper Handler is also held
 * for messages that carry a Credential.
 */
package com.evdavex.stable.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evdavex.stable.net.NetLog;
import com.evdavex.stable.util2.StringUtils;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class CredentialAuthenticator extends Authenticator {
    private static CredentialAuthenticator instance;
    /**
     * Bound to Looper.getMainLooper(), so handleMessage runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            Credential credential = (Credential) message.obj;
            message.getData().getString("acount");
            message.getData().getString("url");
            // no login handler is ever set, so handling a message always fails
            throw null;
        }
    } ;

    public interface Marker {
    }

    /**
     * Repeated calls reuse the first instance, and the context passed later is not used.
     */
    public static final void install(Context context) {
        if (instance == null) {
            instance = new CredentialAuthenticator(context);
        }

        setDefault(instance);
    }

    private CredentialAuthenticator(Context context) {
    }

    private Credential findCredential(String site, String prompt) {
        return null;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        NetLog.debug("getPasswordAuthentication", this);
        String site = null;
        // The site is the text form of the requesting InetAddress; without one, null is returned,
        // which tells java.net that no credentials are available.
        if (this.getRequestingSite() != null) {
            site = this.getRequestingSite().toString();
        }

        if (site == null) {
            return null;
        } else {
            Credential credential;
            String username = (credential = this.findCredential(site, this.getRequestingPrompt())) != null ? credential.getUsername() : null;
            String password = credential != null ? credential.getPassword() : null;
            // A missing or empty username or password gives null rather than partial credentials.
            return !StringUtils.isEmpty(username) && !StringUtils.isEmpty(password) ? new PasswordAuthentication(username, password.toCharArray()) : null;
        }
    }
}
