/*
 * Pins a DateTimePicker to the bottom of a white RelativeLayout and places a three-label button
 * bar directly above it, then forwards setters to either the picker or the bar's labels. Reads go
 * through the picker: getItems passes its list through, and getItemIds maps that list to each
 * Selection's value. Both outer labels share one click listener, which tells them apart by the ids
 * ButtonBar gives them; the middle label only shows text.
 */
package com.evdavex.stable.picker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavex.stable.style.StyleManager;
import com.evdavex.stable.style.TextStyler;

import java.util.ArrayList;
import java.util.List;

public class PickerLayout extends RelativeLayout {
    private DateTimePicker picker;
    private ButtonBar buttonBar;
    /**
     * Bar height in pixels, kept so getTotalHeight can add it to the picker's value without
     * measuring the bar.
     */
    private int buttonBarHeight;
    public List<Selection> getItems() {
        return this.picker.getItems();
    }
    /**
     * Returns null when the picker has no list and an empty list for an empty one; values keep the
     * picker's order.
     */
    public final List<Integer> getItemIds() {
        List<Selection> items = this.picker.getItems();
        if (items != null) {
            List<Integer> list = new ArrayList<>();
            for (Selection selection : items) {
                list.add(selection.getValue());
            }
            return list;
        }
        return null;
    }
    public int getTotalHeight() {
        return this.buttonBarHeight + this.picker.getValue();
    }
    /**
     * Both labels get the same listener, so it can branch on view.getId(), which differs between
     * the two; the middle label gets no listener.
     */
    public void setButtonClickListener(View.OnClickListener onClickListener) {
        this.buttonBar.rightText.setOnClickListener(onClickListener);
        this.buttonBar.leftText.setOnClickListener(onClickListener);
    }
    public void setRightText(String text) {
        this.buttonBar.rightText.setText(text);
    }
    public void setTextSize(int size) {
        this.picker.setTextSize(size);
    }
    public void setLeftText(String text) {
        this.buttonBar.leftText.setText(text);
    }
    public void setMaxLength(int maxLength) {
        this.picker.setItemColor(maxLength);
    }
    public void setMiddleText(String text) {
        this.buttonBar.middleText.setText(text);
    }
    public void setDataListener(OnDataChangedListener listener) {
        this.picker.setListener(listener);
    }
    public void setPickListener(PickerData data) {
        this.picker.setData(data);
    }
    public void setCyclic(boolean cyclic) {
        this.picker.setScrollable(cyclic);
    }
    public void setSelectedColor(int color) {
        this.picker.setItemPadding(color);
    }
    public final void setSelectedIds(List<Integer> ids) {
        this.picker.setSelectedIndices(ids);
    }
    public PickerLayout(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        this.picker = new DateTimePicker(context);
        // The same id anchors the bar's ABOVE rule below; changing one without the other loses the
        // bar's placement above the picker.
        this.picker.setId(-1627127805);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pinned to the bottom, the picker leaves the space above it for the bar, however tall the
        // picker measures.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.picker.setLayoutParams(layoutParams);
        addView(this.picker);
        this.buttonBar = new ButtonBar(context);
        this.buttonBar.setBackgroundColor(-526602);
        this.buttonBarHeight = StyleManager.roundToPx(45);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, buttonBarHeight);
        barParams.addRule(RelativeLayout.ABOVE, -1627127805);
        this.buttonBar.setLayoutParams(barParams);
        addView(this.buttonBar);
    }
    /**
     * Fires the shared click listener as a real tap would, with the left label as the view.
     */
    public void clickLeftButton() {
        this.buttonBar.leftText.performClick();
    }
    /**
     * Row of centred, padded labels added left, middle, right; only the outer two get ids, so only
     * they can be told apart in a click listener.
     */
    private class ButtonBar extends LinearLayout {
        private TextView leftText;
        private TextView middleText;
        private TextView rightText;
        private ButtonBar(Context context) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            setBackgroundColor(-526602);
            this.leftText = new TextView(context);
            this.leftText.setId(-1627127801);
            this.leftText.setGravity(Gravity.CENTER);
            int padding = StyleManager.roundToPx(9);
            this.leftText.setPadding(padding, padding, padding, padding);
            this.leftText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(this.leftText);
            this.middleText = new TextView(context);
            this.middleText.setGravity(Gravity.CENTER);
            this.middleText.setPadding(padding, padding, padding, padding);
            // Zero base width with weight 1 makes the middle label fill whatever width the wrapped
            // outer labels leave.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1.0f;
            this.middleText.setLayoutParams(layoutParams);
            addView(this.middleText);
            this.rightText = new TextView(context);
            this.rightText.setId(-1627127800);
            this.rightText.setGravity(Gravity.CENTER);
            this.rightText.setPadding(padding, padding, padding, padding);
            this.rightText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(this.rightText);
            // These resolve to ButtonBar's own setTextSize(float) and setTextColor, not
            // PickerLayout.setTextSize(int), because a method name declared in the inner class
            // hides the outer class's methods of that name.
            setTextSize(16.0f);
            setTextColor(Color.BLACK);
        }
        void setTextColor(int color) {
            this.leftText.setTextColor(color);
            this.middleText.setTextColor(color);
            this.rightText.setTextColor(color);
        }
        void setTextSize(float size) {
            TextStyler.setTextSize(this.leftText, size);
            TextStyler.setTextSize(this.middleText, size);
            TextStyler.setTextSize(this.rightText, size);
        }
    }
}
