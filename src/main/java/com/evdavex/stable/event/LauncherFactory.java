/*
 * Turns a ScriptConfig into a running launcher: it builds an asset-backed path resolver from the
 * config's name and URIs, wraps both in a Launcher, and asks it for a listener bound to the stored
 * AndroidReferer. Performance marks are recorded after creation and after setup. The launcher is
 * kept so disposeLauncher can release it, so launch must have run before disposeLauncher is
 * called.
 */
package com.evdavex.stable.event;

import android.content.Context;
import android.net.Uri;

import com.evdavex.stable.config.AndroidReferer;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.image.AssetPathResolver;
import com.evdavex.stable.log.PerfTrace;

import java.util.List;

public class LauncherFactory {
    private PathResolver source;
    private Launcher launcher;
    private AndroidReferer launcherConfig;

    private Launcher createLauncher(final ScriptConfig launcher) {
        this.source = this.createSource(this.launcherConfig.getContext(), launcher);
        return new Launcher(launcher, this.source);
    }

    private PathResolver createSource(final Context context, final ScriptConfig launcher) {
        final String name = launcher.getName();
        final List<Uri> uris = launcher.getUris();
        return new AssetPathResolver(context.getAssets(), name, uris);
    }

    public void disposeLauncher() {
        this.launcher.dispose();
    }

    public LauncherFactory(final AndroidReferer launcherConfig) {
        this.launcherConfig = launcherConfig;
    }

    public RefererListener launch(final ScriptConfig options) {
        Launcher launcher = this.createLauncher(options);
        PerfTrace.getCurrent().record("create launcher");
        RefererListener result = launcher.createListener(this.launcherConfig);
        // The field is set only after createListener returns, so a failure there leaves the
        // previous launcher in place.
        this.launcher = launcher;
        PerfTrace.getCurrent().record("launcher inited");
        return result;
    }
}
