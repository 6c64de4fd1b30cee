/*
 * Maps grid-specific JSON style properties onto GridView setters, and passes every other name to
 * the list-view binder. Each apply method reads its value under the same key as the property name
 * and returns without change when the value is missing. Lengths go through StyleManager.toPxFloat
 * and are truncated to int pixels. read answers "column-count" from the view's live span count.
 */
package com.evdavex.stable.grid;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.listview.CellListView;
import com.evdavex.stable.listview.CellListViewPropertyBinder;
import com.evdavex.stable.listview.WidthMode;
import com.evdavex.stable.style.StyleManager;
import com.evdavex.stable.style.ValueParser;

import android.graphics.RectF;

public class GridViewFactory extends CellListViewPropertyBinder {

    public GridViewFactory(RefererListener host) {
        super(host);
    }

    @Override
    protected void applyProperty(String name, JsonMap value, CellListView target) {
        GridView view = (GridView) target;
        // Keys other than these seven fall through to the parent binder.
        switch (name) {
            case "aspect-ratio":
                applyAspectRatio(view, value);
                break;
            case "column-width":
                applyColumnWidth(view, value);
                break;
            case "column-count":
                applyColumnCount(view, value);
                break;
            case "horizontal-spacing":
                applyHorizontalSpacing(view, value);
                break;
            case "inset":
                applyInset(view, value);
                break;
            case "stretch-mode":
                applyStretchMode(view, value);
                break;
            case "vertical-spacing":
                applyVerticalSpacing(view, value);
                break;
            default:
                super.applyProperty(name, value, view);
                break;
        }
    }

    private void applyAspectRatio(GridView view, JsonMap value) {
        // The ratio is unitless, so it is passed on without pixel conversion.
        Float aspectRatio = value.getFloat("aspect-ratio");
        if (aspectRatio != null) {
            view.setAspectRatio(aspectRatio);
        }
    }

    private void applyColumnWidth(GridView view, JsonMap value) {
        Float columnWidth = value.getFloat("column-width");
        if (columnWidth != null) {
            // The converted float is truncated; for example, 120.7 becomes 120.
            view.setColumnWidth((int) StyleManager.toPxFloat(columnWidth));
        }
    }

    private void applyColumnCount(GridView view, JsonMap value) {
        Integer columnCount = value.getInteger("column-count");
        // Zero or negative counts are ignored, which keeps the decoration's span divisor positive
        // on this path.
        if (columnCount == null || columnCount <= 0) {
            return;
        }
        view.setColumnCount(columnCount);
    }

    private void applyHorizontalSpacing(GridView view, JsonMap value) {
        Float horizontalSpacing = value.getFloat("horizontal-spacing");
        if (horizontalSpacing != null) {
            // horizontal-spacing ends up in GridItemOffsets.spacingY, which is used for the gaps
            // between columns in vertical mode.
            view.setHorizontalSpacing((int) StyleManager.toPxFloat(horizontalSpacing));
        }
    }

    // Accepts one, two, three or four values, in the order of CSS margins.
    private void applyInset(GridView view, JsonMap value) {
        // Each part goes through the inherited resolveIndex; no toPxFloat conversion happens here.
        String string = value.getString("inset");
        String[] values = ValueParser.splitValues(string);
        // A null split leaves the current inset untouched.
        if (values == null) {
            return;
        }
        RectF insets = new RectF();
        // Four parts run clockwise from the top: top, right, bottom, left.
        if (4 == values.length) {
            insets.top = resolveIndex(values[0]);
            insets.right = resolveIndex(values[1]);
            insets.bottom = resolveIndex(values[2]);
            insets.left = resolveIndex(values[3]);
        } else if (2 == values.length) {
            insets.top = insets.bottom = resolveIndex(values[0]);
            insets.left = insets.right = resolveIndex(values[1]);
        } else if (1 == values.length) {
            final float value2 = resolveIndex(values[0]);
            insets.set(value2, value2, value2, value2);
        } else {
            // Every other length lands here and reads parts 0 to 2 as top, left-and-right, and
            // bottom, so it needs at least three parts.
            insets.top = resolveIndex(values[0]);
            insets.left = insets.right = resolveIndex(values[1]);
            insets.bottom = resolveIndex(values[2]);
        }
        view.setInset(insets);
    }

    private void applyStretchMode(GridView view, JsonMap value) {
        String mode = value.getString("stretch-mode");
        // The name is resolved through WidthMode.fromName and stored on the view.
        view.setStretchMode(WidthMode.fromName(mode));
    }

    private void applyVerticalSpacing(GridView view, JsonMap value) {
        Float verticalSpacing = value.getFloat("vertical-spacing");
        if (verticalSpacing != null) {
            // vertical-spacing ends up in GridItemOffsets.spacingX, which is used for the gap
            // after each item in vertical mode.
            view.setVerticalSpacing((int) StyleManager.toPxFloat(verticalSpacing));
        }
    }

    @Override
    public Object read(CellListView view, String name) {
        // Only column-count is answered here, as a boxed int taken from the current span count.
        switch (name) {
            case "column-count":
                return getColumnCountOf(view);
            default:
                return super.read(view, name);
        }
    }

    private Object getColumnCountOf(CellListView view) {
        // The cast requires the view to be a GridView.
        GridView gridView = ((GridView) view);
        return gridView.getColumnCount();
    }
}
