/*
 * Process-wide singleton that starts the runtime, holds the parsed app configuration and forwards
 * lifecycle events. init attaches the context, stops there in isolated processes, and otherwise
 * sets up logging, features and modules, loads the configuration and notifies the delegates of
 * application creation. startupConfig keeps the first parse, while currentConfig is the active
 * one, which may be a config reloaded from the startup path or an internal widget config. Process
 * info, the event core, the module config and the delegate list are each created lazily on first
 * use and then reused. App-level events go to the event core; application and activity events go
 * to each loaded ApplicationDelegate.
 */
package com.evdavex.stable.web2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.appcontext.UiStrings;
import com.evdavex.stable.identity.AppSettings;
import com.evdavex.stable.config.ConfigListener;
import com.evdavex.stable.config.ConfigLoader;
import com.evdavex.stable.config2.FeatureFlags;
import com.evdavex.stable.features.FeatureLoader;
import com.evdavex.stable.h5.ErrorPageBuilder;
import com.evdavex.stable.images.AppConfig;
import com.evdavex.stable.images.CookieHelper;
import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.log.LoggerFactory;
import com.evdavex.stable.permission.PermissionManager;
import com.evdavex.stable.privacy.PrivacyDialog;
import com.evdavex.stable.prefs.MainThread;
import com.evdavex.stable.prefs.Prefs;
import com.evdavex.stable.security.ConfigStore;
import com.evdavex.stable.subprocess.SubProcessSetup;
import com.evdavex.stable.update2.AppInfoProvider;
import com.evdavex.stable.update2.AppLifecycleManager;
import com.evdavex.stable.update2.CrashReporter;
import com.evdavex.stable.update4.UpdateCheckListener;
import com.evdavex.stable.update4.UpdateStateListener;
import com.evdavex.stable.util.AppLifecycleMonitor;
import com.evdavex.stable.util2.NetworkUtils;
import com.evdavex.stable.webview.PluginEntry;
import com.evdavex.stable.widget.WidgetPackageManager;
import com.uzmap.pkg.openapi.APIEventCenter;
import com.uzmap.pkg.uzcore.UZPlatformBridge;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

import java.util.List;

/**
 * Holds the parsed app configuration and dispatches application and activity
 * lifecycle events to the loaded {@link ApplicationDelegate}s.
 */
public class AppLifecycle {

    /**
     * Set by the first getInstance call and never cleared; the check-then-create in getInstance
     * takes no lock.
     */
    private static AppLifecycle sInstance = null;
    /**
     * Stays true until init reads it, so in isolated processes it keeps that default;
     * ConfigParserThread uses it to pick the error message.
     */
    private static boolean sDebuggable = true;

    private UZPlatformBridge platformBridge;
    private boolean initialized;
    private NetworkUtils.ProcessInfo processConfig;
    private AppLifecycleManager eventDispatcher;
    private Context appContext;
    private List<ApplicationDelegate> appDelegates;
    /**
     * clearCurrentConfig nulls only currentConfig, so values read from startupConfig (autoUpdate,
     * reportEnabled, path) survive it.
     */
    private AppSettings startupConfig, currentConfig;
    private com.uzmap.pkg.uzcore.uzmodule.c moduleConfig;
    private ConfigStore cacheStore;

    private AppLifecycle(Context context) {
        appContext = context;
        AppContext.initialize(context);
    }

    /**
     * Returns the singleton instance, creating it on first call.
     *
     * @param context the context used for first creation
     * @return the singleton instance
     */
    public static AppLifecycle getInstance(Context context) {
        // Only the first caller's context is stored; contexts passed on later calls are ignored,
        // though init replaces appContext.
        if (sInstance == null) {
            sInstance = new AppLifecycle(context);
        }
        return sInstance;
    }

    /**
     * Returns the existing singleton instance without creating it.
     *
     * @return the singleton instance, or null if not yet created
     */
    public static AppLifecycle peekInstance() {
        return sInstance;
    }

    /**
     * Returns the singleton instance, throwing if not initialized.
     *
     * @return the singleton instance
     * @throws IllegalAccessError if not yet created
     */
    public static AppLifecycle requireInstance() {
        if (sInstance == null) {
            // IllegalAccessError is an Error, so a catch of Exception will not intercept it.
            throw new IllegalAccessError("SuperWebview do not initialize.");
        }
        return sInstance;
    }

