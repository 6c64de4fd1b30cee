package com.evdavex.stable.engine;

import android.view.ViewGroup;

import com.evdavex.stable.config.ActivityReferer;

/**
 * Creates the engine of a script page inside the given container.
 */
public class EngineFactory {

    public static WebEngine create(ViewGroup container) {
        return ActivityReferer.create(container);
    }
}
