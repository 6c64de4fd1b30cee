/*
 * A WebSocket client that logs each lifecycle event and forwards it to an optional SocketListener,
 * and that adds a Cookie header to its opening handshake through the nested CookieDraft. Incoming
 * text frames go through dispatchMessage to listener.onMessage. Open, close and error events reach
 * the matching listener methods in the same way. Every forward checks for a null listener, so
 * events that arrive before setListener is called are logged and then dropped.
 */
package com.evdavex.stable.debug;

import java.net.URI;

public class DebugSocketClient extends com.evdavex.stable.client.Connection {

    @Override
    public void onOpen(org.java_websocket.handshake.ServerHandshake serverHandshake) {
        Utils.logDebug(" @@@@@@@@@@@@@ DebugSocketClient ------ onOpen");
        if (listener != null) {
            listener.onOpen();
        }
    }

    @Override
    public void onMessage(String s) {
        Utils.logDebug(" @@@@@@@@@@@@@ DebugSocketClient ------ onMessage: " + s);
        dispatchMessage(s);
    }

    @Override
    public void onClose(int i, String s, boolean b) {
        Utils.logDebug(" @@@@@@@@@@@@@ DebugSocketClient onClose");
        if (listener != null) {
            listener.onClose(i, s, b);
        }
    }

    @Override
    public void onError(Exception exception) {
        Utils.logDebug(" @@@@@@@@@@@@@ DebugSocketClient ------ onError\n"  + exception);
        if (listener != null) {
            listener.onError(exception);
        }
    }

    /**
     * Each callback reads this field when its event fires, so a listener set late misses any
     * earlier events.
     */
    public void setListener(SocketListener listener) {
        this.listener = listener;
    }

    private SocketListener listener;

    public DebugSocketClient(URI serverURI) {
        // The no-argument CookieDraft leaves cusloaderEnabled false and appId null, so this client
        // sends the cookie "cusloader=false; appid=null".
        super(serverURI, new CookieDraft());
    }

    private void dispatchMessage(String message) {
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    public interface SocketListener {
        void onOpen();
        void onMessage(String message);
        void onError(Exception ex);

        void onClose(int code, String reason, boolean remote);
    }

    static class CookieDraft extends com.evdavex.stable.drafts.HandshakeDraft {

        private boolean cusloaderEnabled;
        private String appId;

        /**
         * The copy carries both fields over, so a copied draft builds the same Cookie header.
         */
        @Override
        public DebugSocketClient.CookieDraft copy() {
            return new DebugSocketClient.CookieDraft(cusloaderEnabled, appId);
        }

        public CookieDraft() {

        }

        public CookieDraft(boolean enabled, String appId) {
            this.cusloaderEnabled = enabled;
            this.appId = appId;
        }

        @Override
        public com.evdavex.stable.handshake.HandshakeRequest prepareRequest(com.evdavex.stable.handshake.HandshakeRequest request) {
            // The base draft prepares the request first, and the Cookie header is set on top of
            // whatever it produced.
            super.prepareRequest(request);
            request.setHeader("Cookie", buildCookie());
            return request;
        }

        private String buildCookie() {
            StringBuffer sb = new StringBuffer();

            // Produces "name=value; name=value". The boolean appends as true or false, and a null
            // appId appends as the text "null".
            sb.append("cusloader").append("=").append(cusloaderEnabled).append("; ");
            sb.append("appid").append("=").append(appId);

            return sb.toString();
        }
    }

    @Override
    protected void configureSslParameters(javax.net.ssl.SSLParameters sslParameters) {
        // The base SSL configuration runs only on API level 24 (N) and above. On older devices the
        // parameters are passed through unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            super.configureSslParameters(sslParameters);
        }
    }

    @Override
    public String toString() {
        // Falls back to the default Object form when no URI is available.
        return getUri() != null ? getUri().toString() : super.toString();
    }
}
