/*
 * Applies box-model entries from a style map to an Android view: size, min and max bounds,
 * margins, padding, overflow and text alignment. applyStyles passes the map to filterStyles, which
 * sends each non-null entry through applyProperty by key and returns a copy of the map. In that
 * copy, every entry applyProperty did not handle is put back. Each length is parsed into a
 * UnitValue. When its value type is 1, it is resolved to pixels through the context's unit
 * resolver and stored as a number on the view's FlexItem; otherwise the raw string is stored. The
 * margin and padding shorthands expand into per-side calls that skip their own layout request, and
 * one requestLayout is issued after all four sides are set.
 */
package com.evdavex.stable.background;

import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.flex.FlexItem;
import com.evdavex.stable.input.InputView;
import com.evdavex.stable.layout.FlexContainer;
import com.evdavex.stable.style.UnitValue;
import com.evdavex.stable.style.ValueParser;
import com.evdavex.stable.util2.StringUtils;

class BoxStyleHandler extends StyleHandler {

    public BoxStyleHandler(RefererListener context) {
        super(context);
    }

    @Override
    public final JsonMap applyStyles(View view, JsonMap map) {
        // This method is final, but filterStyles is protected, so a subclass changes behaviour by
        // overriding filterStyles or applyProperty.
        return filterStyles(view, map);
    }

    /**
     * Expands a padding shorthand into per-side calls in top, right, bottom, left order. For
     * example, "4 8" gives top and bottom 4 and left and right 8. Each side runs with needsLayout
     * false, so the single requestLayout at the end covers all four.
     */
    private void applyPadding(View view, String value) {
        String[] splits = ValueParser.splitValues(value);
        // A null split result leaves padding untouched and requests no layout.
        if (splits == null) {
            return;
        }
        if (4 == splits.length) {
            // top right bottom left
            applyPaddingTop(view, splits[0], false);
            applyPaddingRight(view, splits[1], false);
            applyPaddingBottom(view, splits[2], false);
            applyPaddingLeft(view, splits[3], false);
        } else if (2 == splits.length) {
            // top+bottom | left+right
            applyPaddingTop(view, splits[0], false);
            applyPaddingBottom(view, splits[0], false);
            applyPaddingLeft(view, splits[1], false);
            applyPaddingRight(view, splits[1], false);
        } else if (1 == splits.length) {
            // all 4 sides
            applyPaddingTop(view, splits[0], false);
            applyPaddingRight(view, splits[0], false);
            applyPaddingBottom(view, splits[0], false);
            applyPaddingLeft(view, splits[0], false);
        } else {
            // top, left+right, bottom
            applyPaddingTop(view, splits[0], false);
            applyPaddingRight(view, splits[1], false);
            applyPaddingBottom(view, splits[2], false);
            applyPaddingLeft(view, splits[1], false);
        }
        view.requestLayout();
    }

    /**
     * Same expansion rules as applyPadding. Each side is written as a margin on the FlexItem, and
     * layout is again requested once at the end.
     */
    private void applyMargin(View view, String value) {
        String[] splits = ValueParser.splitValues(value);
        if (splits == null) {
            return;
        }
        if (4 == splits.length) {
            // top right bottom left
            applyMarginTop(view, splits[0], false);
            applyMarginRight(view, splits[1], false);
            applyMarginBottom(view, splits[2], false);
            applyMarginLeft(view, splits[3], false);
        } else if (2 == splits.length) {
            // top+bottom | left+right
            applyMarginTop(view, splits[0], false);
            applyMarginBottom(view, splits[0], false);
            applyMarginLeft(view, splits[1], false);
            applyMarginRight(view, splits[1], false);
        } else if (1 == splits.length) {
            // all 4 sides
            applyMarginTop(view, splits[0], false);
            applyMarginRight(view, splits[0], false);
            applyMarginBottom(view, splits[0], false);
            applyMarginLeft(view, splits[0], false);
        } else {
            // top, left+right, bottom
            applyMarginTop(view, splits[0], false);
            applyMarginRight(view, splits[1], false);
            applyMarginBottom(view, splits[2], false);
            applyMarginLeft(view, splits[1], false);
        }
        view.requestLayout();
    }

