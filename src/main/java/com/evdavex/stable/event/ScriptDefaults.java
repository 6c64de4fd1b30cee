/*
 * Holds the build-supplied global name used by JsBindings.
 */
package com.evdavex.stable.event;

import com.evdavex.stable.build.BuildInfo;

public class ScriptDefaults {
    public static final String defaultSource = BuildInfo.getSource();
}
