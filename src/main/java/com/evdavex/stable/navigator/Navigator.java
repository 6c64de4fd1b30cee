/*
 * Makes a clickable view that, when tapped, sends navigation commands through the host's settings.
 * The attribute setter fills its fields, and each click runs handleClick, which picks a route from
 * target and openType. When target is "self", the click opens, goes back on, redirects, relaunches
 * or switches pages of the current app. For any other target it either sends an exit command or
 * dispatches a cross-app open. Only that cross-app path reports to the optional event sender:
 * success or fail right away, then complete 500 ms later.
 */
package com.evdavex.stable.navigator;

import android.view.View;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.util2.StringUtils;

public class Navigator extends BaseView {

  void setExtraData(Object extraData) {
    this.extraData = extraData;
  }

  void setHoverStayTime(long hoverStayTime) {
    this.hoverStayTime = hoverStayTime;
  }

  void setDelta(int delta) {
    this.delta = delta;
  }

  void setHoverStartTime(long hoverStartTime) {
    this.hoverStartTime = hoverStartTime;
  }

  void setSender(NavigatorEventSender sender) {
    this.sender = sender;
  }

  public Navigator(RefererListener host) {
    super(host);
    bindClick();
  }

  private void navigateBack() {
    JsonMap argListener = new JsonMap();
    JsonMap argchild = new JsonMap();
    JsonMap argchildchild = new JsonMap();
    argchildchild.putValue("type", "none");
    argchild.putValue("animation", argchildchild);
    // The delta key is added only above 1; for the default delta of 1, or any lower value, the
    // command carries only the "none" animation.
    if (delta > 1) {
      argchild.putValue("delta", delta);
    }
    argListener.putValue("arg", argchild);

    getHost().getSettings().send(12, argListener);
  }

  private void navigateTo() {
    JsonMap argListener = new JsonMap();
    JsonMap argchild = new JsonMap();
    if (!argchild.hasKey("navigationBar")) {
      argchild.putValue("navigationBar", new JsonMap());
    }
    // The url is sent as it stands; a null url is passed on unchanged.
    argchild.putValue("url", url);
    argchild.putValue("navigateToOpen", true);
    argListener.putValue("arg", argchild);

    getHost().getSettings().send(112, argListener);
  }

  /**
   * Always sends the name "root" with no animation, no matter what url or delta is set.
   */
  private void reLaunch() {
    JsonMap argListener = new JsonMap();
    JsonMap argchild = new JsonMap();
    JsonMap argchildchild = new JsonMap();
    argchildchild.putValue("type", "none");
    argchild.putValue("animation", argchildchild);
    argchild.putValue("name", "root");

    argListener.putValue("arg", argchild);
    getHost().getSettings().send(126, argListener);
  }

  private void redirectTo() {
    // The new page is opened first, and the back command with the current delta is posted 500 ms
    // later.
    navigateTo();
    getHost().postDelayed(new Runnable() {
      @Override
      public void run() {
        navigateBack();
      }
    }, 500);
  }

  private void switchTab() {
    JsonMap argListener = new JsonMap();
    JsonMap argchild = new JsonMap();
    argchild.putValue("url", url);
    argListener.putValue("arg", argchild);
    getHost().getSettings().send(114, argListener);
  }

  private void exit() {
    JsonMap argListener = new JsonMap();
    JsonMap argchild = new JsonMap();
    argchild.putValue("silent", true);
    getHost().getSettings().send(5, argListener);
  }

  /**
   * Only openType "navigate" fills in options; any other openType, "exit" excluded since
   * handleClick stops on it, sends an empty map.
   */
  private void dispatchNavigate() {
    JsonMap argchild = new JsonMap();

    if ("navigate".equals(openType)) {
      if (extraData != null) {
        argchild.putValue("appParam", extraData);
      }
      if (!StringUtils.isEmpty(version)) {
        argchild.putValue("version", version);
      }
      // A short link takes priority over appId and path. For example, shortLink "s" and path "p"
      // send uri "s" and no androidPkg.
      if (!StringUtils.isEmpty(shortLink)) {
        argchild.putValue("uri", normalizeUri(shortLink));
      } else {
        if (!StringUtils.isEmpty(appId)) {
          argchild.putValue("androidPkg", normalizeUri(appId));
        }
        if (!StringUtils.isEmpty(path)) {
          argchild.putValue("uri", normalizeUri(path));
        }
      }
    }

    // openApp reads its options at the top level, so argchild itself is sent.
    Object result = getHost().getSettings().send(3, argchild);

    if (sender == null) {
      return;
    }
    // Success is a non-null result whose string form is exactly "t"; any other value, null
    // included, counts as a failure.
    boolean success = (result != null && "t".equals(result.toString()));
    sender.fireResult(success);

    // complete is fired 500 ms after success or fail, and only when a sender exists, since a null
    // sender returned above.
    getHost().postDelayed(new Runnable() {
      @Override
      public void run() {
        sender.fireComplete();
      }
    }, 500);
  }

  private void bindClick() {
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        handleClick();
      }
    });
  }

  private void handleClick() {

    // target is another app
    if (!"self".equals(target)) {
      if ("exit".equals(openType)) {
        exit();
        return;
      }
      dispatchNavigate();
      return;
    }


    // target is the current app
    switch (openType) {
      case "navigate":
        navigateTo();
        break;
      case "navigateBack":
        navigateBack();
        break;
      case "redirect":
        redirectTo();
        break;
      case "reLaunch":
        reLaunch();
        break;
      case "switchTab":
        switchTab();
        break;
    }

  }

  private String normalizeUri(String uri) {
    // Returns its input unchanged, so a uri or package is sent as given.
    return uri;
  }

  void setVersion(String version) {
    this.version = version;
  }

  NavigatorEventSender getSender() {
    return sender;
  }

  void setHoverStopPropagation(boolean hoverStopPropagation) {
    this.hoverStopPropagation = hoverStopPropagation;
  }

  void setAppId(String appId) {
    this.appId = appId;
  }

  @Override
  public String toString() {
    return "[navigator]";
  }

  void setHoverClass(String hoverClass) {
    this.hoverClass = hoverClass;
  }

  void setOpenType(String openType) {
    this.openType = openType;
  }

  void setPath(String path) {

    this.path = path;
  }

  void setShortLink(String shortLink) {
    this.shortLink = shortLink;
  }

  void setTarget(String target) {
    this.target = target;
  }

  void setUrl(String url) {
    this.url = url;
  }

  private String appId;
  private String path;
  private String shortLink;
  /**
   * The defaults of target "self", openType "navigate", version "release" and delta 1 apply until
   * the attribute setter overwrites them.
   */
  private String target = "self";
  private String url;
  private String openType = "navigate";
  private Object extraData;
  private String version = "release";
  private int delta = 1;
  private NavigatorEventSender sender;

  String hoverClass;
  long hoverStartTime = 50L;
  long hoverStayTime = 600L;
  boolean hoverStopPropagation;
}
