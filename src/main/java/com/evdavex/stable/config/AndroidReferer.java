/*
 * Holds the state of one script page: the start script config, the engine that LauncherFactory
 * returns, three listeners, the context and a destroyed flag. start builds a ScriptConfig from a
 * path, through an asynchronous fetch when the path begins with "http", and loadStartJs launches
 * an engine from it. Any engine that is still attached is released first. startJs and engine are
 * set together on launch and cleared together by release and destroy. Scripts sent through
 * evaluateScript run on the engine's runtime when there is one.
 */
package com.evdavex.stable.config;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.event.ConsoleBridge;
import com.evdavex.stable.event.LauncherFactory;
import com.evdavex.stable.event.ScriptConfig;
import com.evdavex.stable.host.ConfigSettings;
import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.engine.EngineClient;
import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.log.PerfTrace;
import com.evdavex.stable.prefs.MainThread;
import com.evdavex.stable.style.StyleManager;
import com.evdavex.stable.web.ScriptLoader;
import com.evdavex.stable.web.UrlFetcher;

public class AndroidReferer {

    private ScriptConfig startJs;
    protected RefererListener engine;
    private ConfigSettings pageListener;
    private ConsoleBridge.LogListener errorListener;
    private EngineClient eventListener;
    private Context context;
    private boolean destroyed;

    public final ConsoleBridge.LogListener getErrorListener() {
        return errorListener;
    }

    public final boolean isDebug() {
        // Follows only the debug flag of the app context, not the engine state.
        return AppContext.isDebug();
    }

    /**
     * The config gets the loader's base URL, the scripts the loader builds and a fixed module URI.
     * For remote paths this runs inside the fetcher's call().
     */
    static final ScriptConfig createStartJs(String path) {
        ScriptLoader loader = new ScriptLoader(path);
        ScriptConfig ret = new ScriptConfig(loader.getBaseUrl());
        ret.addParams(loader.buildScripts());
        ret.addUri(Uri.parse("widget/modules"));
        return ret;
    }


    public void evaluateScript(final String js) {
        if(engine == null){
            // While the start scripts run, before launch returns the engine, a script waits on the
            // runtime's thread (the main thread) until they are done; other times it is dropped.
            if (startJs != null) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (engine != null) {
                            engine.getScriptRuntime().runScript(js);
                        }
                    }
                });
            }
            // With neither an engine nor a start script, the script is dropped silently.
            return;
        }
        engine.getScriptRuntime().runScript(js);
    }

    public View findView(String viewId) {
        // Before launch, engine is null and this throws NullPointerException.
        return engine.findView(viewId);
    }

    public final void setErrorListener(ConsoleBridge.LogListener listener) {
        this.errorListener = listener;
    }

    public final void setPageListener(ConfigSettings listener) {
        pageListener = listener;
    }

    public void setEventListener(EngineClient listener) {
        this.eventListener = listener;
    }

    /**
     * 运行模块程序入口
     * @param script
     */
    private final void loadStartJs(ScriptConfig script) {
        if (script == null) {
            throw new NullPointerException("start js can not be null");
        }

        if (script.isSingleParam()) {
            //提示无文件
            if (errorListener != null) {
                String js = script.getName();
                errorListener.onLog(ConsoleBridge.LogLevel.ERROR, "start js \"" + js + "\" do not found", js, 0, false);
            }
            return;
        }

        // The perf trace is reset before launch and started after it, so it measures only this
        // launch.
        PerfTrace.getCurrent().reset();
        // Only an attached engine is released; an unattached one is simply overwritten.
        if (engine != null && engine.isAttached()) {
            release();
        }

        // startJs is set before launch, so evaluateScript calls made during launch are queued
        // instead of dropped.
        startJs = script;

        LauncherFactory launcher = new LauncherFactory(this);
        engine = launcher.launch(script);
        // The launcher is disposed right after launching, and only the returned engine is kept.
        launcher.disposeLauncher();
        PerfTrace.getCurrent().onStart();
    }

    public AndroidReferer(Context context) {
        this.context = context;
    }

    /**
     * release engine and js resource
     */
    private void release() {
        if (engine != null) {
            //clear resource
            engine.setResult(4,null);
            // release sends 4 and then refreshes the engine, while destroy sends 4 and then pauses
            // it.
            engine.refresh();
        }
        startJs = null;
        engine = null;
    }

    public static void clearCache() {
        StyleManager.clearCache();
    }

    /**
     * remote or local source start resource
     * @param path
     */
    public final void start(String path) {
        if (path == null) {
            throw new NullPointerException("start uri can not be null");
        }

        // The prefix test also matches https and any other path that begins with these four
        // letters.
        if (path.startsWith("http")) {
            // start returns before the script loads on this branch: the config is built in call()
            // and loaded in accept().
            UrlFetcher.fetchAsync(new UrlFetcher.Callback<ScriptConfig>() {
                @Override
                public ScriptConfig call() {
                    return createStartJs(path);
                }

                @Override
                public void accept(ScriptConfig data) {
                    loadStartJs(data);
                }
            });
        } else {
            loadStartJs(createStartJs(path));
        }
    }

    public void destroy() {
        if (engine != null) {
            engine.setResult(4,null);
            engine.pause();
        }

        startJs = null;
        engine = null;
        // Nothing shown here clears the flag again.
        destroyed = true;
        AppLogger.logEvdavex("AndroidReferer destroy ... " + (engine != null));
    }

    public final ScriptConfig getStartJs() {
        return startJs;
    }


    public final Context getContext() {
        return context;
    }

    public final void noOp() {}

    public final ConfigSettings getPageListener() {
        return pageListener;
    }

    public final EngineClient getEventListener() {
        return eventListener;
    }

    // Only ActivityReferer provides a root view
    public ViewGroup getRootView() {
        // Throwing null raises NullPointerException, so a plain AndroidReferer has no root view to
        // give.
        throw null;
    }

    public final boolean isDestroyed() {
        return destroyed;
    }
}
