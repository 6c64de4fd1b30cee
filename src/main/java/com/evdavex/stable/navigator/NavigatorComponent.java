/*
 * Registers the "navigator" component type, creates Navigator views, and hands one shared
 * attribute setter to every view. It also handles the boolean custom properties success, complete
 * and fail. For each one it creates a NavigatorEventSender for the navigator the first time one is
 * needed and stores it there, then sets the matching flag. Every other key goes to the base class.
 */
package com.evdavex.stable.navigator;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;

public class NavigatorComponent extends ViewComponent<Navigator> {

  private final NavigatorAttributeSetter attributeSetter;

  /**
   * Reuses the sender already stored on the navigator, so repeated flags for one view all update
   * the same sender.
   */
  private NavigatorEventSender getOrCreateSender(Navigator navigator) {
    NavigatorEventSender sender = navigator.getSender();
    if (sender == null) {
      sender = new NavigatorEventSender(getHost(), navigator);
      navigator.setSender(sender);
    }
    return sender;
  }

  @Override
  public NavigatorAttributeSetter getAccessor(Navigator view) {
    // The same setter instance is returned for every view, since it keeps no per-view state.
    return attributeSetter;
  }

  private void setCompleteEnabled(Navigator navigator, boolean value) {
    getOrCreateSender(navigator).setCompleteEnabled(value);
  }

  private void setFailEnabled(Navigator navigator, boolean value) {
    getOrCreateSender(navigator).setFailEnabled(value);
  }

  @Override
  public void setCustomProperty(String pageId, Navigator view, String key, boolean value) {
    switch (key) {
      case "success":
        setSuccessEnabled(view, value);
        break;
      case "complete":
        setCompleteEnabled(view, value);
        break;
      case "fail":
        setFailEnabled(view, value);
        break;
      default:
        super.setCustomProperty(pageId, view, key, value);
    }
  }

  public NavigatorComponent(RefererListener host) {
    super(host);
    attributeSetter = new NavigatorAttributeSetter(host);
  }

  private void setSuccessEnabled(Navigator navigator, boolean value) {
    getOrCreateSender(navigator).setSuccessEnabled(value);
  }

  @Override
  public Navigator createView(JsonMap args) {
    return new Navigator(getHost());
  }

  @Override
  public String getType() {
    return "navigator";
  }
}
