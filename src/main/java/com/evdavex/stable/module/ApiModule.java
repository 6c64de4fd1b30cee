/*
 * Bridges JavaScript calls from a web view into a ModuleEngine: the @JavascriptInterface methods
 * forward to the engine, and the JsCallback overrides route native callers into those same
 * methods. Before reaching the engine, A, E, ES, G, callAttr and callMethod each ask isAllowed,
 * which checks the page title against the whitelist and then the engine's block rule. In A, E, G,
 * callAttr and callMethod, engine exceptions are logged and turned into an empty string or null.
 * Failed script loads are reported once per code as console errors posted to the main thread.
 */
package com.evdavex.stable.module;

import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.evdavex.stable.appcontext.UiStrings;
import com.evdavex.stable.holder.ObjectHolder;
import com.evdavex.stable.identity.WhiteList;
import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.prefs.MainThread;
import com.evdavex.stable.h5.ConsoleErrorInfo;
import com.evdavex.stable.script.ScriptProvider;
import com.evdavex.stable.web2.AppEnvironment;
import com.evdavex.stable.webview.JsCallback;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

public class ApiModule extends UZModule implements JsCallback {

  /**
   * Created in the constructor with this module, and used by every bridge call as well as by
   * activity results and cleanup.
   */
  private ModuleEngine engine;
  /**
   * Fetched once in the constructor, so every isAllowed check reads this same instance.
   */
  private WhiteList whiteList;
  boolean debugMode;

  /**
   * Reads the global logger flag, so logging follows AppLogger rather than this module's own
   * debugMode field.
   */
  private boolean isDebugEnabled() {
    return AppLogger.debugMode;
  }

  /**
   * Closed whitelist: in HTTP-only mode pages with an http prefix are refused, https included;
   * otherwise the page title must be listed. Pages that pass are then vetoed if mEngine.isBlocked returns
   * true.
   */
  private boolean isAllowed(String name, String method) {
    // With no web view there is no title to check, so every gated call is refused.
    if (mWebView == null) {
      return false;
    }
    String url = mWebView.getTitle2();
    if (!whiteList.isOpen()) {
      if (whiteList.isHttpOnly()) {
        if (url.startsWith("http")) {
          return false;
        }
      } else if (!whiteList.contains(url)) {
        return false;
      }
    }
    return !mEngine.isBlocked(url, name, method);
  }

  /**
   * Each JsCallback override simply forwards to the matching bridge method, so callers from native
   * code pass the same allow checks and logging.
   */
  @Override
  public String callWithIndex(int code) {
    return A(code);
  }

  final boolean isValid() {
    return valid();
  }

  /**
   * Prints the stack trace and also records it through AppLogger, so errors appear in both places.
   */
  private void logError(Exception err) {
    err.printStackTrace();
    AppLogger.logError("call api err", err);
  }

  @Override
  public String callWithIndexAndArg(int code, String para) {
    return G(code, para);
  }

  @Override
  public String callByNameAndArgs(String moduleName, String methodName, String para) {
    return E(moduleName, methodName, para);
  }

  @Override
  public String callByNameAndArg(String moduleName, String methodName) {
    return ES(moduleName, methodName);
  }

  /**
   * The report is posted to the main thread, and it is dropped if no engine is present when it
   * runs.
   */
  @Override
  public void onMessage(final ConsoleErrorInfo msg) {
    MainThread.runOnMainThread(new Runnable() {

      @Override
      public void run() {
        if (mEngine != null) {
          mEngine.reportConsoleError(msg);
        }
      }
    });

  }

  @Override
  public String callByName(String jsCode) {
    return require(jsCode);
  }

  public void setEngineFlag(boolean enabled, String keySet) {
    engine.setFlag(enabled, keySet);
  }

  /**
   * The module name must be set before the engine is built, and the reportedErrors list must exist
   * before reportOnce can be called.
   */
  public ApiModule(UZWebView webView) {
    super(webView);
    this.setModuleName(ScriptProvider.getModuleName());
    engine = new ModuleEngine(webView, this);
    whiteList = ((com.uzmap.pkg.uzcore.a) webView).h().getWhiteList();
    debugMode = AppEnvironment.getInstance().isInstalled();
    reportedErrors = new ArrayList<>();
  }

  // JS读取属性值的入口
  @JavascriptInterface
  public String A(int code) {
    if (isDebugEnabled()) {
      logTo("api.js attribute get in: " + CodeNames.getDeviceInfoName(code));
    }
    if (!isAllowed("api", "attribute")) {
      return "";
    }
    try {
      return engine.getAttribute(code);
    } catch (Exception e) {
      logError(e);
      return "";
    }
  }

