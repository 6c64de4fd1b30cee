/*
 * Builds a vertical bar whose single row is a FrameLayout of the configured height. The row holds
 * a centred single-line title, an optional back button and left button row at the start edge, and
 * a right button row at the end edge. bind must run first, because it stores the NavBarConfig and
 * creates the container and title that every other method uses. Setters and applyJson write
 * changes to the views and back into the shared config, so buttons rebuilt later use the new font
 * and colour values. Buttons and the title use this bar as their click listener, and the title's
 * left padding is corrected after attachment.
 */
package com.evdavex.stable.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavex.stable.appcontext.UiStrings;
import com.evdavex.stable.bridge.JsonContext;
import com.evdavex.stable.layout.LayoutDirection;
import com.evdavex.stable.layout.LayoutParamsFactory;
import com.evdavex.stable.animation2.AnimationHelper;
import com.evdavex.stable.image2.ImageSize;
import com.evdavex.stable.images.FontManager;
import com.evdavex.stable.json2.JsonArrayView;
import com.evdavex.stable.util2.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 安卓中用于处理导航栏组件的类，提供了对标题、按钮、样式等的灵活配置和管理，适用于构建复杂的导航界面
 */
public class NavigationBar extends TabBarBase {

    // bar container
    private FrameLayout container;
    // config
    private NavBarConfig config;
    // buttons
    private LinearLayout leftButtons;
    private LinearLayout rightButtons;
    /**
     * Created lazily and only when the back button is to be shown; once created it is reused, and
     * later calls only change its visibility.
     */
    private TextView backButton;
    // title
    private TextView titleView;

    public NavigationBar(Context context) {
        super(context);
    }

    /**
     * Distance from the top of this view to the content below the bar: the bar height in pixels
     * plus the container's top margin. Example at density 2 with no barHeight and a 24px margin:
     * 45dp is 90px, giving 114.
     */
    public int getContentTop() {
        return getBarHeightPx() + ((MarginLayoutParams) container.getLayoutParams()).topMargin;
    }

    /**
     * Height in dp; a zero or negative configured value falls back to 45.
     */
    public int getBarHeight() {
        return config.barHeight <= 0 ? 45 : config.barHeight;
    }

    public int getBarHeightPx() {
        final int height = config.barHeight <= 0 ? 45 : config.barHeight;
        return dpToPx(height);
    }

    /**
     * Also stored in config so a back button created later gets the same style.
     */
    public void setFontStyle(int style) {
        titleView.setTypeface(Typeface.defaultFromStyle(style));
        config.fontStyle = style;
    }

    /**
     * Each button takes its list index as its view id and a left or right tag, so a click handler
     * can tell index 0 of one row from index 0 of the other. A per-item font family overrides the
     * bar's.
     */
    private View createButton(TabItem item, int i, int gravity, NavBarConfig config) {

        final SimpleItemView view = new SimpleItemView(getContext(), item);
        view.setId(i);
        view.setTag(gravity == Gravity.LEFT ? "left" : "right");

        view.setTextSize(item.fontSize);
        view.setTextStyle(item.fontWeight);
        view.setTextLabel(item.fontFamily == null ? config.fontFamily : item.fontFamily);
        view.setTextColor(item.textColor);
        view.setText(item.text);
        view.setGravity(Gravity.CENTER);
        // nice touch area
        view.setMinimumWidthPx(dpToPx(30));

        // image
        view.setIconUrl(item.imageUrl);

        return view;
    }

