/*
 * Wraps a client Connection for script use. create validates and normalises the URL. sendData and
 * closeWith map script calls onto text or binary frames and close codes. Each connection callback
 * is forwarded to a WebSocketListener if one is set. release resets the connection and drops the
 * listener, after which callbacks go nowhere.
 */
package com.evdavex.stable.websocket;

import android.os.Build;

import com.evdavex.stable.client.Connection;
import com.evdavex.stable.event.V8Utils;
import com.evdavex.stable.framing.Frame;
import com.evdavex.stable.util2.PathUtils;
import com.evdavex.stable.util2.StringUtils;
import com.eclipsesource.v8.V8ArrayBuffer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLParameters;

public class JsWebSocket extends Connection {

  private WebSocketListener listener;

   JsWebSocket(URI serverUri, SubprotocolDraft draft) {
    super(serverUri, draft);
  }

  public static JsWebSocket create(String url, String[] protocols) {
    if (StringUtils.isEmpty(url)) {
      // Both null and empty URLs fail here with a NullPointerException.
      throw new NullPointerException("WebSocket url is null.");
    }
    // Below API 24 the URI is normalised with the flag set, the same cutoff used for SSL
    // parameters further down.
    URI uri = PathUtils.normalizeUri(URI.create(url), Build.VERSION.SDK_INT < Build.VERSION_CODES.N);
    SubprotocolDraft draft =new SubprotocolDraft(protocols);
    return new JsWebSocket(uri, draft);
  }

  void open() throws Exception {
    // Blocks until the connection attempt finishes, so callers run it outside the script call, as
    // WebSocketModule does through a posted task.
    super.connectBlocking();
  }

  final void sendData(Object data) {
    // Null data is silently dropped. Strings go as text frames, and V8 array buffers are copied to
    // bytes and sent as binary; anything else throws.
    if (data==null) return;
    if (data instanceof String) {
      super.send((String)data);
      return;
    }
    if (data instanceof V8ArrayBuffer) {
      V8ArrayBuffer arrayBuffer= (V8ArrayBuffer) data;
      byte[] bytes= V8Utils.toBytes(arrayBuffer);
      super.send(bytes);
      return;
    }
    throw new UnsupportedOperationException("unsupport data "+data);
  }

  final void closeWith(int code, String reason) throws Exception {
    // -1 means no code was given and becomes 1000, the normal closure code.
    if (code == -1) {
      code=1000;
    }
    if (reason == null) {
      super.close(code);
    } else {
      super.close(code, reason);
    }
  }

  final void release() {
    super.reset();
    clearListener();
  }

  final void clearListener() {
    listener = null;
  }

  final void setListener(WebSocketListener listener) {
    this.listener = listener;
  }

  @Override
  public void onOpen(ServerHandshake serverHandshake) {
    if (listener != null) {
      listener.onOpen();
    }
  }

  @Override
  public void onMessage(String s) {
    if (listener != null) {
      listener.onMessage(s);
    }
  }

  @Override
  public void onMessage(ByteBuffer buffer) {
    if (listener != null) {
      listener.onMessage(buffer);
    }
  }

  @Override
  public void onClose(int code, String reason, boolean remote) {
    if (listener != null) {
      listener.onClose(code, reason, remote);
    }
  }

  @Override
  public void onError(Exception ex) {
    if (listener != null) {
      listener.onError(ex);
    }
  }

  @Override
  protected void configureSslParameters(SSLParameters sslParameters) {
    int sdkVersion = Build.VERSION.SDK_INT;
    // From API 24 the base SSL setup applies; older versions leave the parameters untouched.
    if (sdkVersion >= Build.VERSION_CODES.N) {
      super.configureSslParameters(sslParameters);
    }
  }

  @Override
  public void onPong(WebSocket conn, Frame f) {
    super.onPong(conn, f);
  }

  @Override
  public void onPing(WebSocket conn, Frame f) {
    super.onPing(conn, f);
  }

  public interface WebSocketListener {

    void onMessage(String message);

    void onMessage(ByteBuffer message);

    void onOpen();

    void onClose(int code, String reason, boolean remote);

    void onError(Exception ex);
  }
}
