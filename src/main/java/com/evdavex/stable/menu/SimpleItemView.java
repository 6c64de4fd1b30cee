/*
 * A horizontal row holding an optional small icon and an optional text, both hidden until content
 * is set. Icon URLs that are empty or the string "null" are ignored. Local paths load
 * synchronously and http URLs load asynchronously. setIconImage then sizes the icon from the
 * item's cornerRadius and makes it visible. The TabItem passed to the constructor is used only for
 * that sizing.
 */
package com.evdavex.stable.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavex.stable.image2.ImageSize;
import com.evdavex.stable.images.FontManager;

public class SimpleItemView extends LinearLayout {

    private ImageView iconView;
    private TextView textView;
    private TabItem item;

    public void setIconUrl(String url) {
        if (isEmptyText(url)) {
            return;
        }
        // Non-http paths are loaded on the calling thread through ImageLoader.loadDrawable.
        if (!url.startsWith("http")) {
            setIconImage(ImageLoader.loadDrawable(url));
            return;
        }
        ImageLoader.loadAsync(url, new ImageLoader.ImageCallback() {

            @Override
            public void onLoaded(Drawable bitmap) {
                setIconImage(bitmap);
            }
        });
    }

    /**
     * Shows the text view even when the text is empty.
     */
    public void setText(String text) {
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
    }

    void initViews() {
        setOrientation(LinearLayout.HORIZONTAL);
        // The icon is a 17 dp square until a loaded image replaces its width and height.
        int size = TabBarBase.dpToPx(17);
        this.iconView = new ImageView(getContext());
        iconView.setVisibility(View.GONE);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        iconView.setLayoutParams(lp);
        addView(iconView);

        this.textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setVisibility(View.GONE);
        // The text fills the row after the icon and centres its content.
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(lp);
        addView(textView);
    }

    public SimpleItemView(Context context, TabItem item) {
        super(context);
        this.item = item;
        initViews();
    }

    public void setTextLabel(String fmt) {
        FontManager.applyFont(textView, fmt);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextStyle(int value) {
        this.textView.setTypeface(Typeface.defaultFromStyle(value));
    }

    /**
     * The literal "null" is treated like an empty string.
     */
    private boolean isEmptyText(String text) {
        return TextUtils.isEmpty(text) || "null".equals(text);
    }

    private void setIconImage(Drawable bitmap) {
        int width = bitmap.getIntrinsicWidth();
        int height = bitmap.getIntrinsicHeight();
        // The computed size replaces the view's width and height before the icon is shown.
        ImageSize rect = ImageLoader.computeSize(item.cornerRadius, width, height);
        iconView.setImageDrawable(bitmap);
        LinearLayout.LayoutParams lp;
        lp = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        lp.width = (int) rect.width;
        lp.height = (int) rect.height;
        iconView.setLayoutParams(lp);
        iconView.setVisibility(View.VISIBLE);
    }

    public void setMinimumWidthPx(int value) {
        this.setMinimumWidth(value);
    }

    public void setTextSize(float size) {
        FontManager.setTextSize(this.textView, size, false);
    }
}