    /**
     * Returns whether the app environment's version is unknown.
     *
     * @return true if the version is unknown
     */
    public boolean isFeatureEnabled() {
        // PluginCallbacks.isDebug uses the negation of this value.
        return AppEnvironment.getInstance().isVersionUnknown();
    }

    /**
     * Get the first parsed app configuration.
     *
     * @return the startup config, or null if not loaded
     */
    public AppSettings getStartupConfig() {
        return startupConfig;
    }

    /**
     * Get the currently active config.
     *
     * @return the current config
     */
    public AppSettings getCurrentConfig() {
        return currentConfig;
    }

    /**
     * Get the stored context.
     *
     * @return the context
     */
    public Context getAppContext() {
        return appContext;
    }

    /**
     * Get the platform app identifier.
     *
     * @return the platform app ID, or "unknown"
     */
    public final String getPlatformId() {
        // Returns "unknown" before initModules has created the bridge, in non-main processes,
        // which never create it, and after destroy.
        return platformBridge == null ? "unknown" : platformBridge.c();
    }

    /**
     * Get the platform name.
     *
     * @return the platform name, or "unknown"
     */
    public final String getPlatformName() {
        return platformBridge == null ? "unknown" : platformBridge.d();
    }

    public final com.uzmap.pkg.uzcore.uzmodule.c getModuleConfig() {
        // loadConfig also fills this field, so after init this usually returns at once.
        if (null == moduleConfig) {
            ensureModuleConfig();
        }
        return moduleConfig;
    }

    public final ConfigStore getCacheStore() {
        // In native SDK mode the store is looked up by currentConfig.path on every call and not
        // cached, so currentConfig must already be set.
        if (FeatureFlags.isNativeSdk()) {
            return ConfigStore.get(currentConfig.path);
        }
        if (cacheStore == null) {
            ensureCacheStore();
        }
        return cacheStore;
    }

    /**
     * Initializes core modules, loads the configuration and dispatches
     * application creation to the delegates. Runs only once.
     *
     * @param context the application context
     */
    public final void init(Context context) {
        // The flag is set before any work, so a second call returns at once even if the first one
        // threw partway through.
        if (initialized) return;
        initialized = true;

        appContext = context;
        AppContext.getInstance().attachContext(context);
        // Isolated processes stop here and skip logging, modules, config and delegate dispatch.
        if (getProcessConfig().isIsolated()) {
            return;
        }

        LoggerFactory.init(context);
        FeatureLoader.load();
        // Read only after the isolated-process check, so isolated processes keep the default true.
        sDebuggable = com.uzmap.pkg.uzcore.external.a.d(context);
        initModules();
        // loadConfig returns an error-page settings object when the manifest is missing, and init
        // still runs on that object.
        loadConfig().init(context);
        // Uses currentConfig for AppInfo, which stays null on a first run with no manifest, so
        // delegates then receive null info.
        dispatchApplicationCreate(appContext);
    }

    public final void onForeground() {
        // getEventCore creates the manager on first call, so this may instantiate it; onForeground
        // is forwarded to the core's onAppPause.
        if (getEventCore() != null) {
            getEventCore().onAppPause();
        }
    }

    public final void onBackground() {
        if (getEventCore() != null) {
            // onBackground is forwarded to the core's onAppResume.
            getEventCore().onAppResume();
        }
    }

    public final void onTrimMemory() {
        if (getEventCore() != null) {
            // onTrimMemory only asks the core to report startup if it is ready.
            getEventCore().reportStartupIfReady();
        }
    }

    /**
     * Releases the platform bridge and notifies the event core.
     */
    public final void destroy() {
        // Nulling the bridge makes getPlatformId and getPlatformName return "unknown" again and
        // turns the bridge listener methods into no-ops.
        if (platformBridge != null) {
            platformBridge.a();
            platformBridge = null;
        }
        if (getEventCore() != null) {
            getEventCore().onAppFinish();
        }
        // These two steps run whether or not a bridge or event core existed.
        MainThread.reset();
        CookieHelper.getInstance().stopSync();
    }

