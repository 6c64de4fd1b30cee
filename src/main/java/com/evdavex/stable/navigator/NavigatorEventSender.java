/*
 * Fires script callbacks for one navigator. The script subscriptions are looked up once, when the
 * sender is built, and each callback is invoked only if its flag was enabled through
 * NavigatorComponent. If no subscription is found, nothing ever fires. fireResult sends success or
 * fail, and fireComplete sends complete.
 */
package com.evdavex.stable.navigator;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.ScriptObject;

class NavigatorEventSender {

  void fireComplete() {
    if (listener == null) {
      return;
    }

    if (completeEnabled) {
      listener.invokeFunction("complete", null);
    }
  }

  void fireResult(boolean result) {
    if (listener == null) {
      return;
    }

    // Exactly one of success and fail can fire for a result, and neither fires if its flag is off.
    if (successEnabled && result) {
      listener.invokeFunction("success", null);
    }

    if (failEnabled && !result) {
      listener.invokeFunction("fail", null);
    }
  }

  NavigatorEventSender(RefererListener host, Navigator navigator) {
    this.host = host;
    this.navigator = navigator;
    // Looked up once at construction; fireResult and fireComplete do nothing while this is null.
    this.listener = host.getRegistry().getSubscriptionsOf(navigator);
  }

  void setCompleteEnabled(boolean completeEnabled) {
    this.completeEnabled = completeEnabled;
  }

  void setFailEnabled(boolean failEnabled) {
    this.failEnabled = failEnabled;
  }

  void setSuccessEnabled(boolean successEnabled) {
    this.successEnabled = successEnabled;
  }

  private final Navigator navigator;
  private RefererListener host;
  private ScriptObject listener;

  private boolean successEnabled;
  private boolean failEnabled;
  private boolean completeEnabled;
}
