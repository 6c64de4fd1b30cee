package com.evdavex.stable.task;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.frame.FrameGroupView;
import com.evdavex.stable.frame.FrameView;
import com.evdavex.stable.host.ConfigSettings;

/**
 * Adapter that seals every ConfigSettings entry point and forwards it to an abstract hook; JsonMap
 * arguments are cast to RequestData, so callers must pass objects implementing both or get a
 * ClassCastException.
 */
public abstract class NativeHandler implements ConfigSettings {

  @Override
  public final Object getValue(int code) {
    return fetchValue(code);
  }

  @Override
  public final FrameView fetchResource(JsonMap param) {
    return resolveResource((RequestData) param);
  }

  @Override
  public final Object getValueWith(int code, JsonMap params) {
    return getValueFor(code, (RequestData) params);
  }

  @Override
  public final void store(String key, String value) {
    storeValue(key, value);
  }

  @Override
  public final Object getText(String name) {
    return fetchText(name);
  }

  @Override
  public final FrameGroupView getFrameGroup(JsonMap params) {
    return loadFrameGroup((RequestData) params);
  }

  @Override
  public final Object invoke(String pluginId, String methodName) {
    return invokeWithArgs(pluginId, methodName);
  }

  @Override
  public final Object run(String pluginId, String methodName, JsonMap params) {
    return runWith(pluginId, methodName, (RequestData) params);
  }

  public abstract Object fetchValue(int code);

  @Override
  public final void setValue(String code, Object params, boolean async) {
    putValue(code, params, async);
  }

  /**
   * Must return a ResourceResponse, which is a FrameView, so fetchResource can hand it back
   * unchanged.
   */
  public abstract ResourceResponse resolveResource(RequestData params);

  public abstract void putValue(String code, Object params, boolean async);

  public abstract Object getValueFor(int code, RequestData params);

  /**
   * Receives the key and value passed to store, despite the parameter names.
   */
  public abstract void storeValue(String pluginId, String methodName);

  public abstract Object fetchText(String fileName);

  public abstract Object invokeWithArgs(String pluginId, String methodName);

  public abstract Object runWith(String pluginId, String methodName, RequestData params);

  /**
   * Must return a WebResponse, which is a FrameGroupView, so getFrameGroup can hand it back
   * unchanged.
   */
  public abstract WebResponse loadFrameGroup(RequestData params);
}
