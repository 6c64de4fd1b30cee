package com.evdavex.stable.task;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.frame.FrameGroupView;
import com.evdavex.stable.frame.FrameView;
import com.evdavex.stable.host.ConfigSettings;

/**
 * Adapter that seals every ConfigSettings entry point and forwards it to an abstract hook; JsonMap
 * arguments are passed on as the RequestData that JsonMap implements.
 */
public abstract class NativeHandler implements ConfigSettings {

  @Override
  public final Object lookup(int code) {
    return fetchValue(code);
  }

  @Override
  public final FrameView findFrame(JsonMap param) {
    return resolveResource(param);
  }

  @Override
  public final Object setConfig(int code, JsonMap params) {
    return getValueFor(code, params);
  }

  @Override
  public final void reportError(String key, String value) {
    storeValue(key, value);
  }

  @Override
  public final Object loadModule(String name) {
    return fetchText(name);
  }

  @Override
  public final FrameGroupView findFrameGroup(JsonMap params) {
    return loadFrameGroup(params);
  }

  @Override
  public final Object evaluateSource(String pluginId, String methodName) {
    return invokeWithArgs(pluginId, methodName);
  }

  @Override
  public final Object evaluate(String pluginId, String methodName, JsonMap params) {
    return runWith(pluginId, methodName, params);
  }

  public abstract Object fetchValue(int code);

  @Override
  public final void setValue(String code, Object params, boolean async) {
    putValue(code, params, async);
  }

  /**
   * Must return a ResourceResponse, which is a FrameView, so findFrame can hand it back
   * unchanged.
   */
  public abstract ResourceResponse resolveResource(RequestData params);

  public abstract void putValue(String code, Object params, boolean async);

  public abstract Object getValueFor(int code, RequestData params);

  /**
   * Receives the key and value passed to reportError, despite the parameter names.
   */
  public abstract void storeValue(String pluginId, String methodName);

  public abstract Object fetchText(String fileName);

  public abstract Object invokeWithArgs(String pluginId, String methodName);

  public abstract Object runWith(String pluginId, String methodName, RequestData params);

  /**
   * Must return a WebResponse, which is a FrameGroupView, so findFrameGroup can hand it back
   * unchanged.
   */
  public abstract WebResponse loadFrameGroup(RequestData params);
}
