/*
 * Exposes WebSocket connections to script as the "$websocket" module. createInstance builds a
 * JsWebSocket from url and protocols and posts the blocking open to the context, so the instance
 * is returned before connecting. initInstance attaches the JsEventListener, and invokeMethod maps
 * send and close onto the socket. Open, send and close failures are printed and reported as a
 * ScriptError rather than thrown.
 */
package com.evdavex.stable.websocket;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.CallbackHandle;
import com.evdavex.stable.event.ScriptError;
import com.evdavex.stable.module.JsModule;
import com.evdavex.stable.util2.ListUtils;

import java.util.List;

public class WebSocketModule extends JsModule<JsWebSocket> {
  public WebSocketModule(RefererListener context) {
    super(context);
  }

  @Override
  public String getName() {
    return "$websocket";
  }

  @Override
  public JsWebSocket createInstance(String instanceName, JsonMap params) {
    String url = params.getString("url");
    List<String> list = params.getList("protocols", String.class);
    String[] protocols;
    if (list != null) {
      protocols = ListUtils.toStringArray(list);
    } else {
      // A missing protocols list becomes an empty array, so SubprotocolDraft never receives null.
      protocols = new String[0];
    }
    JsWebSocket res = JsWebSocket.create(url, protocols);
    RefererListener context = getReferer();
    // Posting with zero delay keeps connectBlocking out of this call; the open runs later on
    // whatever thread the context posts to.
    context.post(new Runnable() {
      @Override
      public void run() {
        openConnection(res);
      }
    }, 0L);
    return res;
  }

  @Override
  public void initInstance(String instanceName, JsWebSocket instance) {
    JsEventListener eventListener = new JsEventListener(instance, getReferer());
    instance.setListener(eventListener);
  }

  @Override
  public Object invokeMethod(JsWebSocket instance, String methodName, JsonMap params, CallbackHandle callback)  {
    // Unknown method names are ignored, and every call returns null.
    switch (methodName) {
      case "send":
        sendData(instance, params.getObject("data"));
        break;
      case "close":
        // A missing code is passed as -1, which closeWith turns into 1000.
        closeSocket(instance, params.getNumber("code", -1).intValue(), params.getString("reason"));
        break;
    }
    return null;
  }

  @Override
  public void dispose(JsWebSocket instance) {
    // Resets the connection and detaches the listener, so no further events reach script.
    instance.release();
  }

  private void openConnection(JsWebSocket socket) {
    try {
      socket.open();
    } catch (Exception error) {
      error.printStackTrace();
      RefererListener context = getReferer();
      context.getErrors().report(
        ScriptError.ofException("WebSocket openConnect aborted." ,error));
    }
  }

  private void sendData(JsWebSocket socket, Object data) {
    try {
      socket.sendData(data);
    } catch (Exception e) {
      e.printStackTrace();
      RefererListener context = getReferer();
      context.getErrors().report(
        ScriptError.ofException("WebSocket send data aborted."  ,e));
    }
  }

  private void closeSocket(JsWebSocket socket, int code, String reason) {
    try {
      socket.closeWith(code,reason);
    } catch (Exception e) {
      e.printStackTrace();
      RefererListener context = getReferer();
      context.getErrors().report(
        ScriptError.ofException("WebSocket close error." ,e));
    }
  }
}
