/*
 * Holds a view's left, top, right and bottom edges as plain ints, copied from a View by
 * captureFrom and compared by value. Equality and hashing use only the four edges, not the scale.
 */
package com.evdavex.stable.web2;

import android.view.View;

/**
 * 可用于保存视图大小快照
 *
 */
public final class ViewBounds {
    public int left;
    public int top;
    public int right;
    public int bottom;

    private float scale;

    public ViewBounds(float scale) {
        this.scale = scale;
    }

    public ViewBounds() {
    }

    public void reset() {
        left = top = right = bottom = 0;
    }

    /**
     * A null frame leaves the current edges untouched.
     */
    public void captureFrom(View frame) {
        if (frame != null) {
            this.left = frame.getLeft();
            this.top = frame.getTop();
            this.right = frame.getRight();
            this.bottom = frame.getBottom();
        }
    }

    /**
     * Clears the builder first, so its earlier contents are lost; edges 0, 10, 100, 50 give
     * "[0,10,100,50]".
     */
    public String format(StringBuilder sb) {
        int right1 = right;
        int bottom1 = bottom;
        sb.setLength(0);
        sb.append('[');
        sb.append(left);
        sb.append(',');
        sb.append(top);
        sb.append(",");
        sb.append(right1);
        sb.append(',');
        sb.append(bottom1);
        sb.append(']');
        return sb.toString();
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public final boolean isEmpty() {
        // Zero or negative width or height counts as empty: edges 5, 0, 5, 10 have zero width.
        return left >= right || top >= bottom;
    }

    @Override
    public String toString() {
        return format(new StringBuilder(32));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || ViewBounds.class != o.getClass()) {
            return false;
        }

        ViewBounds bounds = (ViewBounds) o;
        return left == bounds.left && top == bounds.top
                && right == bounds.right && bottom == bounds.bottom;
    }

    @Override
    public int hashCode() {
        // Edges 1, 2, 3, 4 hash to ((1*31+2)*31+3)*31+4 = 31810.
        int result = left;
        result = 31 * result + top;
        result = 31 * result + right;
        result = 31 * result + bottom;
        return result;
    }
}