    /**
     * Add an update state listener.
     *
     * @param listener the listener to add
     */
    public void addEventListener(UpdateStateListener listener) {
        if (getEventCore() != null) {
            getEventCore().addUpdateListener(listener);
        }
    }

    /**
     * Add an update check listener.
     *
     * @param listener the listener to add
     */
    public void addErrorListener(UpdateCheckListener listener) {
        if (getEventCore() != null) {
            getEventCore().addUpdateEventListener(listener);
        }
    }

    /**
     * Check if launch is allowed.
     *
     * @return true if launch is allowed
     */
    public boolean isLaunchAllowed() {
        // SDK mode always allows launch; otherwise the result comes from the static check on the
        // module class.
        if (SdkChecker.isSdkMode()) {
            return true;
        }
        return com.uzmap.pkg.uzcore.uzmodule.c.a();
    }

    /**
     * Start the startup process if privacy has been accepted.
     */
    public final void startProcess() {
        // If privacy has not been accepted nothing happens and nothing is queued, so the caller
        // must call again after acceptance.
        if (PrivacyDialog.isAccepted() && getEventCore() != null) {
            AppLogger.warn("sw startupProcess.");
            getEventCore().dispatchStartup();
        }
    }

    /**
     * Asynchronously load app configuration on a background thread.
     *
     * @param listener callback invoked with the parsed config on the main thread
     */
    public final void loadConfigAsync(ConfigListener listener) {
        // Fast path: a cached config with a start page is delivered synchronously on the caller's
        // thread, and the listener must be non-null here, while the thread path posts to the main
        // thread and tolerates null.
        if (currentConfig != null && currentConfig.getStartPage() != null) {
            listener.onResult(true, currentConfig, null);
            return;
        }
        // Each call starts a new thread that reruns loadConfig, which rewrites startupConfig and
        // currentConfig.
        new ConfigParserThread(listener).start();
    }

    /**
     * Clear cached configuration so it will be re-read on next load.
     */
    public void clearCurrentConfig() {
        currentConfig = null;
    }

    /**
     * Check whether app startup should be skipped (version unknown, not native SDK).
     *
     * @return true if startup should be skipped
     */
    public boolean shouldSkipStartup() {
        // Native SDK mode never skips; otherwise startup is skipped exactly when the environment
        // version is unknown.
        if (FeatureFlags.isNativeSdk()) {
            return false;
        }
        if (AppEnvironment.getInstance().isVersionUnknown()) {
            return true;
        }
        return false;
    }

    private NetworkUtils.ProcessInfo getProcessConfig() {
        // The assignment inside the ternary caches the result on first use.
        return processConfig == null
                ? processConfig = NetworkUtils.getProcessInfo(appContext)
                : processConfig;
    }

    private AppLifecycleManager getEventCore() {
        // PluginCallbacks is an inner class, so the core reads this singleton's config fields live
        // each time it queries them.
        return eventDispatcher == null
                ? eventDispatcher = AppLifecycleManager.getInstance(appContext, new PluginCallbacks())
                : eventDispatcher;
    }

    private void initModules() {
        CrashReporter.install(appContext, getProcessConfig());
        AppEnvironment.getOrCreate(appContext);
        WidgetPackageManager.init(appContext);
        APIEventCenter.init(appContext);
        PluginEntry.initialize(appContext);
        AppConfig.init(appContext);
        // The two checks are complementary: the main process gets the lifecycle monitor and the
        // platform bridge, and every other process gets SubProcessSetup.
        if (getProcessConfig().isMainProcess()) {
            AppLifecycleMonitor.getInstance().init(appContext);
            platformBridge = UZPlatformBridge.a(appContext);
            platformBridge.b();
        }
        if (!getProcessConfig().isMainProcess()) {
            SubProcessSetup.init(appContext);
        }
    }

    private final void ensureModuleConfig() {
        if (moduleConfig != null) {
            return;
        }
        moduleConfig = CodesHelper.loadModuleJson(appContext);
    }

    private final void ensureCacheStore() {
        if (cacheStore != null) {
            return;
        }
        cacheStore = CodesHelper.loadKeystore(appContext);
    }

