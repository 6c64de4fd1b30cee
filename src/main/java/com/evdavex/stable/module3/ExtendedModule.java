/*
 * A dispatcher module that does nothing yet: invoke disregards every argument, including isSync,
 * and always returns null to its caller.
 */
package com.evdavex.stable.module3;

import com.evdavex.stable.module.ApiModule;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;

/**
 * A module of the dispatcher that claims no API name yet (handles() keeps the default false).
 */
class ExtendedModule extends ModuleBase {

    @Override
    ModuleResult invoke(String apiName, ApiCallContext uzContext, boolean isSync) {
        return null;
    }

    ExtendedModule(ApiModule host) {
        super(host);
    }
}
