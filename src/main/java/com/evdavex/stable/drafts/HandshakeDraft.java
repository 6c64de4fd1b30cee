/*
 * Wraps the Java-WebSocket library's RFC 6455 draft so that the client handshake and
 * per-connection copies go through hooks a subclass can override. The library calls
 * postProcessHandshakeRequestAsClient, which wraps the builder in a HandshakeRequest and passes it
 * to prepareRequest. By default prepareRequest calls processHandshake, which lets the base draft
 * add its headers and returns the same request. Both library hooks are final, so subclasses change
 * behaviour only through copy, prepareRequest and processHandshake.
 */
package com.evdavex.stable.drafts;

import com.evdavex.stable.handshake.HandshakeRequest;

import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.handshake.ClientHandshakeBuilder;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * RFC 6455 draft as the project names it: the library's Draft_6455, with the copy and request
 * hooks under the names the subclasses override (copy, prepareRequest, processHandshake).
 */
public class HandshakeDraft extends Draft_6455 {

  public HandshakeDraft() {
    super();
  }

  /**
   * Offers the given subprotocols in Sec-WebSocket-Protocol; the empty protocol stays last, so a
   * server that picks none is still accepted.
   */
  public HandshakeDraft(String[] protocols) {
    super(Collections.<IExtension>emptyList(), toProtocols(protocols));
  }

  private static List<IProtocol> toProtocols(String[] protocols) {
    List<IProtocol> list = new ArrayList<>();
    if (protocols != null) {
      for (String protocol : protocols) {
        list.add(new Protocol(protocol));
      }
    }
    // The empty protocol is added after the caller's protocols, so an offer of {"chat"} becomes
    // [chat, ""] and a null array yields only the empty protocol.
    list.add(new Protocol(""));
    return list;
  }

  /**
   * The library copies the draft for every connection; the copy keeps the protocols (a subclass
   * with state of its own overrides it).
   */
  public HandshakeDraft copy() {
    HandshakeDraft copy = new HandshakeDraft();
    // Clears whatever list the no-argument constructor set up, so the copy holds exactly this
    // draft's protocols, each one duplicated with copyInstance.
    copy.getKnownProtocols().clear();
    for (IProtocol protocol : getKnownProtocols()) {
      copy.getKnownProtocols().add(protocol.copyInstance());
    }
    return copy;
  }

  @Override
  public final Draft copyInstance() {
    return copy();
  }

  public HandshakeRequest prepareRequest(HandshakeRequest request) {
    return processHandshake(request);
  }

  public HandshakeRequest processHandshake(HandshakeRequest request) {
    super.postProcessHandshakeRequestAsClient(request.getBuilder());
    return request;
  }

  @Override
  public final ClientHandshakeBuilder postProcessHandshakeRequestAsClient(
      ClientHandshakeBuilder request) {
    return prepareRequest(new HandshakeRequest(request)).getBuilder();
  }
}
