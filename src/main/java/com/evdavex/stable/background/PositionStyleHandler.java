/*
 * Applies positioning entries from a style map to a view's FlexItem: the position type, the left,
 * top, right and bottom offsets, the z-index and display. applyStyles reads these keys in a fixed
 * order and returns the same map, so no entry is removed for later handlers. applyPositionType and
 * applyZIndex each check the value stored by the other. As a result, an absolute view with a
 * positive z-index becomes clickable whichever of the two is set last, including across separate
 * calls.
 */
package com.evdavex.stable.background;

import android.view.View;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.style3.DisplayKeywords;
import com.evdavex.stable.flex.FlexItem;
import com.evdavex.stable.style.UnitValue;
import com.evdavex.stable.style.ValueConversions;

class PositionStyleHandler extends StyleHandler {

    public PositionStyleHandler(RefererListener context) {
        super(context);
    }

    @Override
    public final JsonMap applyStyles(View view, JsonMap map) {
        return applyPositionProperties(view, map);
    }

    /**
     * position is read before the offsets and z-index, so the z-index check in applyZIndex sees
     * the position type from the same map.
     */
    protected JsonMap applyPositionProperties(View view, JsonMap map) {
        Object pos = map.opt("position");
        if (pos != null) {
            applyPositionType(view, pos.toString());
        }
        Object left = map.opt("left");
        if (left != null) {
            applyLeft(view, left.toString());
        }
        Object top = map.opt("top");
        if (top != null) {
            applyTop(view, top.toString());
        }
        Object right = map.opt("right");
        if (right != null) {
            applyRight(view, right.toString());
        }
        Object bottom = map.opt("bottom");
        if (bottom != null) {
            applyBottom(view, bottom.toString());
        }
        Object zIndex = map.opt("zIndex");
        if (zIndex != null) {
            // toInteger can produce a null Integer here, and applyZIndex returns on null without
            // changing anything.
            applyZIndex(view, ValueConversions.toInteger(zIndex));
        }
        Object display = map.opt("display");
        if (display != null) {
            applyDisplay(view, display.toString());
        }
        Object top2 = map.opt("top");
        if (top2 != null) {
            applyTop(view, top2.toString());
        }
        return map;
    }

    /**
     * Only codes -12 and -13 from DisplayKeywords.parsePosition are acted on. The first stores
     * display 1 and sets the view GONE, so it takes no layout space. The second stores display 0
     * and makes it VISIBLE. Any other code leaves both unchanged.
     */
    private void applyDisplay(View view, String value) {
        int display = DisplayKeywords.parsePosition(value);
        if (display == -12) {
            FlexItem viewStyle = getViewStyle(view);
            viewStyle.setDisplay(1);
            view.setVisibility(View.GONE);
        } else if (display == -13) {
            FlexItem viewStyle = getViewStyle(view);
            viewStyle.setDisplay(0);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the z-index and requests layout. The view is made clickable only when the z-index is
     * positive and the position type is already 2. Nothing in this class calls
     * setClickable(false), so lowering the z-index later does not undo the flag.
     */
    private void applyZIndex(View view, Integer value) {
        if (value == null) {
            return;
        }
        int zIndex = value;
        FlexItem viewStyle = getViewStyle(view);
        viewStyle.setZIndex(zIndex);
        view.requestLayout();
        if (zIndex > 0 && 2 == viewStyle.getPositionType()) {
            // absolute views with a positive z-index consume touches
            view.setClickable(true);
        }
    }

    /**
     * Type 1 values are resolved to pixels; others are stored as raw strings, the same split used
     * for box lengths.
     */
    private void applyRight(View view, String value) {
        FlexItem viewStyle = getViewStyle(view);
        UnitValue unitValue = parseLength(value);
        if (1 == unitValue.getValueType()) {
            viewStyle.setPositionRight(resolveLength(unitValue));
        } else {
            viewStyle.setPositionRightValue(value);
        }
        view.requestLayout();
    }

    private void applyBottom(View view, String value) {
        FlexItem viewStyle = getViewStyle(view);
        UnitValue unitValue = parseLength(value);
        if (1 == unitValue.getValueType()) {
            viewStyle.setPositionBottom(resolveLength(unitValue));
        } else {
            viewStyle.setPositionBottomValue(value);
        }
        view.requestLayout();
    }

    private void applyLeft(View view, String value) {
        FlexItem viewStyle = getViewStyle(view);
        UnitValue unitValue = parseLength(value);
        if (1 == unitValue.getValueType()) {
            viewStyle.setPositionLeft(resolveLength(unitValue));
        } else {
            viewStyle.setPositionLeftValue(value);
        }
        view.requestLayout();
    }

    private void applyTop(View view, String value) {
        FlexItem viewStyle = getViewStyle(view);
        UnitValue unitValue = parseLength(value);
        if (1 == unitValue.getValueType()) {
            viewStyle.setPositionTop(resolveLength(unitValue));
        } else {
            viewStyle.setPositionTopValue(value);
        }
        view.requestLayout();
    }

    /**
     * Any keyword other than static, absolute or fixed, including relative, stores type 1.
     */
    private void applyPositionType(View view, String value) {
        FlexItem viewStyle = getViewStyle(view);
        // 0 static, 2 absolute, 3 fixed, 1 otherwise
        int prop = parsePositionType(value);
        viewStyle.setPositionType(prop);
        if (2 == prop) {
            // absolute views with a positive z-index consume touches
            if (viewStyle.getZIndex() > 0) {
                view.setClickable(true);
            }
        }
    }

    /**
     * A switch on a null String throws NullPointerException, so callers must pass a non-null
     * value, as applyPositionProperties does.
     */
    public static int parsePositionType(String value) {
        switch (value) {
            case "static":
                return 0;
            case "absolute":
                return 2;
            case "fixed":
                return 3;
            default:
                return 1;
        }
    }

}