    private AppSettings loadConfig() {
        boolean jsonActivity = FeatureFlags.isJsonActivity();
        AppSettings parser = ConfigLoader.load(jsonActivity);

        // A missing manifest returns a data: URL error page without touching startupConfig or
        // currentConfig, so they keep their earlier values, which are null on a first run.
        if (parser == null) {
            return AppSettings.forUrl("data:" + ErrorPageBuilder.wrapInPage(UiStrings.manifestMissingMessage));
        }
        startupConfig = parser;
        // The module config is loaded before either branch, so getModuleConfig and the delegates
        // do not trigger a second load.
        ensureModuleConfig();
        if (FeatureFlags.isNativeSdk()) {
            // Native SDK mode reloads from the startup path; on success the path is copied onto
            // the loaded config for getCacheStore and error messages, and on failure the startup
            // config gets an error start page that names the path and the storage permission
            // state.
            String hub = parser.path;
            AppSettings loaded = ConfigLoader.loadFromPath(hub, false);
            if (loaded != null) {
                loaded.path = hub;
                parser = loaded;
            } else {
                boolean isPermission = PermissionManager.hasStoragePermissions(appContext);
                String content = ErrorPageBuilder.buildMissingProjectPage(hub, true, isPermission);
                parser.setStartPage("data:" + content);
            }
            currentConfig = parser;
            return parser;
        }
        // With a widget package installed, the internal config replaces the startup one but
        // inherits its path and jsonActivity; if no internal config exists, the startup config
        // stays current.
        if (parser != null && WidgetPackageManager.isInstalled()) {
            String hub = parser.path;
            AppSettings internal = ConfigLoader.loadInternal(jsonActivity);
            if (internal != null) {
                // The flag is written to both objects, so startupConfig carries it too.
                parser.jsonActivity = jsonActivity;
                internal.jsonActivity = jsonActivity;
                internal.path = hub;
                parser = internal;
            }
        }
        // Here currentConfig may be the very same object as startupConfig.
        currentConfig = parser;
        return parser;
    }

    private final void dispatchAttachBaseContext(Context base) {
        ensureDelegates();
        // Unlike application create, attachBaseContext reaches every delegate regardless of
        // process.
        for (ApplicationDelegate app : appDelegates) {
            app.attachBaseContext(base);
        }
    }

    public final void dispatchApplicationCreate(Context context) {
        ensureDelegates();
        AppInfo info = currentConfig != null ? currentConfig.getAppInfo() : null;
        for (ApplicationDelegate app : appDelegates) {
            // In secondary processes only delegates reporting supportMulti receive the create
            // callback.
            if (getProcessConfig().isMainProcess() || app.supportMulti()) {
                app.onApplicationCreate(context, info);
            }
        }
    }

    private void ensureDelegates() {
        if (appDelegates == null) {
            // The list comes from the module config once and is reused; calling this also loads
            // the module config if needed.
            appDelegates = getModuleConfig().c();
        }
    }

    public final void addBridgeListener(NetworkEventListener ext) {
        if (platformBridge == null) {
            return;
        }
        platformBridge.a(ext);
    }

    public final void removeBridgeListener(NetworkEventListener ext) {
        if (platformBridge == null) {
            return;
        }
        platformBridge.b(ext);
    }

    public final void attachBaseContext(Context context) {
        // Isolated processes skip delegate dispatch here as they do in init.
        if (getProcessConfig().isIsolated()) {
            return;
        }
        dispatchAttachBaseContext(context);
    }

    public final void onActivityCreate(Activity activity) {
        ensureDelegates();
        AppInfo info = currentConfig != null ? currentConfig.getAppInfo() : null;
        for (ApplicationDelegate app : appDelegates) {
            app.onActivityCreate(activity, info);
        }
    }

    public final void onActivityPause(Activity activity) {
        ensureDelegates();
        AppInfo info = currentConfig != null ? currentConfig.getAppInfo() : null;
        for (ApplicationDelegate app : appDelegates) {
            // Each delegate receives both overloads, the one-argument form first; the same order
            // holds for resume and finish.
            app.onActivityPause(activity);
            app.onActivityPause(activity, info);
        }
    }

