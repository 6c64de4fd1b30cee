/*
 * Ties one activity to the runtime: from() keeps one core per activity, start() makes a
 * full-screen FrameLayout the content view and pushes the root window, and later windows are
 * pushed and removed through the ViewStack while topWindow follows the one on top. Key, pause,
 * resume, touch and activity-result calls reach the windows and page modules through this class,
 * and sendEvent passes events to every window. restart clears the windows and calls start again on
 * the main thread, while destroy drops the idle timer and the network listener, detaches from
 * APIEventCenter and forgets the core.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evdavex.stable.animation2.DialogHelper;
import com.evdavex.stable.config.ConfigListener;
import com.evdavex.stable.config.ConfigLoader;
import com.evdavex.stable.debug.DebugClient;
import com.evdavex.stable.debug.DebugFloatView;
import com.evdavex.stable.debug.JsErrorDialog;
import com.evdavex.stable.h5.ConsoleErrorInfo;
import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.menu.FloatingButton;
import com.evdavex.stable.module.ApiModule;
import com.evdavex.stable.prefs.MainThread;
import com.evdavex.stable.identity.AppSettings;
import com.evdavex.stable.util.ActivityUtils;
import com.evdavex.stable.web2.AppLifecycle;
import com.evdavex.stable.page.TouchEvent;
import com.evdavex.stable.web2.NetworkEventListener;
import com.evdavex.stable.web2.ViewStack;
import com.uzmap.pkg.openapi.APIEventCenter;
import com.uzmap.pkg.openapi.FileSystem;
import com.uzmap.pkg.uzcore.event.ModuleEvent;
import com.uzmap.pkg.uzcore.uzmodule.ActivityResult;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import org.json.JSONObject;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app core of one activity: it opens the root window with the app's start page, keeps the
 * window stack, routes keys, activity results and commands to the windows' pages.
 */
public class AppCore {

    /**
     * Static synchronized from() and the block in destroy() both lock on AppCore.class, so this
     * map is read and written under one lock.
     */
    private static final Map<Activity, AppCore> cores = new WeakHashMap<Activity, AppCore>();

    private final Activity activity;
    private final FrameLayout rootLayout;
    /**
     * Last pushed is on top; removeWindow asks it for the window below the one being removed.
     */
    private final ViewStack windows = new ViewStack();
    /**
     * Weak keys per page; bindModule with null removes a page's entry, and sendCommand and
     * unclaimed activity results read it.
     */
    private final Map<UZWebView, ApiModule> pageModules = new WeakHashMap<UZWebView, ApiModule>();
    /**
     * A Hashtable, so puts and removes are synchronized; each request code maps to one callback,
     * removed when its result arrives.
     */
    private final Map<Integer, ActivityResult> resultCallbacks = new Hashtable<Integer, ActivityResult>();
    private AppSettings settings;
    private c rootWindow;
    /**
     * Null until a window is added, and again after restart or when the last window below goes;
     * getTopWindow then falls back to rootWindow.
     */
    private c topWindow;
    private boolean idleEnabled;
    /**
     * Milliseconds, passed as is to MainThread.postDelayed.
     */
    private int idleTimeout;
    private NetworkEventListener networkListener;
    private JsErrorDialog errorDialog;
    /**
     * Fires once per posting; onUserInteraction posts it again, so appidle repeats only after new
     * touches.
     */
    private final Runnable idleTask = new Runnable() {
        @Override
        public void run() {
            sendEvent("appidle", null);
        }
    };

    private AppCore(Activity activity) {
        this.activity = activity;
        // Made once per core and reused by every start, so restarts keep the same content view.
        this.rootLayout = new FrameLayout(activity);
    }

    /** The core of the activity, made on first use. */
    public static synchronized AppCore from(Activity activity) {
        // A null activity gives a null core, so getInstance returns null for a context that wraps
        // no activity.
        if (activity == null) {
            return null;
        }
        AppCore core = cores.get(activity);
        if (core == null) {
            core = new AppCore(activity);
            cores.put(activity, core);
        }
        return core;
    }

    /** The core of the activity behind the context; null when it wraps none. */
    public static AppCore getInstance(Context context) {
        return from(ActivityUtils.getActivity(context));
    }

    public Activity getActivity() {
        return activity;
    }

