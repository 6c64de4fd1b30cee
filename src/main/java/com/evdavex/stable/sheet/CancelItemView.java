/*
 * A SheetButton for the cancel button that rounds all four corners of its pressable background,
 * because it stands apart from the list, instead of only the top two.
 */
package com.evdavex.stable.sheet;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;

/**
 * A SheetButton specified for cancel in ActionSheetDialog.
 */
class CancelItemView extends SheetButton {

    @Override
    public void setColors(int backgroundColor, int pressedBackground) {
        StateListDrawable d = Backgrounds.pressableBackground(SheetButton.allRadii, backgroundColor, pressedBackground);
        setBackground(d);
    }

    public CancelItemView(Context context) {
        super(context);
    }

}
