package com.evdavex.stable.client;

import com.evdavex.stable.drafts.HandshakeDraft;
import com.evdavex.stable.framing.Frame;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;

import java.net.URI;

import javax.net.ssl.SSLParameters;

/**
 * Client connection as the project names it: the library's WebSocketClient, with the hooks under
 * the names the subclasses override (configureSslParameters, onPing, onPong, getUri, reset).
 */
public abstract class Connection extends WebSocketClient {

  public Connection(URI serverUri, HandshakeDraft draft) {
    super(serverUri, draft);
  }

  public URI getUri() {
    return getURI();
  }

  /**
   * The library keeps its own reset private (it prepares a reconnect); here it closes the
   * connection without waiting.
   */
  public void reset() {
    close();
  }

  protected void configureSslParameters(SSLParameters sslParameters) {
    super.onSetSSLParameters(sslParameters);
  }

  @Override
  protected final void onSetSSLParameters(SSLParameters sslParameters) {
    configureSslParameters(sslParameters);
  }

  /**
   * Answers the ping with a pong, as the library does.
   */
  public void onPing(WebSocket conn, Frame f) {
    super.onWebsocketPing(conn, f.getFramedata());
  }

  public void onPong(WebSocket conn, Frame f) {
    super.onWebsocketPong(conn, f.getFramedata());
  }

  @Override
  public final void onWebsocketPing(WebSocket conn, Framedata f) {
    onPing(conn, new Frame(f));
  }

  @Override
  public final void onWebsocketPong(WebSocket conn, Framedata f) {
    onPong(conn, new Frame(f));
  }
}
