/*
 * Copies a component's declared attributes onto a Navigator. write walks every key in the property
 * map, sends each recognized hyphenated name to a matching apply method, and ignores the rest.
 * Each apply method reads its own key in a type that suits the target field and calls the
 * Navigator's package-private setter. Keys are independent, so the order of the key set does not
 * change the result. read adds nothing and simply defers to the base module.
 */
package com.evdavex.stable.navigator;

import java.util.Set;

import com.evdavex.stable.binding.ComponentModule;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.parse.BooleanParser;

public class NavigatorAttributeSetter extends ComponentModule<Navigator> {

  public NavigatorAttributeSetter(RefererListener host) {
    super(host);
  }

  @Override
  public Object read(Navigator view, String name) {
    return super.read(view, name);
  }

  @Override
  public void write(Navigator view, JsonMap properties) {
    Set<String> keys = properties.keySet();
    for (String key : keys) {
      // Names outside this list, such as any unknown or misspelled attribute, match no case and
      // are silently skipped.
      switch (key) {
        case "app-id":
          applyAppId(view, properties);
          break;
        case "delta":
          applyDelta(view, properties);
          break;
        case "extra-data":
          applyExtraData(view, properties);
          break;
        case "hover-class":
          applyHoverClass(view, properties);
          break;
        case "hover-start-time":
          applyHoverStartTime(view, properties);
          break;
        case "hover-stay-time":
          applyHoverStayTime(view, properties);
          break;
        case "hover-stop-propagation":
          applyHoverStopPropagation(view, properties);
          break;
        case "open-type":
          applyOpenType(view, properties);
          break;
        case "path":
          applyPath(view, properties);
          break;
        case "short-link":
          applyShortLink(view, properties);
          break;
        case "target":
          applyTarget(view, properties);
          break;
        case "url":
          applyUrl(view, properties);
          break;
        case "version":
          applyVersion(view, properties);
          break;
      }
    }
  }

  private void applyAppId(Navigator view, JsonMap properties) {
    String value = properties.getString("app-id");
    view.setAppId(value);
  }

  private void applyDelta(Navigator view, JsonMap properties) {
    // Read as an int; Navigator sends delta only when it is above 1.
    int value = properties.getInt("delta");
    view.setDelta(value);
  }

  private void applyExtraData(Navigator view, JsonMap properties) {
    // Read as a string but stored as an Object, which dispatchNavigate sends as appParam only for
    // openType "navigate" when it is non-null.
    Object extraData = properties.getString("extra-data");
    view.setExtraData(extraData);
  }

  private void applyHoverClass(Navigator view, JsonMap properties) {
    String value = properties.getString("hover-class");
    view.setHoverClass(value);
  }

  private void applyHoverStartTime(Navigator navigator, JsonMap properties) {
    // getLong returns a boxed Long, which is unboxed when it is passed to the long setter.
    Long value = properties.getLong("hover-start-time");
    navigator.setHoverStartTime(value);
  }

  private void applyHoverStayTime(Navigator navigator, JsonMap properties) {
    Long value = properties.getLong("hover-stay-time");
    navigator.setHoverStayTime(value);
  }

  private void applyHoverStopPropagation(Navigator view, JsonMap properties) {
    Object value = properties.getObject("hover-stop-propagation");
    // The raw value goes through BooleanParser, so non-boolean forms are converted there and not
    // in this class.
    view.setHoverStopPropagation(BooleanParser.parse(value));
  }

  private void applyOpenType(Navigator view, JsonMap properties) {
    // Whatever string comes back is stored as it is; Navigator's handleClick then switches on this
    // value.
    String value = properties.getString("open-type");
    view.setOpenType(value);
  }

  private void applyPath(Navigator view, JsonMap properties) {
    String value = properties.getString("path");
    view.setPath(value);
  }

  private void applyShortLink(Navigator view, JsonMap properties) {
    String value = properties.getString("short-link");
    view.setShortLink(value);
  }

  private void applyTarget(Navigator view, JsonMap properties) {
    // Any value other than "self" makes a click target another app.
    String value = properties.getString("target");
    view.setTarget(value);
  }

  private void applyUrl(Navigator view, JsonMap properties) {
    String value = properties.getString("url");
    view.setUrl(value);
  }

  private void applyVersion(Navigator view, JsonMap properties) {
    String value = properties.getString("version");
    view.setVersion(value);
  }
}
