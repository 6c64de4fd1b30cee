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

/**
 * Dialog content holding the picker and a button bar whose layout rule names the picker's id.
 */
public class PickerLayout extends RelativeLayout {
    private DateTimePicker picker;
    private ButtonBar buttonBar;
    private int buttonBarHeight;
    public List<Selection> getItems() {
        return this.picker.getItems();
    }
    /**
     * Null when the picker has no items. Otherwise gives one value per selection, in order.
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
     * Both side buttons share one listener, and callers tell them apart by view id. The middle
     * text gets no listener.
     */
    public void setButtonClickListener(View.OnClickListener onClickListener) {
        this.buttonBar.rightText.setOnClickListener(onClickListener);
        this.buttonBar.leftText.setOnClickListener(onClickListener);
    }
    public void setRightText(String text) {
        this.buttonBar.rightText.setText(text);
    }
    public void setTextSize(int i) {
        this.picker.setTextSize(i);
    }
    public void setLeftText(String text) {
        this.buttonBar.leftText.setText(text);
    }
    public void setMaxLength(int i) {
        this.picker.setItemColor(i);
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
    public void setCyclic(boolean z) {
        this.picker.setScrollable(z);
    }
    public void setSelectedColor(int i) {
        this.picker.setItemPadding(i);
    }
    public final void setSelectedIds(List<Integer> list) {
        this.picker.setSelectedIndices(list);
    }
    public PickerLayout(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        this.picker = new DateTimePicker(context);
        // The bar's layout rule below refers to this id, so the two values must stay equal.
        this.picker.setId(-1627127805);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.picker.setLayoutParams(layoutParams);
        addView(this.picker);
        this.buttonBar = new ButtonBar(context);
        this.buttonBar.setBackgroundColor(-526602);
        // Fixed bar height, also counted in getTotalHeight.
        this.buttonBarHeight = StyleManager.roundToPx(45);
        LayoutParams layoutParam2 = new LayoutParams(LayoutParams.MATCH_PARENT, buttonBarHeight);
        layoutParam2.addRule(RelativeLayout.ABOVE, -1627127805);
        this.buttonBar.setLayoutParams(layoutParam2);
        addView(this.buttonBar);
    }
    /**
     * Runs the same listener as a tap on the left button.
     */
    public void clickLeftButton() {
        this.buttonBar.leftText.performClick();
    }
    private class ButtonBar extends LinearLayout {
        private TextView leftText;
        private TextView middleText;
        private TextView rightText;
        private ButtonBar(Context context) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            setBackgroundColor(-526602);
            this.leftText = new TextView(context);
            // Button ids reach the result listener as the result code.
            this.leftText.setId(-1627127801);
            this.leftText.setGravity(Gravity.CENTER);
            int i9 = StyleManager.roundToPx(9);
            this.leftText.setPadding(i9, i9, i9, i9);
            this.leftText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(this.leftText);
            this.middleText = new TextView(context);
            this.middleText.setGravity(Gravity.CENTER);
            this.middleText.setPadding(i9, i9, i9, i9);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1.0f;
            this.middleText.setLayoutParams(layoutParams);
            addView(this.middleText);
            this.rightText = new TextView(context);
            this.rightText.setId(-1627127800);
            this.rightText.setGravity(Gravity.CENTER);
            this.rightText.setPadding(i9, i9, i9, i9);
            this.rightText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(this.rightText);
            // These resolve to ButtonBar's own methods, not PickerLayout.setTextSize.
            setTextSize(16.0f);
            setTextColor(Color.BLACK);
        }
        void setTextColor(int i) {
            this.leftText.setTextColor(i);
            this.middleText.setTextColor(i);
            this.rightText.setTextColor(i);
        }
        void setTextSize(float f) {
            TextStyler.setTextSize(this.leftText, f);
            TextStyler.setTextSize(this.middleText, f);
            TextStyler.setTextSize(this.rightText, f);
        }
    }
}