    /**
     * Here a true config.visible hides the back button, and the left button update sets it to true
     * when buttons replace the back button. An existing button only changes visibility; a new one
     * is built only when config.visible is false.
     */
    private void updateBackButton(NavBarConfig config) {
        if (backButton != null) {
            if (config.visible) {
                backButton.setVisibility(View.GONE);
            } else {
                backButton.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (config.visible) return;

        backButton = new TextView(getContext());
        backButton.setId(BASE_ID);

        FontManager.setTextSize(backButton, config.fontSize, false);
        backButton.setTypeface(Typeface.defaultFromStyle(config.fontStyle));
        FontManager.applyFont(backButton, config.fontFamily);
        backButton.setTextColor(config.textColor);
        // The label is config.name when it is non-null and at most five characters long; otherwise
        // it is the shared back label.
        backButton.setText(config.name != null && config.name.length() <= 5 ? config.name : UiStrings.backLabel);

        // A header item supplies its own icon through loadIcon; otherwise an arrow drawable is
        // chosen by layout direction. Both are placed on the start side by the relative
        // compound-drawable call.
        if (config.header != null) {
            loadIcon(config.header, backButton);
        } else {
            final boolean rtl = LayoutDirection.isRtl(getContext());
            Drawable drawable = rtl
                    ? MenuArrowDrawable.create(config.textColor, getResources())
                    : ArrowDrawable.create(config.textColor, getResources());
            backButton.setCompoundDrawablesRelative(drawable, null, null, null);
        }
        backButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // 70dp matches the title's default side padding, so a back button this wide does not cover
        // centred title text.
        backButton.setMinWidth(dpToPx(70));


        final FrameLayout.LayoutParams params = LayoutParamsFactory.createFrameParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.setMarginStart(dpToPx(8));
        params.gravity = Gravity.START;

        backButton.setLayoutParams(params);
        container.addView(backButton);

        backButton.setOnClickListener(this);
    }

    /**
     * Three cases: null items leave only the back button to manage, an empty list clears the row
     * and shows the back button, and a non-empty list hides the back button and rebuilds the row.
     */
    private void updateLeftButtons(NavBarConfig config) {

        // back button
        if (config.items == null) {
            updateBackButton(config);
            return;
        }

        // empty list
        if (config.items.size() == 0) {
            if (leftButtons != null) leftButtons.removeAllViews();
            config.visible = false;

            updateBackButton(config);
            return;
        }

        config.visible = true;
        updateBackButton(config);

        // The row is created once and is then cleared and refilled on each call, so repeated
        // updates do not stack duplicate rows.
        if (leftButtons == null) {
            leftButtons = new LinearLayout(getContext());
            leftButtons.setOrientation(LinearLayout.HORIZONTAL);

            final FrameLayout.LayoutParams params = LayoutParamsFactory.createFrameParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.START;
            leftButtons.setLayoutParams(params);
            container.addView(leftButtons);
        } else {
            leftButtons.removeAllViews();
        }

        View view;
        LinearLayout.LayoutParams params;
        for (int i = 0; i < config.items.size(); i++) {
            view = createButton(config.items.get(i), i, Gravity.LEFT, config);

            params = LayoutParamsFactory.createLinearParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.setMarginStart(dpToPx(8));
            view.setLayoutParams(params);

            leftButtons.addView(view);

            view.setOnClickListener(this);
        }
    }

    /**
     * Null leaves any existing row untouched. An empty list clears an existing row; with no row
     * yet, an empty row is still added.
     */
    private void updateRightButtons(NavBarConfig config) {

        if (config.extraItems == null) return;

        // empty
        if (config.extraItems.size() == 0 && rightButtons != null) {
            rightButtons.removeAllViews();
            return;
        }

        if (rightButtons == null) {
            rightButtons = new LinearLayout(getContext());
            rightButtons.setOrientation(LinearLayout.HORIZONTAL);

            final FrameLayout.LayoutParams params = LayoutParamsFactory.createFrameParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.END;
            rightButtons.setLayoutParams(params);
            container.addView(rightButtons);
        } else {
            rightButtons.removeAllViews();
        }

        View view;
        LinearLayout.LayoutParams params;
        // Items are added from last to first, so the first item ends up nearest the end edge; each
        // still uses its original index as its id.
        for (int i = config.extraItems.size() - 1; i >= 0; i--) {
            view = createButton(config.extraItems.get(i), i, Gravity.RIGHT, config);

            params = LayoutParamsFactory.createLinearParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.setMarginEnd(dpToPx(8));
            view.setLayoutParams(params);

            rightButtons.addView(view);

            view.setOnClickListener(this);
        }
    }

    /**
     * Acts only when a back button exists. When that button is wider than 70dp, the left padding
     * becomes its width, plus 15dp if the title text is at least as wide as the width minus twice
     * the right padding. Example at density 2: a 160px button and a 300px title with 250px of
     * space give 160 + 30 = 190px. Otherwise the left padding is reset to 70dp, and the right
     * padding is kept.
     */
    private void adjustTitlePadding() {
        // back button not exist
        if (backButton == null) return;

        int paddingRight = titleView.getPaddingRight();

        final String title = titleView.getText().toString();
        final int spaceWidth = titleView.getWidth() - paddingRight * 2;
        int measureWidth = (int) titleView.getPaint().measureText(title);

        int leftWidth = dpToPx(70);
        if (leftWidth < backButton.getWidth()) {
            // overlap
            int addition = measureWidth >= spaceWidth ? dpToPx(15) : 0;
            leftWidth = backButton.getWidth() + addition;
        }

        // re-padding title if overlap
        titleView.setPadding(leftWidth, 0, paddingRight, 0);
    }

    /**
     * Creates container and titleView, so it must be called once before any other method. The
     * title is added before the button rows, so in the FrameLayout the buttons draw above it and
     * get touches where they overlap.
     */
    public void bind(NavBarConfig config) {

        this.config = config;
        setOrientation(LinearLayout.VERTICAL);

        // 1. bar container
        container = new FrameLayout(getContext());

        LinearLayout.LayoutParams params = LayoutParamsFactory.createLinearParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT, getBarHeightPx());
        container.setLayoutParams(params);
        addView(container);
        // The background goes on the whole bar, not only the container, so it also covers any top
        // margin added for a translucent status bar.
        setBarBackground(config.createIcon());

        // 2. title
        titleView = new TextView(getContext());
        titleView.setId(DOUBLE_TAP_ID);

        FontManager.setTextSize(titleView, config.fontSize, false);
        titleView.setTypeface(Typeface.defaultFromStyle(config.fontStyle));
        FontManager.applyFont(titleView, config.fontFamily);
        titleView.setTextColor(config.textColor);

        titleView.setText(config.title);
        titleView.setSingleLine(true);
        // Equal 70dp padding on both sides keeps the text centred while leaving room for side
        // buttons; adjustTitlePadding may later widen the left side.
        titleView.setPadding(dpToPx(70), 0, dpToPx(70), 0);
        titleView.setGravity(Gravity.CENTER);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setOnClickListener(this);

        final FrameLayout.LayoutParams targetParams = LayoutParamsFactory.createFrameParams();
        targetParams.gravity = Gravity.CENTER;
        titleView.setLayoutParams(targetParams);
        container.addView(titleView);

        // 3.1 left buttons if exists
        updateLeftButtons(config);
        // 3.2 right buttons if exists
        updateRightButtons(config);
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
        config.textColor = color;
    }

    public void setTitleSize(int size) {
        FontManager.setTextSize(titleView, size, false);
        config.fontSize = size;
    }

    /**
     * An empty URL leaves the target unchanged. URLs not starting with http are built at once from
     * resources, and http URLs load through a callback that sets the drawable later. Both paths
     * size the drawable from its intrinsic size and the item's cornerRadius, then place it on the
     * start side.
     */
    private void loadIcon(final TabItem item, final TextView target) {

        final String url = item.imageUrl;
        if (ViewIds.isNullOrEmpty(url)) return;

        // is resource file
        if (!url.startsWith("http")) {
            final Drawable drawable = item.createIconDrawable(getResources());
            final int width = drawable.getIntrinsicWidth(), height = drawable.getIntrinsicHeight();
            final ImageSize size = ImageLoader.computeSize(item.cornerRadius, width, height);

            drawable.setBounds(0, 0, (int) size.width, (int) size.height);
            target.setCompoundDrawablesRelative(drawable, null, null, null);
            return;
        }

        // http
        ImageLoader.load(url, new ImageLoader.ImageCallback() {
            @Override
            public void onLoaded(Drawable drawable) {
                final int width = drawable.getIntrinsicWidth(), height = drawable.getIntrinsicHeight();
                final ImageSize size = ImageLoader.computeSize(item.cornerRadius, width, height);

                // scaled image
                drawable.setBounds(0, 0, (int) size.width, (int) size.height);
                target.setCompoundDrawablesRelative(drawable, null, null, null);
            }
        });
    }

    /**
     * Each key is applied only when it is present and non-null, so a partial update leaves the
     * other settings as they are.
     */
    public void applyJson(JsonContext reader) {

        // 1. title
        if (!reader.isNull("color"))
            setTitleColor(ColorParser.parseColor(reader.optString("color"), Color.BLACK));

        if (!reader.isNull("fontSize"))
            setTitleSize(reader.optInt("fontSize"));

        if (!reader.isNull("fontFamily"))
            setTitleFontFamily(reader.optString("fontFamily"));

        if (!reader.isNull("fontWeight"))
            setFontStyle(ColorParser.parseFontWeight(reader.optString("fontWeight")));

        // 2. bar color
        if (!reader.isNull("background") || !reader.isNull("shadow")) {
            setBarColors(reader.optString("background", null), reader.optString("shadow", null));
        }

        // 3. left buttons
        if (!reader.isNull("hideBackButton") || !reader.isNull("leftButtons")) {
            // If only hideBackButton is given, the array is null and config.items becomes null, so
            // only the back button is toggled. When items is non-null, updateLeftButtons
            // overwrites config.visible from the list, and the hideBackButton value then has no
            // effect.
            JsonArrayView array = reader.optJSONBundle("leftButtons");
            List<TabItem> list = array != null ? new ArrayList<TabItem>() : null;
            TabItem item;
            JsonContext object;
            // fill
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    object = array.getObject(i);
                    item = new TabItem(config.getModuleContext());
                    item.text = object.optString("text");
                    item.textColor = ColorParser.parseColor(object.optString("color"), config.textColor);
                    // Per-button defaults are font size 17 and scale 4, with colour falling back
                    // to the bar's text colour; iconPath is resolved through the config.
                    item.fontSize = object.optInt("fontSize", 17);
                    item.fontFamily = object.optString("fontFamily", null);
                    item.fontWeight = ColorParser.parseFontWeight(object.optString("fontWeight"));
                    // paths
                    item.imageUrl = config.resolvePath(object.optString("iconPath"));
                    item.cornerRadius = object.optInt("scale", 4);
                    list.add(item);
                }
            }
            config.items = list;

            config.visible = reader.optBoolean("hideBackButton", config.visible);

            updateLeftButtons(config);
        }

