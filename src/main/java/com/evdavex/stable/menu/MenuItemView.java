/*
 * A tab cell built in code: a FrameLayout stacking an icon, a title and an optional badge,
 * configured from a TabItem. setItem, usually through create, must run first, since it builds the
 * child views every other method uses. Layout is chosen from which of title and icon are present,
 * and then the icon loads either locally as a state drawable or remotely. When the icon arrives,
 * applyIcon sizes it and, if it is too tall, pins it above the title and records the overflow.
 * Selection toggles the children's enabled state, so state-based colours and drawables switch
 * together.
 */
package com.evdavex.stable.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavex.stable.bridge.JsonContext;
import com.evdavex.stable.image2.ImageSize;
import com.evdavex.stable.images.FontManager;
import com.evdavex.stable.util2.StringUtils;

public class MenuItemView extends FrameLayout {

    private ImageView iconView;
    private TextView titleView;
    private TabItem item;
    private boolean selected;
    /**
     * Set by applyIcon when the icon is at least item.badge dp tall; nothing in this class clears
     * it.
     */
    private boolean iconOverflow;
    private RoundedTextView badgeView;
    private int overflowHeight = 0;
    int titleTopMargin;

    public boolean isIconOverflowing() {
        return iconOverflow;
    }

    public static MenuItemView create(Context context, TabItem item) {
        MenuItemView itemView = new MenuItemView(context);
        itemView.setItem(item);
        return itemView;
    }

    /**
     * Only imageUrl decides the route. An empty value loads nothing, a non-http value builds a
     * state drawable from both URLs at once, and an http value is applied when the async load
     * calls back.
     */
    private void loadIcon(final TabItem item) {
        final String iconPath = item.imageUrl;
        if (ViewIds.isNullOrEmpty(iconPath)) {
            return;
        }
        if (!iconPath.startsWith("http")) {
            applyIcon(item.createIconStateDrawable(), item);
            return;
        }
        ImageLoader.loadAsync(iconPath, new ImageLoader.ImageCallback() {

            @Override
            public void onLoaded(Drawable bitmap) {
                applyIcon(bitmap, item);
            }
        });
    }

    public MenuItemView(Context context) {
        super(context);
    }

    public int getOverflowHeight() {
        return overflowHeight;
    }

    /**
     * Keeps the title in item.selectedIconPath, which setItem also reads; visibility and layout
     * are not recomputed here.
     */
    public void setTitle(String value) {
        this.item.selectedIconPath = value;
        titleView.setText(value);
    }

    void setItem(TabItem item) {
        this.item = item;
        this.iconView = new ImageView(getContext());
        // Children start disabled; setSelected enables them so the selected colours and the
        // selected drawable state apply.
        iconView.setEnabled(false);
        int size = TabBarBase.dpToPx(27);
        LayoutParams params = new LayoutParams(size, size);
        iconView.setLayoutParams(params);
        addView(iconView);
        this.titleView = new TextView(getContext());
        titleView.setTextColor(item.createTextColors());
        titleView.setEnabled(false);
        titleView.setText(item.selectedIconPath);
        FontManager.setTextSize(titleView, item.fontSize, false);
        titleView.setTypeface(Typeface.defaultFromStyle(item.fontWeight));
        FontManager.applyFont(titleView, item.text);
        titleView.setGravity(Gravity.CENTER);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A negative margin, including the default -1, becomes 2 dp.
        params.bottomMargin = TabBarBase.dpToPx(item.bottomMargin < 0 ? 2 : item.bottomMargin);
        titleView.setLayoutParams(params);
        addView(titleView);
        // Layout is fixed before the icon loads, so applyIcon sees the final visibility of the
        // title.
        updateLayout(item.selectedIconPath, item.imageUrl);
        loadIcon(item);
    }

    public final void setTitleMargin(int value) {
        item.bottomMargin = value;
        LayoutParams lp = (LayoutParams) titleView.getLayoutParams();
        lp.bottomMargin = TabBarBase.dpToPx(value);
        titleView.setLayoutParams(lp);
    }

