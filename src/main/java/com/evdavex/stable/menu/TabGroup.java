/*
 * Describes a group of tab items with a header, extra items, and expanded and visible flags. Its
 * default icon uses size 80.
 */
package com.evdavex.stable.menu;

import android.graphics.drawable.Drawable;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

public class TabGroup extends TabItemConfig {

    public List<TabItem> items;
    public List<TabItem> extraItems;
    public boolean expanded;
    public String name;
    public ModuleTabItem header;
    public boolean visible;

    public TabGroup(UZModuleContext context) {
        super(context);
    }

    public Drawable createIcon() {
        return makeDefaultDrawable(80);
    }

}
