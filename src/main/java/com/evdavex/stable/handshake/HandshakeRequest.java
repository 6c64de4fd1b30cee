/*
 * Wraps the WebSocket library's client handshake builder, so that the rest of the project sets
 * opening-request headers by the name setHeader.
 */
package com.evdavex.stable.handshake;

import org.java_websocket.handshake.ClientHandshakeBuilder;

/**
 * The client's opening request as the project names it: the library's ClientHandshakeBuilder,
 * with put under the name setHeader.
 */
public class HandshakeRequest {

  private final ClientHandshakeBuilder builder;

  public HandshakeRequest(ClientHandshakeBuilder builder) {
    this.builder = builder;
  }

  /**
   * Returns the same builder that setHeader writes to, so headers set either way end up in one
   * request.
   */
  public ClientHandshakeBuilder getBuilder() {
    return builder;
  }

  /**
   * Replaces any value already set under the name.
   */
  public void setHeader(String name, String value) {
    builder.put(name, value);
  }
}
