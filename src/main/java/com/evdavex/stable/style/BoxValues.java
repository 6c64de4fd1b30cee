/*
 * Holds a box's position, size, offsets and scale as UnitValues and resolves them to floats. A
 * missing offset or position reads as 0, and a missing size reads as 1. Each setter records in a
 * has* flag which group was given. Once setValues is called, width, height, left and top are read
 * from fixed slots of that array instead of from their own fields. resolveTop and resolveLeft turn
 * a fraction-typed value into a share of the view's current height or width, and convert any other
 * value from dp to px through StyleManager.
 */
package com.evdavex.stable.style;

import android.view.View;

public class BoxValues {

    /**
     * Shared by every instance as the default width, height and scale.
     */
    public static final UnitValue ONE = new UnitValue(1f);
    public static final UnitValue ZERO = new UnitValue(0f);

    private UnitValue left = null, top = null, bottom = null;

    private UnitValue leftOffset, topOffset, rightOffset;
    public float getLeftOffset() {
        return leftOffset != null ? leftOffset.floatValue() : 0f;
    }
    public float getTopOffset() {
        return topOffset != null ? topOffset.floatValue() : 0f;
    }
    public float getRightOffset() {
        return rightOffset != null ? rightOffset.floatValue() : 0f;
    }

    private UnitValue width = ONE, height = ONE, scale = ONE;
    private boolean hasPosition = false, hasSize = false, hasOffsets = false, hasExtra = false,
            usesValues = false;
    /**
     * When usesValues is set, slot 0 is read as width, 4 as height, 2 as left and 5 as top.
     */
    private UnitValue[] values;


    public float getWidth() {
        UnitValue value = usesValues ? values[0]:width;
        // A null slot or field yields 1 rather than 0, matching the ONE default.
        return value != null ? value.floatValue() : 1f;
    }
    public float getHeight() {
        UnitValue value = usesValues ? values[4]: height;
        return value != null ? value.floatValue() : 1f;
    };

    public float resolveTop(View bindings) {
        UnitValue _top = usesValues ? values[5]:top;
        if (_top != null) {
            float value = _top.floatValue();
            // value type 3 is a fraction of the view's size
            if (3 == _top.getValueType()) {
                int height = bindings.getHeight();
                // A view that reports a height of 0, as before layout, gets the bare fraction
                // back. For example, 0.25 with a height of 400 gives 100, but 0.25 with a height
                // of 0 gives 0.25.
                if (height > 0) {
                    return height * value;
                }
                return value;
            } else {
                return StyleManager.toPxFloat(value);
            }

        }
        return 0f;
    }

    public float resolveLeft(View bindings) {
        UnitValue _left = usesValues ? values[2]:left;
        if (_left != null) {
            float value = _left.floatValue();
            // Same rule as resolveTop, but against the view's width.
            if (3 == _left.getValueType()) {
                int width = bindings.getWidth();
                if (width > 0) {
                    return width * value;
                }
                return value;
            } else {
                return StyleManager.toPxFloat(value);
            }
        }
        return 0f;
    }

    public boolean hasValues() {
        return usesValues;
    }

    public boolean hasOffsets() {
        return hasOffsets;
    }

    public boolean hasSize() {
        return hasSize;
    }

    public boolean hasExtra() {
        return hasExtra;
    }

    public boolean hasPosition() {
        return hasPosition;
    }

    public void setRightOffset(UnitValue rightOffset) {
        this.rightOffset = rightOffset;
        hasOffsets = true;
    }

    public void setPosition(UnitValue left, UnitValue top) {
        this.left = left;
        this.top = top;
        this.hasPosition = true;
    }

    public void setTopOffset(UnitValue topOffset) {
        this.topOffset = topOffset;
        hasOffsets = true;
    }

    public void setSize(UnitValue width, UnitValue height) {
        this.width = width;
        this.height = height;
        this.hasSize = true;
    }

    public void setLeftOffset(UnitValue leftOffset) {
        this.leftOffset = leftOffset;
        hasOffsets = true;
    }

    public void setBottom(UnitValue bottom) {
        this.bottom = bottom;
        // A bottom value also marks the box as positioned, the same flag setPosition sets.
        hasPosition = true;
    }

    public void setValues(UnitValue[] values) {
        this.values = values;
        this.usesValues = true;
    }

    public void setScale(UnitValue scale) {
        this.scale = scale;
        this.hasExtra = true;
    }

}
