/*
 * Passes the requested subprotocols to HandshakeDraft and keeps the same array. processHandshake
 * lets the base class fill the request and returns that request.
 */
package com.evdavex.stable.websocket;

import com.evdavex.stable.drafts.HandshakeDraft;
import com.evdavex.stable.handshake.HandshakeRequest;

class SubprotocolDraft extends HandshakeDraft {

  final String[] protocols;

  @Override
  public HandshakeRequest processHandshake(HandshakeRequest request) {
    super.processHandshake(request);
    return request;
  }

  SubprotocolDraft(String[] protocols) {
    super(protocols);
    this.protocols = protocols;
  }
}
