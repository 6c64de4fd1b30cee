/*
 * Applies JSON properties to a CellListView and reads a few scroll values back. write sends each
 * key to applyProperty, which dispatches by name, and several names accept a hyphenated or a
 * camel-case spelling. Each apply helper reads its own value from the map, and skips the setter
 * when the value is absent. read maps four names to offset arrays or unit-converted scroll
 * offsets, and defers all other names to ComponentModule.
 */
package com.evdavex.stable.listview;

import java.util.Arrays;

import com.evdavex.stable.binding.ComponentModule;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.style.ColorUtils;
import com.evdavex.stable.style.StyleManager;
import com.evdavex.stable.util2.StringUtils;

public class CellListViewPropertyBinder extends ComponentModule<CellListView> {




    public CellListViewPropertyBinder(RefererListener context) {
        super(context);
    }

    @Override
    public void write(CellListView cell, JsonMap props) {
        // Each key is applied once. When both spellings of a property are present, its helper runs
        // twice and reads the hyphenated value both times.
        for (String key : props.keySet()) {
            applyProperty(key, props, cell);
        }
    }

    private void applyCellType(CellListView widget,JsonMap properties) {
        String value;
        // The hyphenated key wins when present; otherwise the camel-case key is read.
        if (!properties.containsKey("cell-type-key")) {
            value = "cellTypeKey";
        } else {
            value = "cell-type-key";
        }
        String type = properties.getString(value);
        if (type != null) {
            widget.setCellType(type);
        }
    }

    private void applyBounces(CellListView list,JsonMap properties) {
        Boolean bounces = properties.getBoolean("bounces");
        if (bounces != null) {
            list.setBounces(bounces.booleanValue());
        }
    }

    private void applyEnableBackToTop(CellListView list,JsonMap properties) {
        // This flag drives setLoadMoreEnabled, which also decides isCancelable and
        // isInsertRefreshEnabled on the list.
        Boolean enable = properties.getBoolean(properties.containsKey("enable-back-to-top") ? "enable-back-to-top" : "scrollToTop");
        if (enable != null) {
            list.setLoadMoreEnabled(enable.booleanValue());
        }
    }

    private void applyLowerThreshold(CellListView list,JsonMap properties) {
        // Only the hyphenated key is read. The value is passed on as is, with no pixel rounding.
        Integer threshold = properties.getInt("lower-threshold");
        if (threshold != null) {
            list.onScrollUpdated(threshold.intValue());
        }
    }

    private void applyRefresherBackground(CellListView list,JsonMap properties) {
        String backgroundColor =  properties.getString("refresher-background");
        if( backgroundColor != null ) {
            // A colour that fails to parse falls back to ColorUtils.WHITE_COLOR.
            list.setRefresherBackground( ColorUtils.parseColorOr( backgroundColor, ColorUtils.WHITE_COLOR ) );
        }
    }

    private void applyRefresherEnabled(CellListView list,JsonMap properties) {
        Boolean enable = properties.getBoolean("refresher-enabled");
        if (enable != null) {
            list.setRefresherEnabled(enable.booleanValue());
        }
    }

    private void applyRefresherThreshold(CellListView list,JsonMap properties) {
        Integer threshold = properties.getInt("refresher-threshold");
        if (threshold != null) {
            // Unlike the lower and upper thresholds, this value is rounded to pixels first.
            list.setRefresherThreshold(StyleManager.roundToPx(threshold.intValue()));
        }
    }

    private void applyRefresherTriggered(CellListView list,JsonMap properties) {
        Boolean triggered = properties.getBoolean("refresher-triggered");
        if (triggered != null) {
            list.setRefresherTriggered( triggered.booleanValue() );
        }
    }

    private void applyScrollEnabled(CellListView list,JsonMap properties) {
        String str;
        if (!properties.containsKey("scroll-enabled")) {
            str = "scrollEnabled";
        } else {
            str = "scroll-enabled";
        }
        Boolean enable = properties.getBoolean(str);
        if (enable == null) {
            return;
        }
        if (enable != null) {
            list.setScrollEnabled(enable.booleanValue());
        }
    }

    private void applyScrollIntoView(CellListView list,JsonMap properties) {
        String itemId = properties.getString("scroll-into-view");
        if (!StringUtils.isEmpty(itemId)) {
            list.scrollIntoView(itemId);
        }
    }

    private void applyScrollLeft(CellListView list,JsonMap properties) {
        Integer scrollLeft = properties.getInt("scroll-left");
        if (scrollLeft != null) {
            int roundToPx = StyleManager.roundToPx(scrollLeft.intValue());
            // The target is absolute (x, 0), so scrollToOffset also scrolls y back to 0. Animation
            // follows the flag as set when this key is handled.
            list.scrollToOffset(roundToPx, 0, list.getScrollWithAnimation());
        }
    }