    public final void onActivityResume(Activity activity) {
        ensureDelegates();
        AppInfo info = currentConfig != null ? currentConfig.getAppInfo() : null;
        for (ApplicationDelegate app : appDelegates) {
            app.onActivityResume(activity);
            app.onActivityResume(activity, info);
        }
    }

    public final void onActivityFinish(Activity activity) {
        ensureDelegates();
        AppInfo info = currentConfig != null ? currentConfig.getAppInfo() : null;
        for (ApplicationDelegate app : appDelegates) {
            app.onActivityFinish(activity);
            app.onActivityFinish(activity, info);
        }
    }

    public final void onConfigurationChanged(Configuration cfg) {
        ensureDelegates();
        for (ApplicationDelegate app : appDelegates) {
            app.onConfigurationChanged(cfg);
        }
    }

    /**
     * A no-op until the main process has created the bridge and after destroy.
     */
    public final void setBridgeEnabled(boolean value) {
        if (platformBridge == null) {
            return;
        }
        platformBridge.a(value);
    }

    /**
     * Same as addBridgeListener.
     */
    public final void registerListener(NetworkEventListener ext) {
        addBridgeListener(ext);
    }

    /**
     * Supplies app identity and settings to the event core; its values come from FeatureFlags, the
     * stored publish host and startupConfig.
     */
    private class PluginCallbacks extends AppInfoProvider {

        private String getCachedAppId() {
            return Prefs.getInstance().getPublishHost();
        }

        @Override
        public boolean isDebug() {
            // Debug means launch is allowed and the environment version is known.
            return isLaunchAllowed() && !isFeatureEnabled();
        }

        @Override
        public String getAppId() {
            return FeatureFlags.getAppId();
        }

        @Override
        public boolean isAutoUpdate() {
            // Defaults to true before any config is parsed; reportEnabled below defaults to false.
            return startupConfig != null ? startupConfig.autoUpdate : true;
        }

        @Override
        public String getChannel() {
            return FeatureFlags.getChannel();
        }

        @Override
        public String getAppKey() {
            return FeatureFlags.getAppKey();
        }

        @Override
        public String getBaseUrl() {
            // A stored publish host, when present, overrides both the base URL and the host.
            String cached = getCachedAppId();
            return cached == null ? FeatureFlags.getBaseUrl() : cached;
        }

        @Override
        public String getServerMode() {
            return FeatureFlags.getServerMode();
        }

        @Override
        public String getHost() {
            String cached = getCachedAppId();
            return cached == null ? FeatureFlags.getHost() : cached;
        }

        @Override
        public boolean isNativeSdk() {
            return FeatureFlags.isNativeSdk();
        }

        @Override
        public boolean isReportEnabled() {
            return startupConfig != null ? startupConfig.reportEnabled : false;
        }
    }

    private class ConfigParserThread extends Thread {

        final ConfigListener listener;

        public ConfigParserThread(ConfigListener listener) {
            // The named thread makes this worker identifiable in thread dumps.
            super("Evdavex-doConfigParser");
            this.listener = listener;
        }

        private void parseConfig() {
            AppSettings config = loadConfig();
            String errorMessage = null;
            boolean success = false;

            // A native SDK project that failed to load still succeeds here, because loadConfig
            // gave it an error-page start page.
            if (config != null && config.getStartPage() != null) {
                success = true;
            } else {
                // Error precedence: the native SDK path message first, then the signature message
                // when not debuggable, else the missing-manifest message.
                if (startupConfig != null && FeatureFlags.isNativeSdk()) {
                    errorMessage = UiStrings.debugPathMessage(startupConfig.path);
                } else if (!sDebuggable) {
                    errorMessage = UiStrings.signatureTamperedMessage;
                } else {
                    errorMessage = UiStrings.manifestMissingMessage;
                }
                config = null;
            }

            // With a null listener, the config is still loaded for its effect on the fields, and
            // nothing is posted.
            if (listener != null) {
                final boolean ok = success;
                final AppSettings cfg = config;
                final String err = errorMessage;
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(ok, cfg, err);
                    }
                });
            }
        }

        @Override
        public void run() {
            parseConfig();
        }
    }
}
