/*
 * Wraps a window in a vertical column holding an optional navigation bar, a content area and an
 * optional tab bar, all built by create from the openTabLayout arguments. The window's existing
 * page moves into the content area, and when tab frames are given, a GroupView of pages is added
 * there too. The tab bar and the group keep each other in step: a tab selection switches the
 * group's page, and a page change sets the tab bar's selected index. A bar exists only when its
 * argument object was given, so the getters may return null.
 */
package com.evdavex.stable.menu;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evdavex.stable.bridge.JsonContext;
import com.evdavex.stable.frame2.AbstractRefreshFrame;
import com.evdavex.stable.frame2.WebConfig;
import com.evdavex.stable.json2.JsonObjectWrapper;
import com.evdavex.stable.page.MenuEntry;
import com.evdavex.stable.page.PageConfig;
import com.evdavex.stable.web2.GroupView;
import com.evdavex.stable.widget3.ViewPagerBase;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The bars of a tab layout window (openTabLayout): a navigation bar on top (navigationBar
 * {title, ...}), the window's page or the tab frames in the middle, and a tab bar at the bottom
 * (tabBar {list: [{text, iconPath, selectedIconPath}], frames: [...], index, ...}); a tab shows
 * its frame.
 */
public class TabLayout extends SlotView {

    private final LinearLayout column;
    private final FrameLayout content;
    private NavigationBar navigationBar;
    private TabBar tabBar;
    private GroupView group;

