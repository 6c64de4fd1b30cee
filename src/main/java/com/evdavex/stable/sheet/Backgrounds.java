/*
 * Builds the drawables and text colours for sheet rows: rounded fills, pressable backgrounds and
 * text colours that react to the pressed state. Radii arrays give four corners in top-left,
 * top-right, bottom-right, bottom-left order.
 */
package com.evdavex.stable.sheet;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;

final class Backgrounds {
    static Drawable roundedBackground(float[] radii, int color) {

        // setCornerRadii takes an x and a y radius for each corner, so each of the four given
        // radii is written twice; the input must hold at least four values.
        float[] real = new float[8];
        real[0] = real[1] = radii[0];
        real[2] = real[3] = radii[1];
        real[4] = real[5] = radii[2];
        real[6] = real[7] = radii[3];

        PaintDrawable d = new PaintDrawable(color);
        d.setCornerRadii(real);

        return d;
    }


    static ColorStateList stateColors(int text, int textPressed) {
        // ColorStateList uses the first entry whose states all match, so pressed-and-enabled comes
        // first and the empty set comes last as a catch-all. Example: a pressed, enabled row gets
        // textPressed, and an idle enabled row gets text.
        final int[][] colorStates = new int[][]{
                {android.R.attr.state_pressed, android.R.attr.state_enabled}, // pressed
                {android.R.attr.state_enabled, android.R.attr.state_focused},
                {android.R.attr.state_enabled}, // enabled
                {android.R.attr.state_focused},
                {android.R.attr.state_window_focused},
                {}  // default
        };
        final int[] colors = new int[]{
                textPressed,
                textPressed,
                text,
                textPressed,
                text,
                text,
        };

        return new ColorStateList(colorStates, colors);
    }

    static StateListDrawable pressableBackground(float[] radii, int backgroundColor, int pressedBackground) {

        float[] real = new float[8];
        real[0] = real[1] = radii[0];
        real[2] = real[3] = radii[1];
        real[4] = real[5] = radii[2];
        real[6] = real[7] = radii[3];

        PaintDrawable d = new PaintDrawable(backgroundColor);
        d.setCornerRadii(real);

        PaintDrawable pressed = new PaintDrawable(pressedBackground);
        pressed.setCornerRadii(real);

        StateListDrawable states = new StateListDrawable();
        // Pressed must come first: StateListDrawable picks the first match, and the empty state
        // set matches every state.
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{}, d);
        return states;
    }
}
