/*
 * Builds a horizontal bar of equal-width tabs from a TabBarConfig. setConfig must run first,
 * because it creates the TabIndicatorView that nearly every other method uses, adds one
 * MenuItemView per style and selects the initial index. Item clicks reach onClick, where the
 * listener may consume a tap before the selection changes. Selection, colors, font size, text
 * offset, background and per-item text, icons and badges can also be set from JSON. Setters for
 * colors, font size, text offset and background record the new value in the config as well as
 * applying it.
 */
package com.evdavex.stable.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import com.evdavex.stable.animation2.AnimationHelper;
import com.evdavex.stable.bridge.JsonContext;
import com.evdavex.stable.module2.TabItemArgs;
import com.evdavex.stable.util2.StringUtils;

import java.util.List;

public class TabBar extends TabBarBase {
    private TabListener listener;
    private TabBarConfig config;
    private TabIndicatorView barView;
    /**
     * -1 means nothing is selected yet, so the first setSelectedIndex call to any tab index takes
     * effect and notifies the listener.
     */
    private int selectedIndex = -1;

    public interface TabListener {
        void onTabSelected(int index);

        boolean onTabClick(int index);
    }

    private void addTab(TabItem tabItem, int index) {
        MenuItemView itemView = MenuItemView.create(getContext(), tabItem);
        itemView.titleTopMargin = index;
        // The view id is the tab index, which onClick reads back.
        itemView.setId(index);
        itemView.setOnClickListener(this);
        // Zero width with weight 1 splits the bar evenly; for example, five tabs in a 1080 px bar
        // get 216 px each.
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.weight = 1.0f;
        itemView.setLayoutParams(layoutParams);
        this.barView.addView(itemView);
    }

    public int getBarHeight() {
        int height = this.config.barHeight;
        // A non-positive configured height falls back to 54 dp before AppEnvironment converts it
        // to pixels.
        if (height <= 0) {
            height = 54;
        }
        return dpToPx(height);
    }

    public final String getTabTitle(int index) {
        // Reads the configured entry, so text changed later through setItemText is not reflected
        // here. An index out of range throws.
        return this.config.entries.get(index).text;
    }

    public int getTotalHeight() {
        // Adds the indicator view's extra height, treated as dp and converted, to the bar height.
        return getContentHeight() + dpToPx(this.barView.getIndicatorHeight());
    }