    public AppSettings getSettings() {
        return settings;
    }

    public UZWidgetInfo getWidgetInfo() {
        return settings != null ? settings.getWidgetInfo() : null;
    }

    public ViewStack getWindows() {
        return windows;
    }

    public c getRootWindow() {
        return rootWindow;
    }

    /** The window on top: the last one opened that is still open. */
    public c getTopWindow() {
        // Example: with only the root window and no topWindow set, the root is returned.
        return topWindow != null ? topWindow : rootWindow;
    }

    /**
     * Opens the root window with the config's start page and shows it as the activity's
     * content.
     */
    public void start(AppSettings config) {
        settings = config;
        // attach ignores a core that is already attached, so each restart calling start does not
        // register it twice.
        APIEventCenter.attach(this);
        // On a restart the layout still has its parent after removeAllViews, so setContentView is
        // not called again.
        if (rootLayout.getParent() == null) {
            activity.setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        rootWindow = new c(activity, this, c.ROOT_NAME, config);
        // addWindow sets topWindow, so the root is on top until another window is added.
        addWindow(rootWindow);
        rootWindow.load(config.getStartPage());
    }

    /** Puts a window on top of the stack and the screen. */
    public void addWindow(c window) {
        // addView appends the window last in rootLayout, so it is drawn above the windows added
        // before it.
        windows.push(window);
        rootLayout.addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        topWindow = window;
    }

    /** Puts an open window back on top of the stack and the screen. */
    public void bringWindowToFront(c window) {
        // Removing before pushing moves the window to the top of the stack without listing it
        // twice; bringToFront does the same in the layout's drawing order.
        windows.remove(window);
        windows.push(window);
        window.bringToFront();
        topWindow = window;
    }

    /** Takes a window off the stack and the screen and destroys it. */
    public void removeWindow(c window) {
        // The window below is looked up first, while the window is still in the stack.
        c previous = windows.getPrevious(window);
        windows.remove(window);
        rootLayout.removeView(window);
        window.destroy();
        // Removing a window that is not on top leaves topWindow alone; a null previous makes
        // getTopWindow fall back to the root.
        if (window == topWindow) {
            topWindow = previous;
        }
    }

    /**
     * The back key: the top window's page may take it; else the window goes back in its history
     * or closes; the root window asks before the app exits.
     */
    public boolean onKeyBack(KeyEvent event) {
        c window = getTopWindow();
        if (window == null) {
            return false;
        }
        // Tries in order: handleKeyEvent, then hasHistory with goBack, then removing a window that
        // is not the root, then the exit dialog. The first that applies consumes the key.
        if (window.handleKeyEvent(new ModuleEvent(ModuleEvent.KEY_BACK, KeyEvent.KEYCODE_BACK, event))) {
            return true;
        }
        if (window.hasHistory()) {
            window.goBack();
            return true;
        }
        if (window != rootWindow) {
            removeWindow(window);
            return true;
        }
        // exit runs from the dialog's callback, not here, so the activity stays until the dialog
        // answers.
        DialogHelper.showFinishConfirm(activity, new DialogHelper.ResultCallback() {
            @Override
            public void onResult(int which, String userInput) {
                exit();
            }
        });
        // True even while the dialog shows, so the activity does not handle back itself and
        // finish.
        return true;
    }

    /** Closes the windows and finishes the activity. */
    public void exit() {
        windows.clear();
        rootLayout.removeAllViews();
        activity.finish();
    }

    /** Runs the page at the url from the debugging IDE: the app starts again on it. */
    public void execute(String url) {
        // The url goes to restart unchanged: null reloads the config, an empty string may use the
        // synced pages, anything else becomes the start page.
        restart(url);
    }

    /**
     * Starts the app again from the config's start page; the page url given replaces it when
     * not empty. A reboot (no url) first reads the config again as the start does, so a widget
     * installed since (a patch) starts.
     */
    public void restart(final String url) {
        // Example: restart(null) reloads the config and then calls restart(""); restart("") keeps
        // the settings; restart("main.html") makes it the start page.
        if (url == null) {
            AppLifecycle.requireInstance().clearCurrentConfig();
            AppLifecycle.requireInstance().loadConfigAsync(new ConfigListener() {
                @Override
                public void onResult(boolean ok, AppSettings config, String error) {
                    // A failed load keeps the old settings; "" rather than null is passed on so
                    // the reload does not start again.
                    settings = ok ? config : settings;
                    restart("");
                }
            });
            return;
        }
        // Views are cleared and rebuilt, so the work goes through MainThread.runOnMainThread.
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Settings are read inside run, so a config set by the reload callback is the one
                // used.
                AppSettings config = settings;
                windows.clear();
                rootLayout.removeAllViews();
                rootWindow = null;
                topWindow = null;
                // With no settings the screen stays empty, because the windows were already
                // cleared.
                if (config == null) {
                    return;
                }
                if (url != null && url.length() > 0) {
                    // setStartPage changes the shared settings object, so a later restart("") also
                    // starts on this url unless synced pages are found.
                    config.setStartPage(url);
                } else {
                    // After a sync from the debugging IDE the app starts on the synced pages.
                    AppSettings synced = loadSynced(config);
                    if (synced != null) {
                        config = synced;
                    }
                }
                start(config);
            }
        });
    }

    /**
     * The app as last synced from the debugging IDE: its copy in the app loader folder under the
     * app's id, which the sync marks with startInfo.txt; null when there is none.
     */
    private static AppSettings loadSynced(AppSettings config) {
        String id = config.getWidgetInfo().id;
        // Without an app id there is no folder to look in.
        if (id == null) {
            return null;
        }
        // Example: an app loader path "/x/wgt/" and id "A123" give "/x/wgt/A123/".
        String dir = FileSystem.getApploaderPath() + id + File.separator;
        if (!new File(dir, "startInfo.txt").exists()) {
            return null;
        }
        return ConfigLoader.loadFromPath(dir, false);
    }

    /** True when the app runs a widget synced from the debugging IDE. */
    public boolean shouldSaveStartInfo() {
        UZWidgetInfo info = getWidgetInfo();
        // False when there are no settings or no widget info.
        return info != null && info.debug;
    }

    /** Network state events reach the pages only while a page listens to them. */
    public void setNetworkListening(boolean enable) {
        AppLifecycle lifecycle = AppLifecycle.peekInstance();
        if (lifecycle != null) {
            // The listener is made once, so repeated enable calls register it only once.
            if (enable && networkListener == null) {
                networkListener = new NetworkEventListener() {
                    @Override
                    public void onDownloadComplete(Intent downloadInfo) {
                    }

                    @Override
                    public void onHomeKeyPress(Intent intent) {
                    }

                    @Override
                    public void onNetworkChanged(boolean available, String networkType) {
                        // Example: available and networkType "wifi" give event "online" with extra
                        // {"connectionType":"wifi"}; JSONObject.quote adds the quotes and escapes.
                        sendEvent(available ? "online" : "offline",
                                "{\"connectionType\":" + JSONObject.quote(networkType) + "}");
                    }
                };
                lifecycle.registerListener(networkListener);
            } else if (!enable && networkListener != null) {
                lifecycle.removeBridgeListener(networkListener);
                networkListener = null;
            }
            // Runs on every call, even when the listener did not change; with no lifecycle nothing
            // is changed at all.
            lifecycle.setBridgeEnabled(enable);
        }
    }

    /**
     * Raises the event on the pages of every window; extra is its JSON value or null.
     */
    public void sendEvent(String name, String extra) {
        // Example: "pause" with null extra gives {"name":"pause"}; extra goes in unquoted, so it
        // must already be valid JSON.
        windows.dispatchEvent(new TouchEvent("{\"name\":" + JSONObject.quote(name)
                + (extra != null ? ",\"extra\":" + extra : "") + "}", null));
    }

    /** A page listens to an event the app raises from its intent. */
    public void onEventRegistered(String name) {
        // Only logged; no state is kept for the event.
        AppLogger.logInfo("event registered: " + name);
    }

    /** The appidle event comes after timeout ms without a touch, while a page listens to it. */
    public void setAppIdleTimeout(boolean enable, int timeout) {
        idleEnabled = enable;
        idleTimeout = timeout;
        // Calling onUserInteraction applies the new setting at once: disabling cancels a pending
        // event, and enabling starts the countdown.
        onUserInteraction();
    }

    /** The user touched the app: the idle time starts again. */
    public void onUserInteraction() {
        // Removing before posting keeps at most one idleTask pending. Example: timeout 60000 with
        // touches at 0 s and 30 s gives appidle at 90 s.
        MainThread.removeCallback(idleTask);
        if (idleEnabled) {
            MainThread.postDelayed(idleTask, idleTimeout);
        }
    }

    public void reportConsoleError(ConsoleErrorInfo info) {
        AppLogger.logJsError(info);
        // While the debugging IDE is connected, the page's console output goes to it as logs.
        if (DebugClient.getInstance(activity).isAvailable()) {
            // Both debug views get the same level, source and message.
            DebugFloatView.getInstance(activity).dispatchEvent(info.getLevel(), info.getSourceId(), info.getMessage());
            FloatingButton.getInstance(activity).sendEvent(info.getLevel(), info.getSourceId(), info.getMessage());
        }
        // Called for every message; showJsError itself decides whether anything is shown.
        showJsError(info);
    }

    /**
     * In debug mode a page's script error is shown in the JS error dialog; errors that come while
     * it is open are added to it, and none is shown after the user chose not to see them again.
     */
    private void showJsError(ConsoleErrorInfo info) {
        UZWidgetInfo widget = getWidgetInfo();
        // Shown only for a debug widget, only at Log.ERROR level, and only while JsErrorDialog
        // does not report its errors as hidden.
        if (widget == null || !widget.debug || info.getLevel() != Log.ERROR || JsErrorDialog.isErrorShown()) {
            return;
        }
        // While a dialog is open, later errors go into it instead of opening a second one.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.appendError(info.describe());
            return;
        }
        // A new dialog is made each time, once the previous one is no longer showing.
        errorDialog = new JsErrorDialog(activity);
        errorDialog.showError(activity, info.describe());
        errorDialog.show();
    }

    /**
     * True when the call from the page at url must not run: after the activity finished, no page
     * call runs.
     */
    public boolean isBlocked(String url, String module, String method) {
        return activity.isFinishing();
    }

    /** The page's api module, kept while the page lives. */
    public void bindModule(UZWebView page, ApiModule module) {
        // Binding null removes the entry, so neither sendCommand nor activity results reach the
        // page's old module.
        if (module == null) {
            pageModules.remove(page);
        } else {
            pageModules.put(page, module);
        }
    }

    /** Sends an action code with its JSON arguments as if the page had called it. */
    public String sendCommand(UZWebView page, int code, String para) {
        ApiModule module = pageModules.get(page);
        // A page with no bound module gets null.
        return module != null ? module.G(code, para) : null;
    }

    /** Starts an activity whose result goes to the callback. */
    public void startActivityForResult(ActivityResult callback, Intent intent, int requestCode) {
        // The callback is stored before the activity starts, so it is there when the result comes;
        // reusing a request code replaces the earlier callback.
        resultCallbacks.put(requestCode, callback);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Hands an activity result to its callback, or to the pages' modules. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // remove makes each callback run only once, for the first result with its code.
        ActivityResult callback = resultCallbacks.remove(requestCode);
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Results no callback claimed go to every bound page module.
        for (ApiModule module : pageModules.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onPause() {
        // Only the top window gets pause; every window gets the pause event.
        c window = getTopWindow();
        if (window != null) {
            window.pause();
        }
        sendEvent("pause", null);
    }

    public void onResume() {
        // Only the top window gets onResume; every window gets the resume event.
        c window = getTopWindow();
        if (window != null) {
            window.onResume();
        }
        sendEvent("resume", null);
    }

    /** The activity goes away: windows are destroyed and the core forgotten. */
    public void destroy() {
        // A pending appidle is cancelled so it cannot fire after the core is gone.
        MainThread.removeCallback(idleTask);
        AppLifecycle lifecycle = AppLifecycle.peekInstance();
        // With no lifecycle there is nothing to remove from, but the field is still cleared.
        if (lifecycle != null && networkListener != null) {
            lifecycle.removeBridgeListener(networkListener);
        }
        networkListener = null;
        windows.clear();
        rootLayout.removeAllViews();
        APIEventCenter.detach(this);
        // The same lock as from(), so a lookup cannot run during the removal.
        synchronized (AppCore.class) {
            cores.remove(activity);
        }
    }
}
