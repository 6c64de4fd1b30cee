/*
 * Specialises TabItem only by passing a module context through to its constructor.
 */
package com.evdavex.stable.menu;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class ModuleTabItem extends TabItem {
    public ModuleTabItem(UZModuleContext moduleContext) {
        super(moduleContext);
    }
}