    /**
     * Creates barView, adds it bottom-aligned at content height and fills it with tabs. Other
     * methods dereference barView and config, so this must run before them.
     */
    public void setConfig(TabBarConfig tabBarConfig) {
        this.config = tabBarConfig;
        this.barView = new TabIndicatorView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getContentHeight());
        layoutParams.gravity = Gravity.BOTTOM;
        this.barView.setLayoutParams(layoutParams);
        addView(this.barView);
        setOrientation(HORIZONTAL);
        setBarBackground(tabBarConfig.createIcon());
        // styles supplies the tab items, and a null list leaves the bar without tabs. columns is
        // then used as the initial selected index.
        List<TabItem> list = tabBarConfig.styles;
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                addTab(tabBarConfig.styles.get(i), i);
            }
        }
        setSelectedIndex(tabBarConfig.columns);
    }

    public final void setColors(String color, String selectedColor) {
        // An empty string keeps the current color; an unparseable one takes the default given to
        // ColorParser. Both stored colors are then pushed to the view.
        if (!StringUtils.isEmpty(color)) {
            this.config.normalColor = ColorParser.parseColor(color, -16777216);
        }
        if (!StringUtils.isEmpty(selectedColor)) {
            this.config.selectedColor = ColorParser.parseColor(selectedColor, -16777216);
        }
        TabIndicatorView indicatorView = this.barView;
        TabBarConfig barConfig = this.config;
        indicatorView.setColors(barConfig.normalColor, barConfig.selectedColor);
    }

    public int getContentHeight() {
        return getBarHeight();
    }

    public final void setFontSize(int fontSize) {
        this.config.fontSize = fontSize;
        this.barView.setFontSize(fontSize);
    }

    public void applyJson(JsonContext jsonContext) {
        // Each key is applied only when present and non-null. index is handled before url, so when
        // both are given, a url that matches an entry decides the final selection.
        if (!jsonContext.isNull("index")) {
            setSelectedIndex(jsonContext.optInt("index"));
        }
        if (!jsonContext.isNull("url")) {
            selectByName(jsonContext.optString("url"));
        }
        // Either color key triggers setColors with both values, and setColors skips an empty one.
        if (!jsonContext.isNull("color") || !jsonContext.isNull("selectedColor")) {
            setColors(jsonContext.optString("color"), jsonContext.optString("selectedColor"));
        }
        if (!jsonContext.isNull("fontSize")) {
            setFontSize(jsonContext.optInt("fontSize"));
        }
        if (!jsonContext.isNull("textOffset")) {
            setTextOffset(jsonContext.optInt("textOffset"));
        }
        if (!jsonContext.isNull("background") || !jsonContext.isNull("shadow")) {
            // Values are read with a null fallback, and setBackgroundStyle skips empty values.
            setBackgroundStyle(jsonContext.optString("background", null), jsonContext.optString("shadow", null));
        }
    }

    public final void setBackgroundStyle(String background, String shadow) {
        if (!StringUtils.isEmpty(background)) {
            this.config.background = background;
        }
        if (!StringUtils.isEmpty(shadow)) {
            this.config.shadowColor = ColorParser.parseColor(shadow, -2236963);
        }
        // The background is rebuilt from the config on every call, even when neither value
        // changed.
        setBarBackground(this.config.createIcon());
    }

    public final void setBarBackground(Drawable drawable) {
        this.barView.setBackground(drawable);
    }

    public void applyItemJson(TabItemArgs tabItemArgs) {
        int index = tabItemArgs.optInt("index");
        if (!tabItemArgs.isNull("text")) {
            setItemText(index, tabItemArgs.optString("text"));
        }
        // Both paths go through makeRealPath and are passed together, even when only one key is
        // present.
        if (!tabItemArgs.isNull("iconPath") || !tabItemArgs.isNull("selectedIconPath")) {
            String iconPath = tabItemArgs.optString("iconPath", null);
            String selectedIconPath = tabItemArgs.optString("selectedIconPath", null);
            setItemIcons(index, tabItemArgs.makeRealPath(iconPath), tabItemArgs.makeRealPath(selectedIconPath));
        }
        if (!tabItemArgs.isNull("badge")) {
            setBadge(index, tabItemArgs.optJSONContext("badge"));
        }
    }

    public final void setBadge(int index, JsonContext jsonContext) {
        this.barView.setBadge(index, jsonContext, this.config);
    }

    public final void setItemIcons(int index, String iconPath, String selectedIconPath) {
        this.barView.setItemIcons(index, iconPath, selectedIconPath);
    }

    public final void setItemText(int index, String text) {
        this.barView.setItemText(index, text);
    }

    public final void setListener(TabListener tabListener) {
        this.listener = tabListener;
    }

    public final void selectByName(String name) {
        int indexOfEntry = this.config.indexOfEntry(name);
        // A negative result means no entry has that name, and the call is ignored.
        if (indexOfEntry >= 0) {
            setSelectedIndex(indexOfEntry);
        }
    }

    @Override
    public final void setHidden(boolean hidden, boolean animate) {
        int visibility;
        // Acts only on a change. It records the flag in the base class, optionally starts a slide
        // animation, then sets GONE or VISIBLE.
        if (hidden != isHidden()) {
            super.setHidden(hidden, animate);
            if (hidden) {
                if (animate) {
                    AnimationHelper.slideOutToBottom(this);
                }
                visibility = View.GONE;
            } else {
                if (animate) {
                    AnimationHelper.slideInFromBottom(this);
                }
                visibility = View.VISIBLE;
            }
            setVisibility(visibility);
        }
    }

    public TabBar(Context context) {
        super(context);
        // Lets child views draw outside their own bounds.
        setClipChildren(false);
    }

    public final void setSelectedIndex(int index) {
        // Repeating the current index does nothing and fires no callback. Otherwise the view is
        // updated before the listener is told.
        if (index != this.selectedIndex) {
            this.barView.select(index);
            this.selectedIndex = index;
            TabListener tabListener = this.listener;
            if (tabListener != null) {
                tabListener.onTabSelected(index);
            }
        }
    }

    public final void setTextOffset(int offset) {
        this.config.rowHeight = offset;
        this.barView.setTextOffset(offset);
    }

    @Override
    public void onClick(View view) {
        // A listener whose onTabClick returns true consumes the click and leaves the selection
        // unchanged; without a listener, every click selects the tapped tab. This overrides
        // TabBarBase.onClick without calling it, so its double-tap and action-listener routing
        // does not run here.
        int id = view.getId();
        TabListener tabListener = this.listener;
        boolean handled = false;
        if (tabListener != null) {
            handled = tabListener.onTabClick(id);
        }
        if (!handled) {
            setSelectedIndex(id);
        }
    }
}
