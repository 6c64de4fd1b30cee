/*
 * Holds tab item views in a horizontal row and passes each setting on to them. The style setters
 * loop over every child, while the per-tab setters look up one child by position. Children that
 * are not a MenuItemView are skipped, and an index out of range or pointing at such a child makes
 * the call do nothing, so a bad index raises no error.
 */
package com.evdavex.stable.menu;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.evdavex.stable.bridge.JsonContext;

/**
 * The row of tab item views of a tab bar; an index is the position of the item view in the row.
 */
class TabIndicatorView extends LinearLayout {

    TabIndicatorView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // Icons taller than the bar draw above it.
        setClipChildren(false);
    }

    private MenuItemView getItem(int index) {
        View child = index >= 0 && index < getChildCount() ? getChildAt(index) : null;
        return child instanceof MenuItemView ? (MenuItemView) child : null;
    }

    /**
     * Height in dp by which the tallest icon rises above the bar.
     */
    int getIndicatorHeight() {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            MenuItemView item = getItem(i);
            // Only overflowing icons count, so a row with none gives 0. For example, overflow
            // heights 6 and 10 give 10.
            if (item != null && item.isIconOverflowing()) {
                height = Math.max(height, item.getOverflowHeight());
            }
        }
        return height;
    }

    void setColors(int normalColor, int selectedColor) {
        for (int i = 0; i < getChildCount(); i++) {
            MenuItemView item = getItem(i);
            if (item != null) {
                item.bindItem(normalColor, selectedColor);
            }
        }
    }

    void setFontSize(int fontSize) {
        for (int i = 0; i < getChildCount(); i++) {
            MenuItemView item = getItem(i);
            if (item != null) {
                item.setFontSize(fontSize);
            }
        }
    }

    void setTextOffset(int offset) {
        for (int i = 0; i < getChildCount(); i++) {
            MenuItemView item = getItem(i);
            if (item != null) {
                item.setTitleMargin(offset);
            }
        }
    }

    void setBadge(int index, JsonContext badge, TabBarConfig config) {
        MenuItemView item = getItem(index);
        // A null badge leaves the item untouched.
        if (item != null && badge != null) {
            item.bindBadge(badge, config);
        }
    }

    void setItemIcons(int index, String iconPath, String selectedIconPath) {
        MenuItemView item = getItem(index);
        if (item != null) {
            item.setImages(iconPath, selectedIconPath);
        }
    }

    void setItemText(int index, String text) {
        MenuItemView item = getItem(index);
        if (item != null) {
            item.setTitle(text);
        }
    }

    void select(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            MenuItemView item = getItem(i);
            if (item != null) {
                // Every item is updated on each call, so exactly one item is selected when the
                // index is in range and none when it is not; for example, -1 clears the selection.
                item.setSelected(i == index);
            }
        }
    }
}
