/*
 * Routes a page API call to the first registered module whose handles() claims the name in the
 * call's apiMethodName field. handle() runs it asynchronously and drops any result. handleSync()
 * passes the module's ModuleResult back, or null when no module claims the name. The module list
 * is built once in the constructor and kept for the dispatcher's life.
 */
package com.evdavex.stable.module3;

import com.evdavex.stable.frame2.WebConfig;
import com.evdavex.stable.module.ApiModule;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;

import java.util.ArrayList;
import java.util.List;

public class ModuleDispatcher {

    private ApiModule host;
    private List<ModuleBase> modules;

    private ModuleBase findModule(String apiName) {
        // A null name matches nothing. Otherwise the list is scanned in registration order, so if
        // two modules claim one name the one added earlier wins.
        if (apiName != null) {
            for (ModuleBase module : modules) {
                if (module.handles(apiName)) {
                    return module;
                }
            }
        }
        return null;
    }

    private void registerModules() {
        modules = new ArrayList<>();

        modules.add(new NetworkModule(host));

        modules.add(new NavigationModule(host));

        modules.add(new ExtendedModule(host));

        modules.add(new SystemInfoModule(host));

        modules.add(new AuxiliaryModule(host));
        modules.add(new DeviceActionModule(host));
    }

    public final void handle(ApiCallContext apiCallContext) {
        String apiName = apiCallContext.optString("apiMethodName");
        ModuleBase target = this.findModule(apiName);
        if (target != null) {
            target.invoke(apiName, apiCallContext, false);
        }
    }

    public final ModuleResult handleSync(ApiCallContext uzContext) {
        String apiName = uzContext.optString("apiMethodName");
        ModuleBase target = this.findModule(apiName);
        if (target != null) {
            return target.invoke(apiName, uzContext, true);
        }
        return null;
    }

    public ModuleDispatcher(ApiModule host, WebConfig config) {
        this.host = host;
        this.registerModules();
    }
}