    public TabLayout(ViewGroup window) {
        super(window.getContext());
        column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content = new FrameLayout(getContext());
        // Zero height with weight 1 lets the content take whatever height the wrap-content bars
        // leave in the column.
        column.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public NavigationBar getNavigationBar() {
        return navigationBar;
    }

    public TabBar getTabBar() {
        return tabBar;
    }

    public GroupView getGroup() {
        return group;
    }

    /**
     * Builds the bars from the args in the window, moving the window's page between them.
     */
    public static TabLayout create(ViewGroup window, WebConfig host, AbstractRefreshFrame page, UZModuleContext args) {
        TabLayout layout = new TabLayout(window);
        if (page != null) {
            // The page is detached first because a view can have only one parent; adding it to
            // content while it is still in the window would throw.
            window.removeView(page);
            layout.content.addView(page, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        JSONObject nav = args.optJSONObject("navigationBar");
        if (nav != null) {
            layout.addNavigationBar(args, nav);
        }
        JSONObject tabs = args.optJSONObject("tabBar");
        if (tabs != null) {
            layout.addTabBar(host, args, tabs);
        }
        // The layout is added to the window last, after both bars exist, and it sits above the
        // window's other children.
        window.addView(layout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return layout;
    }

    private void addNavigationBar(UZModuleContext args, JSONObject nav) {
        NavBarConfig config = new NavBarConfig(args);
        // The navigationBar title wins, and the top-level title argument is the fallback; with
        // neither, the title is null.
        config.title = nav.optString("title", args.optString("title", null));
        config.fontSize = 18;
        config.textColor = Color.BLACK;
        config.background = "#ffffff";
        config.items = new ArrayList<TabItem>();
        config.extraItems = new ArrayList<TabItem>();
        navigationBar = new NavigationBar(getContext());
        // The defaults above reach the bar through bind before applyJson receives the raw
        // navigationBar object.
        navigationBar.bind(config);
        navigationBar.applyJson(new JsonObjectWrapper(nav));
        // Index 0 puts the bar above the content view already in the column.
        column.addView(navigationBar, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void addTabBar(WebConfig host, UZModuleContext args, JSONObject tabs) {
        TabBarConfig config = new TabBarConfig(args);
        config.fontSize = 12;
        config.normalColor = 0xff8e8e93;
        config.selectedColor = 0xff007aff;
        config.background = "#ffffff";
        config.shadowColor = 0xffdddddd;
        // columns carries the starting tab index, 0 by default, and is reused below as the group's
        // starting index.
        config.columns = tabs.optInt("index", 0);
        config.styles = new ArrayList<TabItem>();
        JSONArray list = tabs.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            // A list entry that is not an object is skipped, so later items shift down and tab
            // positions count only the valid entries.
            if (entry == null) {
                continue;
            }
            TabItem item = new TabItem(args);
            // The item view shows selectedIconPath as the title and caps icons at badge dp.
            item.selectedIconPath = entry.optString("text", null);
            item.imageUrl = args.makeRealPath(entry.optString("iconPath", null));
            item.selectedImageUrl = args.makeRealPath(entry.optString("selectedIconPath", null));
            item.fontSize = config.fontSize;
            item.normalColor = config.normalColor;
            item.selectedColor = config.selectedColor;
            item.badge = 54;
            config.styles.add(item);
        }
        JSONArray frames = tabs.optJSONArray("frames");
        if (frames != null) {
            JSONObject groupArgs = new JSONObject();
            try {
                groupArgs.put("name", tabs.optString("name", "tabLayoutGroup"));
                groupArgs.put("frames", frames);
                groupArgs.put("index", config.columns);
                groupArgs.put("scrollEnabled", tabs.optBoolean("scrollEnabled", false));
                groupArgs.put("preload", tabs.optInt("preload", 0));
            } catch (Exception e) {
            }
            // The assembled arguments are serialized and then parsed by PageConfig, which supplies
            // the frames, name and scroll flag read below.
            PageConfig pages = new PageConfig(groupArgs.toString(), args.getWebView());
            config.entries = pages.frames;
            group = new GroupView(getContext(), host);
            group.setPageTag(pages.name);
            group.setSwipeEnabled(pages.scrollable);
            content.addView(group, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            group.loadPage(pages);
            group.addPageListener(new ViewPagerBase.PageListener() {
                @Override
                public void onPageSelected(int position) {
                    // tabBar is checked because it is created only further down, after this
                    // listener is attached.
                    if (tabBar != null) {
                        tabBar.setSelectedIndex(position);
                    }
                }
            });
        } else {
            // Without frames, the tab bar gets an empty entry list and group stays null, so a tab
            // selection switches nothing.
            config.entries = new ArrayList<MenuEntry>();
        }
        tabBar = new TabBar(getContext());
        tabBar.setListener(new TabBar.TabListener() {
            @Override
            public void onTabSelected(int index) {
                // The index check makes selecting the page already shown a no-op, so a selection
                // that echoes a page change the group made itself causes no second switch.
                if (group != null && index != group.getCurrentItem()) {
                    group.switchPage(index, null, false, true);
                }
            }

            @Override
            public boolean onTabClick(int index) {
                return false;
            }
        });
        // The config is set first and the raw tabBar object applied after, the same order as for
        // the navigation bar.
        tabBar.setConfig(config);
        tabBar.applyJson(new JsonObjectWrapper(tabs));
        // Appended after content, so the tab bar sits at the bottom of the column.
        column.addView(tabBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * {hideNavigationBar, hideTabBar, animated}
     */
    public void applyJson(JsonContext args) {
        boolean animated = args.optBoolean("animated", false);
        // A bar's visibility changes only when the bar was created and isNull reports its key as
        // set; otherwise that bar is left as it is.
        if (navigationBar != null && !args.isNull("hideNavigationBar")) {
            navigationBar.setHidden(args.optBoolean("hideNavigationBar"), animated);
        }
        if (tabBar != null && !args.isNull("hideTabBar")) {
            tabBar.setHidden(args.optBoolean("hideTabBar"), animated);
        }
    }

    /**
     * {hidden, height} of the navigation bar, height in dp.
     */
    public JSONObject getNavigationBarAttr() {
        JSONObject ret = new JSONObject();
        try {
            // A layout without a navigation bar reports hidden true and height 0, so callers get
            // the same shape either way.
            ret.put("hidden", navigationBar == null || navigationBar.isHidden());
            ret.put("height", navigationBar != null ? navigationBar.getBarHeight() : 0);
        } catch (Exception e) {
        }
        return ret;
    }
}