  /**
   * Runs a plugin method by name. Only a ModuleResult is quoted back, and any other result, or a
   * caught exception, gives null.
   */
  @JavascriptInterface
  public String E(String name, String method, String arg) {
    if (!isAllowed(name, method)) {
      return null;
    }
    // Unlike A, this logs only after the call has passed the allow check.
    if (isDebugEnabled()) {
      logTo("api.js plugin exec in: " + name + "." + method + ", " + arg);
    }
    UZModuleContext moduleContext = new UZModuleContext(arg, mWebView);
    Object result = null;
    try {
      result = engine.execPlugin(name, method, moduleContext);
    } catch (Exception e) {
      logError(e);
    }
    if (result != null && result instanceof ModuleResult) {
      ModuleResult res = (ModuleResult) result;
      return res.quote();
    }
    return null;

  }

  /**
   * Runs a plugin method with no argument context and returns the result's toString, or "" when
   * the result is null or the module is not valid.
   */
  @JavascriptInterface
  public String ES(String name, String method) {
    if (!valid()) {
      return "";
    }
    if (!isAllowed(name, method)) {
      return null;
    }
    Object result = engine.execPlugin(name, method, null);
    return result != null ? result.toString() : "";
  }

  /**
   * Runs a built-in method chosen by code. The code is mapped to its action name for the allow
   * check, so an unmapped code is checked as "unknown".
   */
  @JavascriptInterface
  public String G(int code, String para) {
    if (!isAllowed("api", CodeNames.getActionName(code))) {
      return null;
    }

    // Code 139 (writeLog) is never echoed to the debug log, while every other code is, including
    // 30 (log).
    if (isDebugEnabled() && !CodeNames.isWriteLog(code)) {
      logTo("api.js method call in: " + CodeNames.getActionName(code) + ", " + para);
    }

    ModuleResult result = null;
    try {
      result = engine.invokeMethod(code, para);
    } catch (Exception e) {
      logError(e);
    }

    if (result != null) {
      return result.quote();
    }
    return null;
  }

  /**
   * Codes already reported, kept for the life of the module, so each failing script code produces
   * at most one console error.
   */
  private List<String> reportedErrors;

  /**
   * The early return on a missing engine comes before the code is recorded, so a later call with
   * the same code can still report it.
   */
  public void reportOnce(String code, String info) {
    if (mEngine == null) {
      return;
    }
    if (reportedErrors.contains(code)) {
      return;
    }
    reportedErrors.add(code);
    ConsoleErrorInfo errorInfo = new ConsoleErrorInfo(mWebView.getTitle2());
    errorInfo.setLineNumber(1);
    // With info "error: not found" and code "x.js" the message is "x.js error: not found". With
    // null info, the unbound-plugin text is appended to the code with no space between.
    errorInfo.setFallbackMessage((info != null ? (code + " " + info) : (code + UiStrings.pluginUnboundMessage())));
    errorInfo.setLevel(Log.ERROR);
    onMessage(errorInfo);
  }

  /**
   * Same gate as A, but the attribute is looked up by name instead of by code.
   */
  @JavascriptInterface
  public String callAttr(String attrName) {
    if (isDebugEnabled()) {
      logTo("api.js callAttr in: " + attrName);
    }
    if (!isAllowed("api", "attribute")) {
      return "";
    }

    try {
      return engine.callAttribute(attrName);
    } catch (Exception e) {
      logError(e);
    }
    return "";
  }

  /**
   * Name-based version of G: the method name itself is passed to the allow check.
   */
  @JavascriptInterface
  public String callMethod(String methodName, String para) {
    if (isDebugEnabled()) {
      logTo("api.js callMethod in: " + methodName + ", " + para);
    }

    if (!isAllowed("api", methodName)) {
      return null;
    }

    ModuleResult result = null;
    try {
      result = engine.invokeByName(methodName, para);
    } catch (Exception e) {
      logError(e);
    }

    if (result != null) {
      return result.quote();
    }
    return null;
  }

  /**
   * Returns the holder's current value directly, with no engine call.
   */
  @JavascriptInterface
  public String callObject() {
    if (isDebugEnabled()) {
      logTo("api.js callObject in.");
    }
    return ObjectHolder.current();
  }

  @Override
  public void onActivityResult(int reqCode, int resultCode, Intent data) {
    engine.handleActivityResult(reqCode, resultCode, data);
  }

  @Override
  protected void onClean() {
    engine.clean();
  }

  /**
   * Returns the engine's result unchanged, even when it is null or an error string.
   */
  @JavascriptInterface
  public String require(String jsCode) {
    String res = engine.requireScript(jsCode);
    // 如果是读取js失败的话，提示一下
    if (res == null || res.startsWith("error:")) {
      // The jsCode string itself is used as the key for the report, so repeated failures of the
      // same code are reported only once.
      reportOnce(jsCode, res);
    }
    return res;
  }
}
