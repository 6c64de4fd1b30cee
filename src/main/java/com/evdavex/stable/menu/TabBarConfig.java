/*
 * Extends TabItemConfig with menu entries, selection, grid settings and per-item styles, and
 * supplies its default icon at size 48. indexOfEntry resolves a key through resolvePath, then
 * scans the entries linearly, comparing their paths.
 */
package com.evdavex.stable.menu;

import android.graphics.drawable.Drawable;

import com.evdavex.stable.page.MenuEntry;
import com.evdavex.stable.util2.StringUtils;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

public class TabBarConfig extends TabItemConfig {

    public List<MenuEntry> entries;
    public int selectedIndex;
    public boolean multiSelect;
    public int columns;
    public boolean checkable;
    public List<TabItem> styles;
    public int rowHeight;

    public Drawable createIcon() {
        return makeDefaultDrawable(48);
    }

    /**
     * Returns -1 for a null list, an empty key or no match; with duplicate paths, the first index
     * wins.
     */
    public int indexOfEntry(String key) {
        if (entries == null || StringUtils.isEmpty(key)) {
            return -1;
        }
        key = resolvePath(key);
        int len = entries.size();
        for (int index = 0; index < len; index++) {
            if (key.equals(entries.get(index).path)) {
                return index;
            }
        }
        return -1;
    }

    public TabBarConfig(UZModuleContext holder) {
        super(holder);
    }
}
