/*
 * Wires one page together in a fixed order: a ViewHost, a console bridge that also reports to the
 * referer's error listener, and the runtime core with a proxy over it. It also builds a registry
 * whose objects all talk to that proxy. The host is set up with these and the modules are loaded
 * before core.start runs the configured scripts, so the scripts find the host ready. The host is
 * returned as the page's RefererListener.
 */
package com.evdavex.stable.event;

import com.evdavex.stable.config.AndroidReferer;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.image.ImageLoader;
import com.evdavex.stable.operator.ModuleLoader;
import com.evdavex.stable.operator.ObjectRegistry;
import com.evdavex.stable.web.ViewHost;

/**
 * Starts one script page: builds its host (web/ViewHost), script runtime, object registry and
 * operators, then runs the page's scripts.
 */
public class Launcher {
    private final ScriptConfig config;
    private final PathResolver resolver;
    private RuntimeCore core;

    public Launcher(ScriptConfig config, PathResolver resolver) {
        this.config = config;
        this.resolver = resolver;
    }

    public RefererListener createListener(AndroidReferer referer) {
        ViewHost host = new ViewHost(referer, resolver);
        ConsoleBridge console = new ConsoleBridge(host);
        console.addListener(referer.getErrorListener());
        core = new RuntimeCore(host, console, resolver);
        final ScriptRuntime runtime = new RuntimeProxy(core);
        // Each object id the registry asks for gets a ScriptObject bound to the same runtime
        // proxy.
        ObjectRegistry registry = new ObjectRegistry(new ObjectRegistry.SubscriptionProvider() {
            @Override
            public ScriptObject provide(String id) {
                return new ScriptObject(id, runtime);
            }
        });
        host.setup(runtime, new ImageLoader(host), registry, core, console);
        ModuleLoader.create(host);
        core.start(config.getParams(), referer.getPageListener(), new ScriptLoader(referer.getContext(), resolver));
        return host;
    }

    /**
     * The launcher keeps nothing once the page is running; the runtime lives on in its host.
     */
    public void dispose() {
        core = null;
    }
}
