/*
 * Forwards a JsWebSocket's callbacks to script as "$open", "$message", "$close" and "$error"
 * events. They go to the subscriptions object the registry holds for that socket, looked up once
 * in the constructor. Text messages are passed as strings, and binary ones as V8 array buffers
 * built through the context.
 */
package com.evdavex.stable.websocket;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.event.V8Utils;
import com.evdavex.stable.events.EventData;
import com.eclipsesource.v8.V8ArrayBuffer;

import java.nio.ByteBuffer;

class JsEventListener implements JsWebSocket.WebSocketListener {

  private ScriptObject bridge;
  JsWebSocket socket;
  private RefererListener context;
  @Override
  public void onMessage(String message) {
    EventData parameters = new EventData();
    parameters.putField("data", message);
    bridge.emitEvent("$message", parameters);
  }

  @Override
  public void onMessage(ByteBuffer message) {
    EventData parameters = new EventData();
    V8ArrayBuffer arrayBuffer=V8Utils.byteBufferToV8ArrayBuffer(message,context);
    parameters.putField("data", arrayBuffer);
    bridge.emitEvent("$message", parameters);
  }

  @Override
  public void onOpen() {
    EventData parameters = new EventData();
    bridge.emitEvent("$open", parameters);
  }

  @Override
  public void onClose(int code, String reason, boolean remote) {
    EventData parameters = new EventData();
    parameters.putField("code", code);
    parameters.putField("reason", reason);
    parameters.putField("wasClean", remote);
    bridge.emitEvent("$close", parameters);
  }

  @Override
  public void onError(Exception ex) {
    EventData parameters = new EventData();
    // Only the exception message is passed on, and it may be null.
    parameters.putField("msg", ex.getMessage());
    bridge.emitEvent("$error", parameters);
  }

  JsEventListener(JsWebSocket socket,RefererListener context) {
    this.socket = socket;
    // The registry lookup must yield an emitter here, because every callback calls it without a
    // null check.
    this.bridge=context.getRegistry().getSubscriptionsOf(socket);
    this.context=context;

  }
}
