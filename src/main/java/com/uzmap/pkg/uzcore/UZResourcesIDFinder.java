/*
 * Looks up drawable ids by name through the app-wide context. When there is no context yet or the
 * name is null, it gives 0, the same as for a drawable that does not exist.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.color.ResourceUtils;

/**
 * Finds the app's resources by name.
 */
public class UZResourcesIDFinder {

    /** The id of the app's drawable of that name; 0 when it has none. */
    public static int getResDrawableID(String name) {
        Context context = AppContext.getContext();
        if (context == null || name == null) {
            return 0;
        }
        return ResourceUtils.getDrawableId(context, name);
    }
}