    /**
     * Loops over the original map's keys but writes only into the copy, so the puts do not disturb
     * the iteration. Null values are skipped without being applied.
     */
    protected JsonMap filterStyles(View view, JsonMap map) {
        JsonMap newMap = map.copy();
        for (String key : map.keySet()) {
            Object value = map.getValue(key);
            if (value == null) {
                continue;
            }
            // A false result means the key is not a box property here, or a textAlign value was
            // not taken. Such entries are put into the returned map for other handlers.
            if (!applyProperty(view, key, value.toString())) {
                // if not applied, add it as is
                newMap.putValue(key, value);
            }
        }
        return newMap;
    }

    /**
     * Returns true when the key was consumed. Each listed key except textAlign counts as consumed
     * whatever its value, even one that cannot be resolved to pixels. Unknown keys return false.
     */
    protected boolean applyProperty(View view, String prop, String value) {
        switch (prop) {
            case "margin":
                applyMargin(view, value);
                return true;
            case "padding":
                applyPadding(view, value);
                return true;
            case "width":
                applyWidth(view, value);
                return true;
            case "height":
                applyHeight(view, value);
                return true;
            case "marginTop":
                applyMarginTop(view, value, true);
                return true;
            case "marginBottom":
                applyMarginBottom(view, value, true);
                return true;
            case "marginLeft":
                applyMarginLeft(view, value, true);
                return true;
            case "marginRight":
                applyMarginRight(view, value, true);
                return true;
            case "paddingTop":
                applyPaddingTop(view, value, true);
                return true;
            case "paddingBottom":
                applyPaddingBottom(view, value, true);
                return true;
            case "paddingLeft":
                applyPaddingLeft(view, value, true);
                return true;
            case "paddingRight":
                applyPaddingRight(view, value, true);
                return true;
            case "minWidth":
                applyMinWidth(view, value);
                return true;
            case "maxWidth":
                applyMaxWidth(view, value);
                return true;
            case "minHeight":
                applyMinHeight(view, value);
                return true;
            case "maxHeight":
                applyMaxHeight(view, value);
                return true;
            case "overflow":
                applyOverflow(view, value);
                return true;
            case "textAlign":
                // The result is passed through, so textAlign on a view that is not a
                // FlexContainer, or with an unknown keyword, is reported as not applied.
                return applyTextAlign(view, value);
        }
        return false;
    }

    /**
     * Only FlexContainer views take text alignment. left, right and center become 0, 1 and 2 on
     * the FlexItem; any other keyword returns false and changes nothing.
     */
    protected boolean applyTextAlign(View view, String value) {
        if (!(view instanceof FlexContainer)) {
            return false;
        }
        FlexItem viewStyle = getViewStyle(view);
        switch (value) {
            case "left":
                viewStyle.setTextAlign(0);
                return true;
            case "right":
                viewStyle.setTextAlign(1);
                return true;
            case "center":
                viewStyle.setTextAlign(2);
                return true;
            default:
                return false;
        }
    }

