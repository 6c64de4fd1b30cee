/*
 * Accumulates top and bottom pixel offsets through add and subtract calls, then shrinks a
 * MarginLayoutParams' margins by them. applyAndReset applies and clears in one step, so the next
 * round starts from zero.
 */
package com.evdavex.stable.menu;

import android.view.ViewGroup;

public class MarginOffset {
    private int bottomOffset = 0;
    private int topOffset = 0;

    public void subtractBottom(int value) {
        this.bottomOffset -= value;
    }

    public void addBottom(int value) {
        this.bottomOffset += value;
    }

    public void applyAndReset(ViewGroup.MarginLayoutParams marginLayoutParams) {
        applyMargins(marginLayoutParams);
        reset();
    }

    /**
     * Only positive totals are applied. After addBottom(10) and subtractBottom(4), the bottom
     * margin drops by 6. A net negative or zero total leaves that margin unchanged.
     */
    public void applyMargins(ViewGroup.MarginLayoutParams marginLayoutParams) {
        int top = this.topOffset;
        if (top > 0) {
            marginLayoutParams.topMargin -= top;
        }
        int bottom = this.bottomOffset;
        if (bottom > 0) {
            marginLayoutParams.bottomMargin -= bottom;
        }
    }

    public void reset() {
        this.topOffset = 0;
        this.bottomOffset = 0;
    }

    public void subtractTop(int value) {
        this.topOffset -= value;
    }

    public void addTop(int value) {
        this.topOffset += value;
    }
}
