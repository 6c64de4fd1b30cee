/*
 * Serves the native side of one web page's script bridge. getAttribute and callAttribute answer
 * device and app values as strings. invokeMethod and invokeByName send numbered actions to window,
 * frame, dialog, system and network handlers, and execPlugin runs the methods of native modules
 * found by reflection. Most handlers find their targets afresh on each call, from the web view's
 * context and from the nearest ancestor of type c that window() finds, so nothing about the window
 * stack is cached here. The per-page state is the plugin instances, made on first use and kept
 * until destroy, plus a NetworkModule and a ModuleDispatcher made lazily; handleActivityResult,
 * clean and destroy fan out to every cached plugin.
 */
package com.evdavex.stable.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.evdavex.stable.appcontext.UiStrings;
import com.evdavex.stable.bridge.QueryParams;
import com.evdavex.stable.config2.FeatureFlags;
import com.evdavex.stable.debug.DebugFloatView;
import com.evdavex.stable.bridge.JsonContext;
import com.evdavex.stable.events.RefreshArgs;
import com.evdavex.stable.frame2.WindowNode;
import com.evdavex.stable.module2.MenuConfig;
import com.evdavex.stable.module2.TabItemArgs;
import com.evdavex.stable.menu.SlotView;
import com.evdavex.stable.menu.TabLayout;
import com.evdavex.stable.json2.JsonObjectWrapper;
import com.evdavex.stable.page.MenuEntry;
import com.evdavex.stable.page.PageConfig;
import com.evdavex.stable.page.TouchEvent;
import com.evdavex.stable.privacy.PrivacyDialog;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web2.AlertSpec;
import com.evdavex.stable.web2.AnimationPair;
import com.evdavex.stable.web2.PageState;
import com.evdavex.stable.device2.StatusBarUtils;
import com.evdavex.stable.device2.WindowInsetsHelper;
import com.evdavex.stable.device3.DeviceIdUtils;
import com.evdavex.stable.device3.OperatorInfo;
import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.module2.DialogContext;
import com.evdavex.stable.module2.JsCallback;
import com.evdavex.stable.module3.ApiCallContext;
import com.evdavex.stable.module3.ModuleDispatcher;
import com.evdavex.stable.module3.NetworkModule;
import com.evdavex.stable.module3.SystemActions;
import com.evdavex.stable.module3.UiActions;
import com.evdavex.stable.script.ScriptProvider;
import com.evdavex.stable.identity.AppSettings;
import com.evdavex.stable.storage2.PathManager;
import com.evdavex.stable.util.ActivityUtils;
import com.evdavex.stable.util.DeviceInfo;
import com.evdavex.stable.web2.AppEnvironment;
import com.evdavex.stable.web2.UrlHelper;
import com.evdavex.stable.webview2.WebViewHelper;
import com.uzmap.pkg.uzcore.AppCore;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.c;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;
import com.uzmap.pkg.uzkit.request.HttpClient;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Answers one page's bridge calls: the device and app attributes (A), the action codes (G), the
 * same by name, and the native modules (E/ES). An action code gets its handler as a case of
 * {@link #invokeMethod}; a code without one is reported to the page as unbound.
 */
public class ModuleEngine {

    private final UZWebView webView;
    private final ApiModule apiModule;
    /**
     * Plugin instances by module name, one per name for this page. Because it is a Hashtable,
     * single gets and puts are synchronized. Entries stay until destroy clears them.
     */
    private final Map<String, UZModule> plugins = new Hashtable<String, UZModule>();
    /**
     * Starts true. While setFlag holds it false, execPlugin returns null for every module without
     * looking any up.
     */
    private boolean moduleEnabled = true;
    private String moduleFeature;
    /**
     * dispatcher and network stay null until dispatcher() and network() first build them.
     */
    private ModuleDispatcher dispatcher;
    private NetworkModule network;

    /**
     * apiModule is used for the one-time console reports and to build the network and dispatcher
     * helpers.
     */
    public ModuleEngine(UZWebView webView, ApiModule apiModule) {
        this.webView = webView;
        this.apiModule = apiModule;
    }

    /**
     * enabled turns native modules on or off; keySet names the feature the page's modules run
     * under.
     */
    public void setFlag(boolean enabled, String keySet) {
        moduleEnabled = enabled;
        moduleFeature = keySet;
    }

    private Context context() {
        return webView.getContext();
    }

    private Activity activity() {
        return ActivityUtils.getActivity(context());
    }

    /**
     * Null when the web view is not of type a; every caller checks for null before using the
     * result.
     */
    private com.uzmap.pkg.uzcore.a page() {
        return webView instanceof com.uzmap.pkg.uzcore.a ? (com.uzmap.pkg.uzcore.a) webView : null;
    }

    private AppSettings settings() {
        return webView.getSettings();
    }

    /**
     * Null-safe: missing settings give null info, which callers turn into "" or a null id.
     */
    private UZWidgetInfo widgetInfo() {
        AppSettings settings = settings();
        return settings != null ? settings.getWidgetInfo() : null;
    }

    /** The window the page is shown in. */
    private c window() {
        // Climbs the parents of the web view until one is of type c, and the first match wins. A
        // parent that is not a View, or a view with no parent, ends the climb with null. Example:
        // a web view inside a frame layout inside a c returns that c after two steps.
        View view = webView instanceof View ? (View) webView : null;
        while (view != null) {
            if (view instanceof c) {
                return (c) view;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return null;
    }

    // The device and app attributes, codes 0 to 37 (CodeNames.deviceInfoNames).

    public String getAttribute(int code) {
        // Values are strings: booleans and numbers go through String.valueOf, and most missing
        // sources give "" or "{}". Code 5 has no case and, like any code above 37, falls to
        // default and answers "".
        switch (code) {
            case 0: // version
                return UZCoreUtil.getUzVersion();
            case 1: // systemType
                return "android";
            case 2: // systemVersion
                return Build.VERSION.RELEASE;
            case 3: // deviceId
                return DeviceIdUtils.getDeviceId(context());
            case 4: // deviceModel
                return Build.MODEL;
            case 6: // connectionType
                return OperatorInfo.getInstance().getNetworkType();
            case 7: { // wgtParam
                com.uzmap.pkg.uzcore.a page = page();
                QueryParams params = page != null ? page.u() : null;
                String text = params != null ? params.toString() : null;
                // Both wgtParam and pageParam fall back to "{}", an empty JSON object, when the
                // page or its params are missing. appParam below falls back to "" instead.
                return text != null ? text : "{}";
            }
            case 8: { // pageParam
                com.uzmap.pkg.uzcore.a page = page();
                QueryParams params = page != null ? page.f() : null;
                String text = params != null ? params.toString() : null;
                return text != null ? text : "{}";
            }
            case 9: { // appParam
                Activity activity = activity();
                // appParam is read from the launch intent of the activity. With no activity the
                // intent passed is null, and a null result becomes "".
                String params = UrlHelper.extractAppParams(activity != null ? activity.getIntent() : null);
                return params != null ? params : "";
            }
            case 10: { // wgtRootDir
                UZWidgetInfo info = widgetInfo();
                return info != null ? info.widgetPath : "";
            }
            case 11: { // winName
                c window = window();
                // Without an enclosing window, the web view's own name is used.
                return window != null ? window.getName() : webView.getName();
            }
            case 12: { // frameName
                c window = window();
                String name = webView.getName();
                // frameName is "" when the calling page is its window's main page
                // (window.getPage() == webView), so only pages inside frames report a name. A null
                // name also gives "".
                return window != null && window.getPage() == webView ? "" : name != null ? name : "";
            }
            case 13: { // winWidth
                c window = window();
                // The window size is converted from pixels with pxToDp. With no window, the
                // conversion of 0 is reported.
                return String.valueOf(AppEnvironment.pxToDp(window != null ? window.getWidth() : 0));
            }
            case 14: { // winHeight
                c window = window();
                return String.valueOf(AppEnvironment.pxToDp(window != null ? window.getHeight() : 0));
            }
            case 15: { // frameWidth
                com.uzmap.pkg.uzcore.a page = page();
                // Unlike winWidth, this value is not passed through pxToDp. It is 0 when the web
                // view is not of type a.
                return String.valueOf(page != null ? page.m() : 0);
            }
            case 16: { // frameHeight
                com.uzmap.pkg.uzcore.a page = page();
                return String.valueOf(page != null ? page.D() : 0);
            }
            case 17: { // appId
                AppSettings settings = settings();
                // A missing settings object and a null field both give "".
                return settings != null && settings.id != null ? settings.id : "";
            }
            case 18: { // appName
                AppSettings settings = settings();
                return settings != null && settings.name != null ? settings.name : "";
            }
            case 19: // wgtLoaderDir
                return PathManager.getInstance().getWgtDir();
            case 20: // appVersion
                return AppEnvironment.getInstance().getVersionName();
            case 21: // screenWidth
                return String.valueOf(AppEnvironment.pxToDp(AppEnvironment.getInstance().screenWidth));
            case 22: // screenHeight
                return String.valueOf(AppEnvironment.pxToDp(AppEnvironment.getInstance().screenHeight));
            case 23: // fsDir
                return PathManager.getInstance().getDocumentRoot();
            case 24: // cacheDir
                return PathManager.getInstance().getExternalCacheDir();
            case 25: { // operator
                String operator = OperatorInfo.getOperatorName();
                return operator != null ? operator : "";
            }
            case 26: // deviceToken: this runtime registers no push service
                return "";
            case 27: // fingerprint
                return WebViewHelper.getFingerprint();
            case 28: { // statusBarAppearance
                Activity activity = activity();
                // true only when an activity is found and StatusBarUtils reports it translucent;
                // otherwise "false".
                return String.valueOf(activity != null && StatusBarUtils.isTranslucent(activity));
            }
            case 29: { // debug
                UZWidgetInfo info = widgetInfo();
                return String.valueOf(info != null && info.debug);
            }
            case 30: // boxDir
                return PathManager.getInstance().getBoxDir();
            case 31: { // channel
                String channel = FeatureFlags.getChannel();
                return channel != null ? channel : "";
            }
            case 32: // jailbreak
                return String.valueOf(DeviceInfo.isRooted());
            case 33: // uiMode
                return uiMode();
            case 34: // safeArea
                return WindowInsetsHelper.getWindowInsets(activity()).toString();
            case 35: // isRecoveryMode
                return "false";
            case 36: // platform
                return "app";
            case 37: // language
                return UiStrings.getLanguage();
            default:
                return "";
        }
    }

    /**
     * TV mode takes precedence over screen size. Otherwise, the large and xlarge size classes
     * (SCREENLAYOUT_SIZE_LARGE is 3, XLARGE is 4) answer "pad", and undefined, small or normal
     * ones answer "phone". Example: a normal-size handset masks to 2, which is below 3, so it
     * answers "phone".
     */
    private String uiMode() {
        Configuration config = context().getResources().getConfiguration();
        if ((config.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
            return "tv";
        }
        int size = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    /** The attribute of that name. */
    public String callAttribute(String name) {
        // Linear scan over codes 0 to 37, comparing each CodeNames name with the given name; the
        // first equal one wins. A null or unknown name matches nothing and gives "". Each code in
        // that range needs a name from getDeviceInfoName, because equals is called on it.
        for (int code = 0; code <= 37; code++) {
            if (CodeNames.getDeviceInfoName(code).equals(name)) {
                return getAttribute(code);
            }
        }
        return "";
    }

    // The action codes (CodeNames.actionNames).

    public ModuleResult invokeMethod(int code, String para) {
        // para is the call's JSON argument text; each case wraps it in a fresh argument object of
        // its own kind. A null return means the call gets no synchronous answer, and a
        // ModuleResult is that answer.
        switch (code) {
            // Each action code gets its case here, calling its handler.
            // Windows (AppCore's window stack).
            case 7: // openWin
                return openWin(new UZModuleContext(para, webView));
            case 11: // setWinAttr
                return setWinAttr(new MenuEntry(para, webView));
            case 12: // closeWin
                // The page of the privacy dialog closes it: the user accepted the agreement.
                if (PrivacyDialog.holds(window())) {
                    PrivacyDialog.dismissCurrent();
                    return new ModuleResult(true);
                }
                // Calls from the navigation api arrive wrapped as {name, arg}; navigationArgs
                // unwraps them, and plain calls pass through unchanged.
                return closeWin(new UZModuleContext(navigationArgs(para), webView));
            case 5: { // closeWidget: the app closes (from the privacy dialog: the user refused)
                AppCore core = core();
                if (core != null) {
                    core.exit();
                }
                return null;
            }
            case 13: // closeToWin
                return closeToWin(new UZModuleContext(para, webView));
            case 126: // openToWin
                return openToWin(new UZModuleContext(navigationArgs(para), webView));
            case 110: // windows
                // windowNodes lists the windows bottom to top, so the first array entry the page
                // sees is the oldest window.
                return new ModuleResult(WindowNode.toJsonArray(windowNodes()));
            case 75: // historyBack
            case 76: // historyForward
                // Both codes share one handler; the boolean picks the direction: 75 goes back, 76
                // goes forward.
                return history(new UZModuleContext(para, webView), code == 75);
            case 99: { // rebootApp
                AppCore core = core();
                if (core != null) {
                    core.restart(null);
                }
                return null;
            }
            // Frames and frame groups of the calling page's window (c, WindowFrames).
            case 15: // openFrame
            case 16: // setFrameAttr
            case 17: // bringFrameToFront
            case 18: // sendFrameToBack
            case 19: // closeFrame
                // The five frame codes share frame(), which switches on the code again; MenuEntry
                // parses the frame options.
                return frame(code, new MenuEntry(para, webView));
            case 111: { // frames
                c window = window();
                // frames lists the child nodes of the caller's enclosing window, or an empty array
                // when there is none.
                return new ModuleResult(WindowNode.toJsonArray(window != null
                        ? window.getChildNodes() : new ArrayList<WindowNode>()));
            }
            case 98: { // setFrameClient
                c window = window();
                if (window != null) {
                    // setFrameClient is ignored when there is no enclosing window; otherwise the
                    // context goes to that window's frames.
                    window.getFrames().setClient(new UZModuleContext(para, webView));
                }
                return null;
            }
            case 82: // pageDown
            case 83: // pageUp
                // The boolean is true for pageUp (83) and false for pageDown (82).
                return pageMove(new UZModuleContext(para, webView), code == 83);
            case 85: // pageScrollBy
            case 86: // pageScrollTo
                // The boolean is true for pageScrollBy (85) and false for pageScrollTo (86).
                return pageScroll(new UZModuleContext(para, webView), code == 85);
            case 21: // openFrameGroup
            case 22: // setFrameGroupAttr
            case 23: // setFrameGroupIndex
            case 24: // closeFrameGroup
                // The four frame group codes share frameGroup(), with options parsed by
                // PageConfig.
                return frameGroup(code, new PageConfig(para, webView));
            // Pull to refresh of the calling page.
            case 25: // setRefreshHeaderInfo
            case 97: // setCustomRefreshHeaderInfo
                // page() is called again for the call itself, but it only casts the same web view,
                // so the null check still holds. Code 97 passes true as the second argument, and
                // code 25 passes false.
                if (page() != null) {
                    page().a(new RefreshArgs(para, webView), code == 97);
                }
                return null;
            case 26: // refreshHeaderLoadDone
                if (page() != null) {
                    page().i();
                }
                return null;
            case 29: // refreshHeaderLoading
                if (page() != null) {
                    page().c();
                }
                return null;
            // Events.
            case 27: // addEventListener
                if (page() != null) {
                    page().b(new TouchEvent(para, webView));
                }
                return null;
            case 28: // removeEventListener
                if (page() != null) {
                    page().a(new TouchEvent(para, webView));
                }
                return null;
            case 77: { // sendEvent
                AppCore core = core();
                if (core != null) {
                    // The event is handed to the core's whole window collection, not only to the
                    // calling page.
                    core.getWindows().dispatchEvent(new TouchEvent(para, webView));
                }
                return null;
            }
            case 14: // execScript
                return execScript(new MenuConfig(para, webView));
            // Tab layout and navigation bar of a window (menu/TabLayout).
            case 112: // openTabLayout
                // openTabLayout always unwraps its arguments, so direct calls and navigation api
                // calls both work.
                return openTabLayout(new TabItemArgs(navigationArgs(para), webView));
            case 113: // setTabLayoutAttr
            case 114: // setTabBarAttr
            case 115: // setTabBarItemAttr
            case 116: // setMenuItems
            case 117: // setNavBarAttr
            case 125: // getNavBarAttr
                // Of these codes, only setTabBarAttr (114) unwraps navigation arguments first; the
                // others parse para as it is.
                return tabLayout(code, new TabItemArgs(code == 114 ? navigationArgs(para) : para, webView));
            // Dialogs and prompts (module3/UiActions).
            case 31: // alert
                return UiActions.dialog(webView, para, DialogContext.MODE_ALERT);
            case 32: // confirm
                return UiActions.dialog(webView, para, DialogContext.MODE_CONFIRM);
            case 33: // prompt
                return UiActions.dialog(webView, para, DialogContext.MODE_PROMPT);
            case 34: // showProgress
                return UiActions.showProgress(activity(), webView, para);
            case 35: // hideProgress
                return UiActions.hideProgress(activity());
            case 62: // openPicker
                return UiActions.openPicker(activity(), webView, para);
            case 65: { // actionSheet
                UZModuleContext call = new UZModuleContext(para, webView);
                // One call context supplies both the parsed sheet and the colors read from its
                // style object.
                return UiActions.actionSheet(activity(), call, ActionSheetParser.parseSheet(call),
                        ActionSheetParser.parseColors(call.optJSONContext("style")));
            }
            case 67: // toast
                // toast gets the web view twice: once as a View, which is null when the web view
                // is not one, and once as the web view.
                return UiActions.toast(activity(), webView instanceof View ? (View) webView : null, webView, para);
            case 68: // showFloatBox
                return UiActions.showFloatBox(activity(), webView, para);
            case 69: // notification
                return UiActions.notification(activity(), webView, para);
            case 70: // cancelNotification
                return UiActions.cancelNotification(activity(), webView, para);
            // Storage, system and device (module3/SystemActions).
            case 30: // log
                return SystemActions.log(new UZModuleContext(para, webView));
            case 139: // writeLog
                return SystemActions.writeLog(new UZModuleContext(para, webView));
            case 36: // setPrefs
                return SystemActions.setPrefs(context(), new UZModuleContext(para, webView));
            case 37: // getPrefs
                return SystemActions.getPrefs(context(), new UZModuleContext(para, webView));
            case 38: // removePrefs
                return SystemActions.removePrefs(context(), new UZModuleContext(para, webView));
            case 39: // loadSecureValue
                return SystemActions.loadSecureValue(new UZModuleContext(para, webView));
            case 108: // setGlobalData
                return SystemActions.setGlobalData(new UZModuleContext(para, webView));
            case 109: // getGlobalData
                return SystemActions.getGlobalData(new UZModuleContext(para, webView));
            case 66: { // clearCache
                UZWidgetInfo info = widgetInfo();
                // Cache actions are scoped by the widget id; without widget info, the id passed is
                // null.
                return SystemActions.clearCache(new UZModuleContext(para, webView), info != null ? info.id : null);
            }
            case 90: { // getCacheSize
                UZWidgetInfo info = widgetInfo();
                return SystemActions.getCacheSize(new UZModuleContext(para, webView), info != null ? info.id : null);
            }
            case 91: // getFreeDiskSpace
                return SystemActions.getFreeDiskSpace(new UZModuleContext(para, webView));
            case 101: // getTotalSpace
                return SystemActions.getTotalSpace(new UZModuleContext(para, webView));
            case 87: // saveMediaToAlbum
                return SystemActions.saveMediaToAlbum(new UZModuleContext(para, webView));
            case 127: // setCookie
                return SystemActions.setCookie(new UZModuleContext(para, webView));
            case 145: // clearCookie
                return SystemActions.clearCookie(new UZModuleContext(para, webView));
            case 43: // call
                return SystemActions.call(activity(), new UZModuleContext(para, webView));
            case 44: // sms
                return SystemActions.sms(activity(), new UZModuleContext(para, webView));
            case 45: // mail
                return SystemActions.mail(activity(), new UZModuleContext(para, webView));
            case 59: // openContacts
                return SystemActions.openContacts(activity(), new UZModuleContext(para, webView));
            case 93: // unInstallApp
                return SystemActions.uninstallApp(activity(), new UZModuleContext(para, webView));
            case 3: // openApp
                return SystemActions.openApp(activity(), new UZModuleContext(para, webView));
            case 2: // installApp
                return SystemActions.installApp(activity(), new UZModuleContext(para, webView));
            case 57: // setStatusBarStyle
                return SystemActions.setStatusBarStyle(activity(), new UZModuleContext(para, webView));
            case 58: // setFullScreen
                return SystemActions.setFullScreen(activity(), new UZModuleContext(para, webView));
            case 74: // setKeepScreenOn
                return SystemActions.setKeepScreenOn(activity(), new UZModuleContext(para, webView));
            case 88: // setScreenSecure
                return SystemActions.setScreenSecure(activity(), new UZModuleContext(para, webView));
            case 121: // screenCapture
                return SystemActions.screenCapture(activity(), page(), new UZModuleContext(para, webView));
            case 55: // startSensor
                // startSensor takes the raw para and the web view instead of a prepared context.
                return SystemActions.startSensor(para, webView);
            case 56: // stopSensor
                return SystemActions.stopSensor(new UZModuleContext(para, webView));
            case 48: { // startRecord
                UZWidgetInfo info = widgetInfo();
                return SystemActions.startRecord(context(), new UZModuleContext(para, webView), info != null ? info.id : null);
            }
            case 49: // stopRecord
                return SystemActions.stopRecord(new UZModuleContext(para, webView));
            case 105: // hasPermission
                return SystemActions.hasPermission(context(), new UZModuleContext(para, webView));
            case 106: // requestPermission
                return SystemActions.requestPermission(activity(), new UZModuleContext(para, webView));
            case 140: // setIndexSrc
                return SystemActions.setIndexSrc(new UZModuleContext(para, webView));
            case 103: // showLaunchView
                return SystemActions.showLaunchView(activity());
            case 61: // removeLaunchView
                return SystemActions.removeLaunchView(activity());
            case 41: // ajax
                // ajax returns null as soon as the call is handed to NetworkModule.
                network().ajax(new ApiCallContext(para, webView));
                return null;
            case 42: // cancelAjax
            case 64: // cancelDownload
                // The requests with the page's tag answer with error 7 (request canceled).
                HttpClient.instance().cancel(new UZModuleContext(para, webView).optString("tag"));
                return null;
            case 63: // download
                // Unlike ajax, the download's result from network().invoke is handed back as the
                // synchronous answer.
                return network().invoke("downloadFile", new ApiCallContext(para, webView), false);
            case 122: // invokeApi
                // invokeApi hands the call off and answers nothing; invokeApiSync below returns
                // the dispatcher's result directly.
                dispatcher().handle(new ApiCallContext(para, webView));
                return null;
            case 123: // invokeApiSync
                return dispatcher().handleSync(new ApiCallContext(para, webView));
            // WiFi debugging with the IDE: the float box (debug/DebugFloatView).
            case 133: { // startWiFiService
                UZWidgetInfo info = widgetInfo();
                // The float box is fetched for the current activity on each call; the widget id,
                // null without info, goes with the callback.
                DebugFloatView.getInstance(activity()).connectDebug(new JsCallback(para, webView), info != null ? info.id : null);
                return null;
            }
            case 134: // stopWiFiService
                DebugFloatView.getInstance(activity()).disconnect();
                return null;
            case 135: // showWiFiFloatBox
                DebugFloatView.getInstance(activity()).attach();
                return null;
            case 136: // showWiFiInput
                DebugFloatView.getInstance(activity()).showConnectDialog();
                return null;
            default:
                // Any code without a case, including codes that have a name in CodeNames, is
                // reported once and answers null.
                return unhandled(code);
        }
    }

    /** The HTTP calls of this page (ajax, download), made on the first call. */
    private NetworkModule network() {
        // Built on the first ajax or download call and reused for the rest of this engine's life.
        if (network == null) {
            network = new NetworkModule(apiModule);
        }
        return network;
    }

    /** The invokeApi modules of this page, made on the first call. */
    private ModuleDispatcher dispatcher() {
        // Built on the first invokeApi call and shared by the synchronous and asynchronous
        // variants.
        if (dispatcher == null) {
            dispatcher = new ModuleDispatcher(apiModule, null);
        }
        return dispatcher;
    }

    /** The action of that name. */
    public ModuleResult invokeByName(String name, String para) {
        // Scans CodeNames.actionNames by index, using size, valueAt and keyAt, and dispatches the
        // key of the first equal name. An unknown name is reported under code -1.
        for (int i = 0; i < CodeNames.actionNames.size(); i++) {
            if (CodeNames.actionNames.valueAt(i).equals(name)) {
                return invokeMethod(CodeNames.actionNames.keyAt(i), para);
            }
        }
        return unhandled(-1);
    }

    /** A code no handler takes is reported to the page's console once; the call gets no answer. */
    private ModuleResult unhandled(int code) {
        // The report is keyed by the name CodeNames gives the code, including -1 from
        // invokeByName.
        apiModule.reportOnce(CodeNames.getActionName(code), null);
        return null;
    }

    // Native modules.

    /**
     * Runs the method of the native module: the module's public method of that name taking a
     * UZModuleContext. Its ModuleResult is the answer of a synchronous call.
     */
    public Object execPlugin(String name, String method, UZModuleContext moduleContext) {
        // A disabled engine returns before any lookup, so no plugin is created while modules are
        // off.
        if (!moduleEnabled) {
            return null;
        }
        UZModule plugin = getPlugin(name);
        if (plugin == null) {
            // A missing module is reported by its name alone, and a missing method below by
            // name.method, so each kind of absence reports under its own key.
            apiModule.reportOnce(name, null);
            return null;
        }
        try {
            // getMethod finds only public methods, inherited ones included, whose single parameter
            // is exactly UZModuleContext; overloads with other parameters are not matched.
            Method m = plugin.getClass().getMethod(method, UZModuleContext.class);
            // A null context is replaced by one with null arguments bound to this web view, so the
            // method always receives a context. A void method yields null. An exception thrown
            // inside the method arrives wrapped and is logged by the general catch.
            return m.invoke(plugin, moduleContext != null ? moduleContext : new UZModuleContext(null, webView));
        } catch (NoSuchMethodException e) {
            apiModule.reportOnce(name + "." + method, null);
        } catch (Exception e) {
            AppLogger.logError("module " + name + "." + method, e);
        }
        return null;
    }

    /**
     * A cache hit returns the existing instance. Otherwise the class is looked up by name, built
     * through its public constructor taking a UZWebView, given its module name and cached. No
     * class, no such constructor, or a failing constructor gives null and caches nothing, so a
     * later call tries again.
     */
    private UZModule getPlugin(String name) {
        UZModule plugin = plugins.get(name);
        if (plugin != null) {
            return plugin;
        }
        Class<?> cls = com.uzmap.pkg.uzcore.uzmodule.c.b().getModuleClass(name);
        if (cls == null) {
            return null;
        }
        try {
            Constructor<?> ctor = cls.getConstructor(UZWebView.class);
            plugin = (UZModule) ctor.newInstance(webView);
            plugin.setModuleName(name);
            plugins.put(name, plugin);
            return plugin;
        } catch (Exception e) {
            AppLogger.logError("module " + name, e);
            return null;
        }
    }

    /** The script the page requires by path; "error:" and the reason when it cannot be read. */
    public String requireScript(String path) {
        return ScriptProvider.read(webView, path);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // SystemActions gets the result first, then each cached plugin, in no fixed order.
        SystemActions.onActivityResult(context(), requestCode, resultCode, data);
        for (UZModule plugin : plugins.values()) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The page loads another url or goes away: its modules are cleaned. */
    public void clean() {
        // clean leaves the instances cached; only destroy removes them.
        for (UZModule plugin : plugins.values()) {
            plugin.clean();
        }
    }

    /** The page is destroyed: its modules are dropped. */
    public void destroy() {
        for (UZModule plugin : plugins.values()) {
            plugin.destroy();
        }
        // Because the map is cleared after destroy, a later execPlugin call builds a fresh
        // instance.
        plugins.clear();
    }

    private AppCore core() {
        return AppCore.getInstance(context());
    }

    // Windows, frames, frame groups and execScript (FRAMES).

    /**
     * The navigation api (module3/NavigationModule) sends these codes its call as
     * {name, arg: {...}}: the options are those of arg.
     */
    private static String navigationArgs(String para) {
        // Returns the JSON text of arg when para has an "arg" object, else para unchanged; a parse
        // failure also gives para unchanged. The outer callback key is copied into arg only when
        // arg has none of its own, and the outer name is dropped. Example:
        // {"name":"nav","arg":{"url":"a.html","navigateToOpen":true}} becomes
        // {"url":"a.html","navigateToOpen":true,"name":"a.html"}.
        try {
            JSONObject json = new JSONObject(para);
            JSONObject arg = json.optJSONObject("arg");
            if (arg == null) {
                return para;
            }
            if (json.has(UZModuleContext.CALLBACK_KEY) && !arg.has(UZModuleContext.CALLBACK_KEY)) {
                arg.put(UZModuleContext.CALLBACK_KEY, json.get(UZModuleContext.CALLBACK_KEY));
            }
            // navigateTo (a navigator element) opens the page of its url: the url names its window
            if (arg.optBoolean("navigateToOpen") && !arg.has("name") && arg.has("url")) {
                arg.put("name", arg.getString("url"));
            }
            return arg.toString();
        } catch (Exception e) {
            return para;
        }
    }

    /** The open windows, from the bottom of the stack to the top. */
    private List<WindowNode> windowNodes() {
        // Walks down from the top window through getPrevious and inserts each window at index 0,
        // so the list ends bottom first. Example: a stack A, B, C with C on top visits C, B, A and
        // yields [A, B, C].
        List<WindowNode> nodes = new ArrayList<WindowNode>();
        AppCore core = core();
        c window = core != null ? core.getTopWindow() : null;
        while (window != null) {
            nodes.add(0, new WindowNode(window.getName()));
            window = core.getWindows().getPrevious(window);
        }
        return nodes;
    }

    /**
     * Opens the window {name, url, pageParam, progress, reload} on top; a window of that name
     * already open comes back on top, loading the url again when reload is set. false without a
     * name.
     */
    private ModuleResult openWin(UZModuleContext args) {
        // An open window of the same name is reused, not duplicated. The url is resolved through
        // makeRealPath, and a missing url makes a new window load "". previous is read before the
        // new window is added, so it still refers to the window that was on top until now; that is
        // the window slideIn moves aside.
        AppCore core = core();
        String name = args.optString("name", null);
        if (core == null || StringUtils.isEmpty(name)) {
            return new ModuleResult(false);
        }
        String url = args.makeRealPath(args.optString("url", null));
        c window = core.getWindows().getByName(name);
        if (window != null) {
            core.bringWindowToFront(window);
            if (url != null && args.optBoolean("reload", false)) {
                window.load(url);
            }
            return new ModuleResult(true);
        }
        c previous = core.getTopWindow();
        window = new c(activity(), core, name, core.getSettings());
        // When isNull reports pageParam as null, QueryParams is built from null instead of from
        // its text.
        window.setQueryParams(new QueryParams(args.isNull("pageParam") ? null : args.optString("pageParam")));
        core.addWindow(window);
        window.load(url != null ? url : "");
        slideIn(window, previous, args.optJSONObject("animation"));
        JsonContext progress = args.isNull("progress") ? null : args.optJSONContext("progress");
        // The progress options are ignored when the window has no pull view.
        if (progress != null && window.getPullView() != null) {
            window.getPullView().applyPullConfig(AlertSpec.parseSpec(false, progress));
        }
        return new ModuleResult(true);
    }

    /**
     * The new window slides in from the right over the previous one, which moves a little to
     * the left; animation {type: "none"} shows it at once, animation {duration} sets the time.
     */
    private static void slideIn(c window, c previous, JSONObject animation) {
        // Only type "none" skips the animation; any other or missing type slides. The new window
        // moves from one parent width to the right to its place, and the previous one from its
        // place to 0.3 of a parent width to the left. Both use animation.duration when given, else
        // the default PageState's duration. The window's state is reset to that default first.
        if (animation != null && "none".equals(animation.optString("type"))) {
            return;
        }
        PageState state = PageState.createDefault();
        window.setWindowState(state);
        AnimationPair pair = new AnimationPair(
                new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f),
                new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -0.3f,
                        Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f));
        pair.setDuration(animation != null ? animation.optLong("duration", state.duration) : state.duration);
        pair.apply();
        window.startAnimation(pair.inAnimation);
        if (previous != null) {
            previous.startAnimation(pair.outAnimation);
        }
    }

    /** bounces, bgColor and the scroll bars of the calling page's window. */
    private ModuleResult setWinAttr(MenuEntry args) {
        // Answers false when the calling page has no enclosing window or that window has no page.
        // Each attribute is applied only when present, so a call changes just the keys it names.
        c window = window();
        com.uzmap.pkg.uzcore.a windowPage = window != null ? window.getPage() : null;
        if (windowPage == null) {
            return new ModuleResult(false);
        }
        if (!args.isNull("bounces")) {
            window.getPullView().setAutoRefresh(args.bounces);
        }
        if (args.hasBackground()) {
            window.getPullView().setBackground(args.getBackground(settings()));
        }
        if (!args.isNull("vScrollBarEnabled")) {
            windowPage.setVerticalScrollBarEnabled(args.isVScrollBarEnabled(true));
        }
        if (!args.isNull("hScrollBarEnabled")) {
            windowPage.setHorizontalScrollBarEnabled(args.isHScrollBarEnabled(false));
        }
        return new ModuleResult(true);
    }

    /**
     * Closes the window {name}, or the calling page's window without a name. false when no
     * window of that name is open.
     */
    private ModuleResult closeWin(UZModuleContext args) {
        AppCore core = core();
        String name = args.optString("name", null);
        // An empty or missing name targets the caller's own window found by window(); only a named
        // close looks the window up through the core's window list.
        c window = StringUtils.isEmpty(name) ? window() : core != null ? core.getWindows().getByName(name) : null;
        if (window == null) {
            return new ModuleResult(false);
        }
        core.removeWindow(window);
        return new ModuleResult(true);
    }

    /** Closes the windows above the window {name}; false when it is not open. */
    private ModuleResult closeToWin(UZModuleContext args) {
        AppCore core = core();
        // Removes the top window repeatedly until the target is on top or nothing is left; the
        // target itself stays open. Example: a stack A, B, C, D with name B closes D, then C.
        c target = core != null ? core.getWindows().getByName(args.optString("name", null)) : null;
        if (target == null) {
            return new ModuleResult(false);
        }
        c top = core.getTopWindow();
        while (top != null && top != target) {
            core.removeWindow(top);
            top = core.getTopWindow();
        }
        return new ModuleResult(true);
    }

    /**
     * The window {name} becomes the top one with the url: the windows above it are closed; when
     * it is not open it is opened.
     */
    private ModuleResult openToWin(UZModuleContext args) {
        // When the target is open, closeToWin is reused with the same args, since it reads only
        // name, and then the url, if any, is loaded into the target. When it is absent, openWin
        // handles both the opening and the url.
        AppCore core = core();
        c target = core != null ? core.getWindows().getByName(args.optString("name", null)) : null;
        if (target == null) {
            return openWin(args);
        }
        closeToWin(args);
        String url = args.makeRealPath(args.optString("url", null));
        if (url != null) {
            target.load(url);
        }
        return new ModuleResult(true);
    }

    /** The page of the frame {frameName} of the calling page's window, else the window's page. */
    private com.uzmap.pkg.uzcore.a targetPage(c window, String frameName) {
        // Returns null without a window; callers answer false whenever the resulting page is null,
        // including for an unknown frame name.
        if (window == null) {
            return null;
        }
        if (StringUtils.isEmpty(frameName)) {
            return window.getPage();
        }
        return window.getFrames().findPage(frameName);
    }

    private ModuleResult history(UZModuleContext args, boolean back) {
        com.uzmap.pkg.uzcore.a target = targetPage(window(), args.optString("frameName", null));
        if (target == null) {
            return new ModuleResult(false);
        }
        // The direction is checked first, so a page with no history in that direction answers
        // false without a move.
        if (back ? !target.canGoBack() : !target.canGoForward()) {
            return new ModuleResult(false);
        }
        if (back) {
            target.goBack();
        } else {
            target.goForward();
        }
        return new ModuleResult(true);
    }

    private ModuleResult frame(int code, MenuEntry args) {
        c window = window();
        com.uzmap.pkg.uzcore.a caller = page();
        if (window == null) {
            return null;
        }
        // Only closeFrame falls back to the caller's own name, which lets a frame close itself;
        // the other frame codes need an explicit name.
        if (args.name == null && code == 19) {
            // closeFrame without a name closes the calling frame
            args.name = webView.getName();
        }
        if (args.name == null) {
            return new ModuleResult(false);
        }
        // Every frame code answers null after the call, so success is not reported synchronously.
        // Only a missing window (null) or a missing name (false) answers differently.
        switch (code) {
            case 15:
                window.attachPage(caller, args);
                break;
            case 16:
                window.updatePage(caller, args);
                break;
            case 17:
                window.resetPage(caller, args);
                break;
            case 18:
                window.clearPage(caller, args);
                break;
            default:
                window.detachPage(caller, args);
                break;
        }
        return null;
    }

    private ModuleResult frameGroup(int code, PageConfig args) {
        c window = window();
        // Unlike frame(), a missing window answers false here, and there is no name fallback.
        // closeFrameGroup (24) reaches detachPage through the default branch.
        if (window == null || args.name == null) {
            return new ModuleResult(false);
        }
        switch (code) {
            case 21:
                window.attachPage(page(), args);
                break;
            case 22:
                window.updatePage(page(), args);
                break;
            case 23:
                window.resetPage(page(), args);
                break;
            default:
                window.detachPage(page(), args);
                break;
        }
        return null;
    }

    /** Scrolls the calling page by a page, or to its top or bottom; the callback gets {status}. */
    private ModuleResult pageMove(UZModuleContext args, boolean up) {
        com.uzmap.pkg.uzcore.a target = page();
        // moved is false when the web view is not of type a, and the callback is still answered,
        // with status false.
        boolean moved = target != null
                && (up ? target.pageUp(args.optBoolean("top", false)) : target.pageDown(args.optBoolean("bottom", false)));
        JSONObject ret = new JSONObject();
        try {
            // The key is a non-null literal, so put has nothing to reject here.
            ret.put("status", moved);
        } catch (Exception e) {
        }
        args.success(ret, true);
        return null;
    }

    /** Scrolls the calling page by {x, y} or to {x, y}, in dp. */
    private ModuleResult pageScroll(UZModuleContext args, boolean by) {
        com.uzmap.pkg.uzcore.a target = page();
        if (target == null) {
            return new ModuleResult(false);
        }
        // x and y arrive in dp and are converted to pixels before the call; missing values count
        // as 0.
        int x = AppEnvironment.dpToPx(args.optInt("x", 0));
        int y = AppEnvironment.dpToPx(args.optInt("y", 0));
        // pageScrollBy (by true) calls b and pageScrollTo calls a, each with the pixel values; the
        // boolean the call returns becomes the answer.
        return new ModuleResult(by ? target.b(x, y) : target.a(x, y));
    }

    /**
     * Opens the window as openWin does, with its navigation bar and tab bar.
     */
    private ModuleResult openTabLayout(TabItemArgs args) {
        // openWin runs first, then the window is looked up by name again. This finds a freshly
        // opened window and an already open one alike, and the toolbar config is applied either
        // way. openWin's own result is returned unchanged; when the lookup finds nothing, no
        // toolbar is set.
        ModuleResult opened = openWin(args);
        AppCore core = core();
        c window = core != null ? core.getWindows().getByName(args.optString("name", null)) : null;
        if (window == null) {
            return opened;
        }
        window.setToolbarConfig(args);
        return opened;
    }

    /**
     * The bars of the calling page's tab layout window; false when its window has none.
     */
    private ModuleResult tabLayout(int code, TabItemArgs args) {
        c window = window();
        // Only a window whose top view is a TabLayout qualifies; a call from any other page
        // answers false.
        SlotView top = window != null ? window.getTopView() : null;
        if (!(top instanceof TabLayout)) {
            return new ModuleResult(false);
        }
        TabLayout layout = (TabLayout) top;
        switch (code) {
            case 113:
                layout.applyJson(args);
                break;
            case 114:
                // The tab bar and navigation bar are optional parts of a layout, and codes that
                // touch a missing part answer false.
                if (layout.getTabBar() == null) {
                    return new ModuleResult(false);
                }
                layout.getTabBar().applyJson(args);
                break;
            case 115:
                if (layout.getTabBar() == null) {
                    return new ModuleResult(false);
                }
                layout.getTabBar().applyItemJson(args);
                break;
            case 116:
            case 117:
                if (layout.getNavigationBar() == null) {
                    return new ModuleResult(false);
                }
                // setMenuItems gives the buttons on the right of the bar
                layout.getNavigationBar().applyJson(code == 117 ? args : new JsonObjectWrapper(rightButtons(args)));
                break;
            default:
                // getNavBarAttr (125) is the only code that reaches default; it answers with the
                // layout's attributes instead of true.
                return new ModuleResult(layout.getNavigationBarAttr());
        }
        return new ModuleResult(true);
    }

    /**
     * Wraps the items array of setMenuItems as {rightButtons: items}. If optJSONArray gives null,
     * JSONObject.put stores nothing and the result is {}.
     */
    private static JSONObject rightButtons(TabItemArgs args) {
        JSONObject json = new JSONObject();
        try {
            json.put("rightButtons", args.optJSONArray("items"));
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * Runs the script in the window {name} (the calling page's without one), in its frame
     * {frameName} when given. false when that window or frame is not open.
     */
    private ModuleResult execScript(MenuConfig args) {
        // The window is chosen by name, or the caller's own window without one, and then the frame
        // within it. A missing window, a missing frame or an empty script answers false. Otherwise
        // the script and resultCallback are passed to the target's a method, and true only means
        // the script was handed over.
        AppCore core = core();
        c window = StringUtils.isEmpty(args.name) ? window()
                : core != null ? core.getWindows().getByName(args.name) : null;
        com.uzmap.pkg.uzcore.a target = targetPage(window, args.frameName);
        if (target == null || StringUtils.isEmpty(args.script)) {
            return new ModuleResult(false);
        }
        target.a(args.script, args.resultCallback);
        return new ModuleResult(true);
    }
}