        // 4. right buttons
        if (!reader.isNull("rightButtons")) {
            // Unlike the left buttons, this list is never null, so a present but empty or
            // unreadable rightButtons value clears the row.
            JsonArrayView array = reader.optJSONBundle("rightButtons");
            List<TabItem> list = new ArrayList<TabItem>();
            TabItem item;
            JsonContext object;
            // fill
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    object = array.getObject(i);
                    item = new TabItem(config.getModuleContext());
                    item.text = object.optString("text");
                    item.textColor = ColorParser.parseColor(object.optString("color"), config.textColor);
                    item.fontSize = object.optInt("fontSize", 17);
                    item.fontFamily = object.optString("fontFamily", null);
                    item.fontWeight = ColorParser.parseFontWeight(object.optString("fontWeight"));
                    // paths
                    item.imageUrl = config.resolvePath(object.optString("iconPath"));
                    item.cornerRadius = object.optInt("scale", 4);
                    list.add(item);
                }
            }
            config.extraItems = list;

            updateRightButtons(config);
        }

    }

    /**
     * Empty strings keep the previous values, and 0xFFDDDDDD is the fallback passed when parsing
     * the shadow colour. The background drawable is then rebuilt from the whole config.
     */
    public final void setBarColors(String background, String shadow) {
        if (!StringUtils.isEmpty(background)) config.background = background;
        if (!StringUtils.isEmpty(shadow)) config.shadowColor = ColorParser.parseColor(shadow, 0xFFDDDDDD);

        setBarBackground(config.createIcon());
    }

    public final void setBarBackground(Drawable drawable) {
        setBackground(drawable);
    }

    /**
     * Changes the container's existing layout params in place, using the status bar height when
     * translucent and zero otherwise; getContentTop reads the same margin.
     */
    public void setContentTopMargin(boolean isTranslucent, int statusBarHeight) {
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        params.topMargin = isTranslucent ? statusBarHeight : 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // re-padding the title once the back button has its width
        post(new Runnable() {
            @Override
            public void run() {
                adjustTitlePadding();
            }
        });
    }

    public void setTitleFontFamily(String name) {
        FontManager.applyFont(titleView, name);
        config.fontFamily = name;
    }

    /**
     * Returns early when the state is unchanged, so animations are not replayed. Otherwise the
     * base class records the new state, then the slide animation starts and visibility is
     * switched.
     */
    @Override
    public final void setHidden(boolean hidden, boolean animated) {
        if (hidden == isHidden()) return;
        super.setHidden(hidden, animated);

        int target;
        if (hidden) {
            if (animated) AnimationHelper.slideOutToTop(this);
            target = View.GONE;
        } else {
            if (animated) AnimationHelper.slideInFromTop(this);
            target = View.VISIBLE;
        }
        setVisibility(target);
    }

}