    /**
     * Views that are not ViewGroups are ignored. hidden stores 1 and turns clipping on unless the
     * FlexItem is marked unclipped. scroll stores 2 and leaves clipping as it was. visible stores
     * 0 and turns clipping off. Other values change nothing.
     */
    protected void applyOverflow(View view, String value) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        FlexItem viewStyle = getViewStyle(view);
        switch (value) {
            case "hidden":
                viewStyle.setOverflow(1);
                if (!viewStyle.isUnclipped()) {
                    setClipChildren(view, true);
                }
                break;
            case "scroll":
                viewStyle.setOverflow(2);
                break;
            case "visible":
                viewStyle.setOverflow(0);
                setClipChildren(view, false);
                break;
        }
    }

    /**
     * The parent is set as well because the parent's clipChildren flag decides whether this view
     * may draw outside its own bounds. The view's own flag only affects its children.
     */
    public static void setClipChildren(final View view, final boolean clipChildren) {
        // applied to the view itself and to its parent
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setClipChildren(clipChildren);
        }
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            viewGroup.setClipChildren(clipChildren);
        } else {
            // no parent yet: retry once the posted task runs
            view.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup viewGroup = (ViewGroup) view.getParent();
                    if (viewGroup != null) {
                        viewGroup.setClipChildren(clipChildren);
                    }
                }
            });
        }
    }

    /**
     * A value of type 1 becomes a pixel number on the FlexItem; any other type keeps the raw
     * string. For an InputView, the native minimum height is also set, with the pixels truncated
     * to an int, so 12.7 becomes 12.
     */
    private void applyMinHeight(View view, String value) {
        FlexItem viewStyle = getViewStyle(view);
        UnitValue unitValue = parseLength(value);
        if (1 == unitValue.getValueType()) {
            float px = resolveLength(unitValue);
            viewStyle.setMinHeight(px);
            if (view instanceof InputView) {
                ((InputView) view).setMinHeight((int) px);
            }
        } else {
            viewStyle.setMinHeightValue(value);
        }
        view.requestLayout();
    }

    /**
     * Same handling as applyMinHeight, applied to the minimum width and to the InputView's native
     * minimum width.
     */
    private void applyMinWidth(View view, String value) {
        FlexItem viewStyle = getViewStyle(view);
        UnitValue unitValue = parseLength(value);
        if (1 == unitValue.getValueType()) {
            float px = resolveLength(unitValue);
            viewStyle.setMinWidth(px);
            if (view instanceof InputView) {
                ((InputView) view).setMinWidth((int) px);
            }
        } else {
            viewStyle.setMinWidthValue(value);
        }
        view.requestLayout();
    }

    /**
     * Same handling as applyMinHeight, applied to the maximum height.
     */
    private void applyMaxHeight(View view, String value) {
        FlexItem viewStyle = getViewStyle(view);
        UnitValue unitValue = parseLength(value);
        if (1 == unitValue.getValueType()) {
            float px = resolveLength(unitValue);
            viewStyle.setMaxHeight(px);
            if (view instanceof InputView) {
                ((InputView) view).setMaxHeight((int) px);
            }
        } else {
            viewStyle.setMaxHeightValue(value);
        }
        view.requestLayout();
    }

    /**
     * Same handling as applyMinHeight, applied to the maximum width.
     */
    private void applyMaxWidth(View view, String value) {
        FlexItem viewStyle = getViewStyle(view);
        UnitValue unitValue = parseLength(value);
        if (1 == unitValue.getValueType()) {
            float px = resolveLength(unitValue);
            viewStyle.setMaxWidth(px);
            if (view instanceof InputView) {
                ((InputView) view).setMaxWidth((int) px);
            }
        } else {
            viewStyle.setMaxWidthValue(value);
        }
        view.requestLayout();
    }

    /**
     * Unlike the min and max bounds, width and height are stored only on the FlexItem and are
     * never copied to an InputView.
     */
    private void applyWidth(View view, String value) {
        FlexItem viewStyle = getViewStyle(view);
        UnitValue unitValue = parseLength(value);
        if (1 == unitValue.getValueType()) {
            viewStyle.setWidth(resolveLength(unitValue));
        } else {
            viewStyle.setWidthValue(value);
        }
        view.requestLayout();
    }

    private void applyHeight(View view, String value) {
        FlexItem viewStyle = getViewStyle(view);
        UnitValue unitValue = parseLength(value);
        if (1 == unitValue.getValueType()) {
            viewStyle.setHeight(resolveLength(unitValue));
        } else {
            viewStyle.setHeightValue(value);
        }
        view.requestLayout();
    }

    /**
     * An empty value is treated as "0", so clearing a margin resets it to zero instead of leaving
     * the old value. needsLayout is false when called from the margin shorthand, which requests
     * layout once itself.
     */
    private void applyMarginLeft(View view, String value, boolean needsLayout) {
        if (StringUtils.isEmpty(value)) {
            value = "0";
        }
        FlexItem viewStyle = getViewStyle(view);
        UnitValue unitValue = parseLength(value);
        if (1 == unitValue.getValueType()) {
            float px = resolveLength(unitValue);
            viewStyle.setMarginLeft(px);
        } else {
            viewStyle.setMarginLeftValue(value);
        }
        if (needsLayout) {
            view.requestLayout();
        }
    }

    private void applyMarginTop(View view, String value, boolean needsLayout) {
        if (StringUtils.isEmpty(value)) {
            value = "0";
        }
        FlexItem viewStyle = getViewStyle(view);
        UnitValue unitValue = parseLength(value);
        if (1 == unitValue.getValueType()) {
            float px = resolveLength(unitValue);
            viewStyle.setMarginTop(px);
        } else {
            viewStyle.setMarginTopValue(value);
        }
        if (needsLayout) {
            view.requestLayout();
        }
    }

    private void applyMarginRight(View view, String value, boolean needsLayout) {
        if (StringUtils.isEmpty(value)) {
            value = "0";
        }
        FlexItem viewStyle = getViewStyle(view);
        UnitValue unitValue = parseLength(value);
        if (1 == unitValue.getValueType()) {
            float px = resolveLength(unitValue);
            viewStyle.setMarginRight(px);
        } else {
            viewStyle.setMarginRightValue(value);
        }
        if (needsLayout) {
            view.requestLayout();
        }
    }

    private void applyMarginBottom(View view, String value, boolean needsLayout) {
        if (StringUtils.isEmpty(value)) {
            value = "0";
        }
        FlexItem viewStyle = getViewStyle(view);
        UnitValue unitValue = parseLength(value);
        if (1 == unitValue.getValueType()) {
            float px = resolveLength(unitValue);
            viewStyle.setMarginBottom(px);
        } else {
            viewStyle.setMarginBottomValue(value);
        }
        if (needsLayout) {
            view.requestLayout();
        }
    }

    /**
     * When the FlexItem does not manage padding and the value resolves to pixels, the view's own
     * padding is changed for this side, with the other three sides kept. The method then returns
     * early and skips the needsLayout request. Values that are not pixels are stored as strings on
     * the FlexItem whether or not padding is managed.
     */
    private void applyPaddingLeft(View view, String value, boolean needsLayout) {
        if (StringUtils.isEmpty(value)) {
            value = "0";
        }
        FlexItem viewStyle = getViewStyle(view);
        UnitValue unitValue = parseLength(value);
        if (1 == unitValue.getValueType()) {
            float px = resolveLength(unitValue);
            // The pixel value is truncated when cast to int, so 7.9 becomes 7 in the view's
            // padding.
            if (!viewStyle.isPaddingManaged()) {
                // use normal padding
                view.setPadding((int) px, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
                return;
            } else {
                viewStyle.setPaddingLeft(px);
            }
        } else {
            viewStyle.setPaddingLeftValue(value);
        }
        if (needsLayout) {
            view.requestLayout();
        }
    }

    /**
     * Same rules as applyPaddingLeft, applied to the top side.
     */
    private void applyPaddingTop(View view, String value, boolean needsLayout) {
        if (StringUtils.isEmpty(value)) {
            value = "0";
        }
        FlexItem viewStyle = getViewStyle(view);
        UnitValue unitValue = parseLength(value);
        if (1 == unitValue.getValueType()) {
            float px = resolveLength(unitValue);
            if (!viewStyle.isPaddingManaged()) {
                // use normal padding
                view.setPadding(view.getPaddingLeft(), (int) px, view.getPaddingRight(), view.getPaddingBottom());
                return;
            } else {
                viewStyle.setPaddingTop(px);
            }
        } else {
            viewStyle.setPaddingTopValue(value);
        }
        if (needsLayout) {
            view.requestLayout();
        }
    }

    /**
     * Same rules as applyPaddingLeft, applied to the right side.
     */
    private void applyPaddingRight(View view, String value, boolean needsLayout) {
        if (StringUtils.isEmpty(value)) {
            value = "0";
        }
        FlexItem viewStyle = getViewStyle(view);
        UnitValue unitValue = parseLength(value);
        if (1 == unitValue.getValueType()) {
            float px = resolveLength(unitValue);
            if (!viewStyle.isPaddingManaged()) {
                // use normal padding
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), (int) px, view.getPaddingBottom());
                return;
            } else {
                viewStyle.setPaddingRight(px);
            }
        } else {
            viewStyle.setPaddingRightValue(value);
        }
        if (needsLayout) {
            view.requestLayout();
        }
    }

    /**
     * Same rules as applyPaddingLeft, applied to the bottom side.
     */
    private void applyPaddingBottom(View view, String value, boolean needsLayout) {
        if (StringUtils.isEmpty(value)) {
            value = "0";
        }
        FlexItem viewStyle = getViewStyle(view);
        UnitValue unitValue = parseLength(value);
        if (1 == unitValue.getValueType()) {
            float px = resolveLength(unitValue);
            if (!viewStyle.isPaddingManaged()) {
                // use normal padding
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), (int) px);
                return;
            } else {
                viewStyle.setPaddingBottom(px);
            }
        } else {
            viewStyle.setPaddingBottomValue(value);
        }
        if (needsLayout) {
            view.requestLayout();
        }
    }

}
