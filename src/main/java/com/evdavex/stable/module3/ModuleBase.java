/*
 * Base for API modules: a subclass claims API names in handles() and runs them in invoke(),
 * reaching the Android context and widget info through the host it was given.
 */
package com.evdavex.stable.module3;

import android.content.Context;

import com.evdavex.stable.module.ApiModule;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

abstract class ModuleBase {

    protected final ApiModule host;

    abstract ModuleResult invoke(String apiName, ApiCallContext uzContext, boolean isSync);

    boolean handles(String apiName) {
        return false;
    }

    Context getContext() {
        return host.context();
    }

    UZWidgetInfo getWidgetInfo() {
        return host.getWidgetInfo();
    }

    ModuleBase(ApiModule host) {
        this.host = host;
    }
}