    /**
     * The first call creates the badge hidden, with height and minimum width both equal to twice
     * its radius. Later calls rebuild the layout params only when size or offsets changed.
     * Example: radius 8 px and offsetX 4 give size 16 and leftMargin 8 + 4 = 12.
     */
    private void updateBadge(JsonContext config, TabBarConfig tabBar) {
        if (badgeView == null) {
            badgeView = new RoundedTextView(getContext());
            badgeView.applyStyle(config, tabBar);
            int size = badgeView.getRadius() * 2;
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, size);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.leftMargin = size / 2 + badgeView.getOffsetX();
            lp.topMargin = badgeView.getOffsetY();
            badgeView.setMinWidth(size);
            badgeView.setLayoutParams(lp);
            badgeView.setVisibility(GONE);
            addView(badgeView);
        } else {
            badgeView.applyStyle(config, tabBar);
            int radius = badgeView.getRadius();
            int size = radius * 2;
            int oldSize = badgeView.getMinWidth();
            int offsetX = radius + badgeView.getOffsetX();
            int oldOffsetX = ((LayoutParams) badgeView.getLayoutParams()).leftMargin;
            int offsetY = badgeView.getOffsetY();
            int oldOffsetY = ((LayoutParams) badgeView.getLayoutParams()).topMargin;
            if (!(size != oldSize || offsetX != oldOffsetX || offsetY != oldOffsetY)) {
                return;
            }
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, size);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.leftMargin = offsetX;
            lp.topMargin = offsetY;
            badgeView.setMinWidth(size);
            badgeView.setLayoutParams(lp);
        }
    }

    /**
     * A missing text shows the badge without touching its caption, and "0" hides it; any other
     * text is shown and set. setBadgeVisible and setBadgeText need this to have run once, since
     * badgeView is null until then.
     */
    public final void bindBadge(JsonContext config, TabBarConfig tabBar) {
        updateBadge(config, tabBar);
        if (!config.isNull("text")) {
            String text = config.optString("text");
            boolean visible = !"0".equals(text);
            setBadgeVisible(visible);
            if (visible) {
                setBadgeText(text);
            }
        } else {
            setBadgeVisible(true);
        }
    }

    /**
     * With a title only, the icon is hidden and the title is centred when bottomMargin is
     * negative, otherwise pinned to the bottom. With an icon only, the title is hidden and the
     * icon centred. With both, or neither, the icon sits 5 dp from the top, centred horizontally,
     * and the title is at the bottom.
     */
    private void updateLayout(String title, String icon) {
        LayoutParams iconLp = (LayoutParams) iconView.getLayoutParams();
        LayoutParams titleLp = (LayoutParams) titleView.getLayoutParams();
        if (ViewIds.isNullOrEmpty(title) && !ViewIds.isNullOrEmpty(icon)) {
            titleView.setVisibility(View.GONE);
            iconLp.topMargin = 0;
            iconLp.gravity = Gravity.CENTER;
            iconView.setLayoutParams(iconLp);
        } else if (ViewIds.isNullOrEmpty(icon) && !ViewIds.isNullOrEmpty(title)) {
            iconView.setVisibility(View.GONE);
            if (item.bottomMargin < 0) {
                titleLp.gravity = Gravity.CENTER;
                titleLp.bottomMargin = 0;
            } else {
                titleLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            }
            titleView.setLayoutParams(titleLp);
        } else {
            iconLp.topMargin = TabBarBase.dpToPx(5);
            iconLp.gravity = Gravity.CENTER_HORIZONTAL;
            iconView.setLayoutParams(iconLp);
            titleLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            titleView.setLayoutParams(titleLp);
        }
    }

    @Override
    public final boolean isSelected() {
        return selected;
    }

    @Override
    public final void setSelected(boolean selected) {
        // The selected field is tracked separately, and the early return skips updates when the
        // state does not change.
        if (isSelected() == selected) {
            return;
        }
        super.setSelected(selected);
        titleView.setEnabled(selected);
        iconView.setEnabled(selected);
        this.selected = selected;
    }

    public final void setBadgeVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        if (visibility != badgeView.getVisibility()) {
            badgeView.setVisibility(visibility);
        }
    }

    public final void setBadgeText(String value) {
        badgeView.setCaption(value);
    }

    public void setFontSize(int value) {
        this.item.fontSize = value;
        FontManager.setTextSize(this.titleView, value, false);
    }

    /**
     * Empty arguments keep the previous URLs; the icon is reloaded on every call.
     */
    public void setImages(String normal, String selected) {
        if (!StringUtils.isEmpty(normal)) {
            item.imageUrl = normal;
        }
        if (!StringUtils.isEmpty(selected)) {
            item.selectedImageUrl = selected;
        }
        loadIcon(item);
    }

    /**
     * Size comes from ImageLoader.computeSize using the item's cornerRadius and the drawable's
     * intrinsic size. Example: an icon 40 dp tall with item.badge 30, a visible title with a 2 dp
     * margin and fontSize 12 gives titleHeight 14 and overflowHeight 40 + 14 - 30 = 24.
     */
    private void applyIcon(Drawable bitmap, TabItem item) {
        int width = bitmap.getIntrinsicWidth();
        int height = bitmap.getIntrinsicHeight();
        ImageSize size = ImageLoader.computeSize(item.cornerRadius, width, height);
        iconView.setImageDrawable(bitmap);
        LayoutParams lp = (LayoutParams) iconView.getLayoutParams();
        lp.width = (int) size.width;
        lp.height = (int) size.height;
        int realHeight = TabBarBase.pxToDp(lp.height);
        // icon taller than the limit: anchor it above the title and record the overflow
        if (realHeight >= item.badge) {
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            int titleHeight = 0;
            if (View.GONE != titleView.getVisibility()) {
                titleView.setIncludeFontPadding(false);
                int titleTopMargin = ((LayoutParams) titleView.getLayoutParams()).bottomMargin;
                // The icon's bottom margin mixes the font size converted to px with the title's
                // margin, which is already in px, so the icon clears the title.
                lp.bottomMargin = TabBarBase.dpToPx(item.fontSize) + titleTopMargin;
                titleHeight = TabBarBase.pxToDp(titleTopMargin) + item.fontSize;
            }
            iconOverflow = true;
            overflowHeight = realHeight + titleHeight - item.badge;
        }
        iconView.setLayoutParams(lp);
    }

    /**
     * Only the text colours are rebuilt; the icon drawable keeps its old state colours.
     */
    public void bindItem(int normal, int selected) {
        item.normalColor = normal;
        item.selectedColor = selected;
        titleView.setTextColor(item.createTextColors());
    }
}
