/*
 * One row of the sheet's list. Its kind picks which corners of the pressable background are
 * rounded, and its position is the value reported when it is tapped. A row built with lastItemLike
 * set shows red text in every state and ignores the style's font colours.
 */
package com.evdavex.stable.sheet;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;

/**
 * Button in ActionSheet
 */
class SheetItemView extends SheetButton {

    final private int kind;
    private int position;
    private boolean lastItemLike;

    public int getPosition() {
        return position;
    }

    @Override
    public void setColors(int backgroundColor, int pressedBackground) {
        // NORMAL rows, and any other kind, stay square so that stacked rows meet flush.
        float[] radii = SheetButton.noRadii;

        if (kind == UPPER) {
            radii = SheetButton.topRadii;
        } else if (kind == LOWER) {
            radii = SheetButton.bottomRadii;
        }

        StateListDrawable d = Backgrounds.pressableBackground(radii, backgroundColor, pressedBackground);
        setBackground(d);
    }

    SheetItemView(Context context, int kind, boolean lastItemLike) {
        super(context);
        this.kind = kind;
        this.lastItemLike = lastItemLike;
    }

    @Override
    public void setPressedColors(int text, int textPressed) {
        if (!lastItemLike) {
            super.setPressedColors(text, textPressed);
        }else{
            ColorStateList stateList = Backgrounds.stateColors(Color.RED, Color.RED);
            setTextColorList(stateList);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
