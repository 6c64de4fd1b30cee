/*
 * Holds the navigation bar's title and text style on top of the items, colors and sizes it
 * inherits from TabGroup. Its public fields are filled in by whoever builds the bar.
 */
package com.evdavex.stable.menu;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * Navigation bar setup: the title and its text style, the bar colors, and the left (items) and
 * right (extraItems) buttons of the group.
 */
public class NavBarConfig extends TabGroup {

    public String title;
    public int textColor;
    public int fontStyle;
    public String fontFamily;

    public NavBarConfig(UZModuleContext context) {
        super(context);
    }
}