    private void applyScrollTop(CellListView list,JsonMap properties) {
        Integer scrollTop = properties.getInt("scroll-top");
        if (scrollTop != null) {
            int roundToPx = StyleManager.roundToPx(scrollTop.intValue());
            list.scrollToOffset(0, roundToPx, list.getScrollWithAnimation());
        }
    }

    private void applyScrollWithAnimation(CellListView list,JsonMap properties) {
        Boolean animated = properties.getBoolean("scroll-with-animation");
        if (animated != null) {
            list.setScrollWithAnimation(animated.booleanValue());
        }
    }

    private void applyScrollX(CellListView list,JsonMap properties) {
        String str;
        if (!properties.containsKey("scroll-x")) {
            str = "scrollX";
        } else {
            str = "scroll-x";
        }
        Boolean scrollX = properties.getBoolean(str);
        if (scrollX == null) {
            return;
        }
        // Only true changes state: scroll-x sets state 0, and scroll-y below sets state 2. False
        // leaves the state as it is.
        if (scrollX.booleanValue()) {
            list.setState(0);
        }
    }

    private void applyScrollY(CellListView list,JsonMap properties) {
        String str;
        if (!properties.containsKey("scroll-y")) {
            str = "scrollY";
        } else {
            str = "scroll-y";
        }
        Boolean scrollY = properties.getBoolean(str);
        if (scrollY == null) {
            return;
        }
        if (scrollY.booleanValue()) {
            list.setState(2);
        }
    }

    private void applyShowScrollbar(CellListView list,JsonMap properties) {
        Boolean show = properties.getBoolean("show-scrollbar");
        if (show == null) {
            return;
        }
        list.setShowScrollbar(show.booleanValue());
    }

    private void applyUpperThreshold(CellListView list,JsonMap properties) {
        Integer threshold = properties.getInt("upper-threshold");
        if (threshold != null) {
            list.onCellLayoutChanged(threshold.intValue());
        }
    }

    private java.lang.Object getTopOffsetsList(CellListView widget) {
        // Wraps the single offsets array in a one-element List of int arrays.
        return Arrays.asList(new int[][]{widget.getTopOffsets()});
    }
    private java.lang.Object getLeftOffsetsList(CellListView widget) {
        return Arrays.asList(new int[][]{widget.getLeftOffsets()});
    }

    @Override
    public java.lang.Object read(CellListView list, String name) {
        int i;
        // The name is turned into a code from 0 to 3, or -1 for any other name, which goes to the
        // superclass.
        switch (name) {
            case "lastVisibleIndex":
                i = 0;
                break;
            case "scrollLeft":
                i = 1;
                break;
            case "scrollTop":
                i = 2;
                break;
            case "firstVisibleIndex":
                i = 3;
                break;
            default:
                i = -1;
                break;
        }

        // Code 0 returns the top offsets, code 3 the left offsets, and codes 1 and 2 the x or y
        // scroll offset converted by convertIntPx.
        if (i != 0) {
            int i2;
            if (i != 1) {
                if (i != 2) {
                    return i != 3 ? super.read(list, name) : getLeftOffsetsList(list);
                }
                i2 = list.getScrollOffsetY();
            } else {
                i2 = list.getScrollOffsetX();
            }
            return StyleManager.convertIntPx(i2);
        }
        return getTopOffsetsList(list);
    }

    protected void applyProperty(String key, JsonMap properties, CellListView view) {
        // Keys not listed here are ignored.
        switch (key) {
            case "cellTypeKey":
            case "cell-type-key":
                applyCellType(view, properties);
                return;
            case "upperThreshold":
            case "upper-threshold":
                applyUpperThreshold(view, properties);
                return;
            case "refresher-enabled":
                applyRefresherEnabled(view, properties);
                return;
            case "lower-threshold":
            case "lowerThreshold":
                applyLowerThreshold(view, properties);
                return;
            case "refresher-triggered":
                applyRefresherTriggered(view, properties);
                return;
            case "scrollEnabled":
            case "scroll-enabled":
                applyScrollEnabled(view, properties);
                return;
            case "scroll-x":
            case "scrollX":
                applyScrollX(view, properties);
                return;
            case "scroll-y":
            case "scrollY":
                applyScrollY(view, properties);
                return;
            case "show-scrollbar":
                applyShowScrollbar(view, properties);
                return;
            case "scroll-top":
                applyScrollTop(view, properties);
                return;
            case "bounces":
                applyBounces(view, properties);
                return;
            case "scroll-with-animation":
                applyScrollWithAnimation(view, properties);
                return;
            case "refresher-background":
                applyRefresherBackground(view, properties);
                return;
            case "enable-back-to-top":
            case "scrollToTop":
                applyEnableBackToTop(view, properties);
                return;
            case "scroll-into-view":
                applyScrollIntoView(view, properties);
                return;
            case "refresher-threshold":
                applyRefresherThreshold(view, properties);
                return;
            case "scroll-left":
                applyScrollLeft(view, properties);
                return;
            default:
                return;
        }
    }
}
