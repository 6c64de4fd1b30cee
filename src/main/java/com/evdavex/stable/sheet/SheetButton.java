/*
 * A clickable frame holding a centred, multi-line label; it serves as the sheet's title row and as
 * the base of the item and cancel buttons. Its colour setters build backgrounds through
 * Backgrounds and round only the top corners by default, which suits the title row at the top of
 * the list. Subclasses swap in other radii.
 */
package com.evdavex.stable.sheet;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdavex.stable.images.FontManager;
import com.evdavex.stable.web.ScreenMetrics;

class SheetButton extends FrameLayout {

    /**
     * The radii arrays below use top-left, top-right, bottom-right, bottom-left order, the order
     * Backgrounds expands.
     */
    static final float defaultRadius = StyleConfig.cornerRadius;

    public static final float[] topRadii = new float[]{defaultRadius, defaultRadius, 0, 0};
    public static final float[] bottomRadii = new float[]{0, 0, defaultRadius, defaultRadius};
    public static final float[] noRadii = new float[]{0, 0, 0, 0};
    public static final float[] allRadii = new float[]{defaultRadius, defaultRadius, defaultRadius, defaultRadius};


    /**
     * Row kinds that SheetItemView reads to choose its corner rounding.
     */
    public static final int UPPER = 0;
    public static final int NORMAL = 1;
    public static final int LOWER = 2;


    private TextView label;

    public void setFillColor(int color){
        setBackground(Backgrounds.roundedBackground(SheetButton.topRadii, color));
    }

    public void setTextColor(int color){
        label.setTextColor(color);
    }

    public void setColors(int backgroundColor, int pressedBackground) {
        StateListDrawable d = Backgrounds.pressableBackground(SheetButton.topRadii, backgroundColor, pressedBackground);
        setBackground(d);
    }

    public void setPressedColors(int text, int textPressed) {
        ColorStateList stateList = Backgrounds.stateColors(text, textPressed);
        setTextColorList(stateList);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setTextColorList(ColorStateList colorList){
        label.setTextColor(colorList);
    }

    SheetButton(Context context) {
        super(context);

        // Clickable, so the frame takes touches and shows its pressed-state background.
        setClickable(true);

        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        FontManager.setTextSize(label, 16, false);
        label.setSingleLine(false);
        // At least 34 dp tall, with a 15 dp inset on the sides and 5 dp top and bottom, so a row
        // is never shorter than 44 dp.
        label.setMinimumHeight(ScreenMetrics.dpToPx(34));

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        int h = ScreenMetrics.dpToPx(15);
        int v = ScreenMetrics.dpToPx(5);
        lp.setMargins(h, v, h, v);
        label.setLayoutParams(lp);
        addView(label);
    }
}
