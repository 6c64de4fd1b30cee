/*
 * Reads flex-layout properties from a style map and writes them onto the FlexItem that
 * getViewStyle returns for the view. applyStyles hands the map to extractNonFlexStyles, which
 * passes each non-null entry to applyFlexProperty. That switch either parses the value and calls a
 * FlexItem setter, returning true, or returns false so that extractNonFlexStyles puts the entry
 * into the result map. The shorthands flex and flexFlow are split into their parts and sent
 * through the same setters, and the parse helpers map keyword values to integer codes.
 */
package com.evdavex.stable.background;

import android.view.View;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.flex.FlexItem;
import com.evdavex.stable.style.UnitValue;
import com.evdavex.stable.style.ValueParser;

import java.util.Set;

class FlexStyleMapper extends StyleHandler {

    public FlexStyleMapper(RefererListener context) {
        super(context);
    }

    @Override
    public final JsonMap applyStyles(View view, JsonMap styles) {
        return extractNonFlexStyles(view, styles);
    }

    /**
     * 分离 Flex 子项属性，仅返回视图级别样式。
     */
    protected JsonMap extractNonFlexStyles(View view, JsonMap styles) {
        // Works on the map returned by copy() rather than on styles itself; entries whose names
        // the switch does not recognise are put into this map under the same name.
        JsonMap result = styles.copy();
        Set keys = styles.keySet();
        for (Object name : keys) {
            Object attr = styles.getValue(name.toString());
            // Null values are skipped here because applyFlexProperty is handed attr.toString().
            if (attr == null) continue;
            if (applyFlexProperty(view, name.toString(), attr.toString())) continue;
            result.putValue(name.toString(), attr);
        }
        return result;
    }

    /**
     * 应用单个 Flex 属性，返回该属性是否已被处理。
     */
    private boolean applyFlexProperty(View view, String name, String value) {
        // Fetched once per property; every case below writes to this same FlexItem, and the
        // default case returns false without touching it.
        FlexItem flexItem = getViewStyle(view);
        switch (name) {
            case "flexBasis": {
                UnitValue v = ValueParser.parseSingleValue(value);
                if (v != null) {
                    applyFlexBasis(view, v.floatValue(), flexItem);
                }
                break;
            }
            case "alignItems":
                flexItem.setAlignItems(parseAlignItems(value));
                break;
            case "flexDirection":
                flexItem.setFlexDirection(parseFlexDirection(value));
                break;
            case "alignContent":
                flexItem.setAlignContent(parseAlignContent(value));
                break;
            case "flex":
                applyFlexShorthand(view, value, flexItem);
                break;
            case "order": {
                // Unlike the other numeric cases, order is read with parseLength from the base
                // class, and the result is truncated to an int by intValue.
                UnitValue v = parseLength(value);
                if (v != null) {
                    flexItem.setOrder(v.intValue());
                }
                break;
            }
            case "flexShrink": {
                UnitValue v = ValueParser.parseSingleValue(value);
                if (v != null) {
                    applyFlexShrink(view, v.floatValue(), flexItem);
                }
                break;
            }
            // Splits the value and re-enters this method: the first part goes through the
            // flexDirection case and a second part through flexWrap, and any further parts are
            // ignored. For example, "column wrap" sets direction 2 and wrap 1.
            case "flexFlow": {
                String[] parts = ValueParser.splitValues(value);
                if (parts != null && parts.length != 0) {
                    applyFlexProperty(view, "flexDirection", parts[0]);
                    if (parts.length > 1) {
                        applyFlexProperty(view, "flexWrap", parts[1]);
                    }
                }
                break;
            }
            case "flexGrow": {
                UnitValue v = ValueParser.parseSingleValue(value);
                if (v != null) {
                    applyFlexGrow(view, v.floatValue(), flexItem);
                }
                break;
            }
            case "flexWrap":
                flexItem.setWrap(parseFlexWrap(value));
                break;
            case "alignSelf":
                flexItem.setAlignSelf(parseAlignSelf(value));
                break;
            case "justifyContent":
                flexItem.setJustifyContent(parseJustifyContent(value));
                break;
            // Unrecognised names return false, so extractNonFlexStyles puts them into its result.
            default:
                return false;
        }
        return true;
    }

    // ================================================================
    // 样式应用
    // ================================================================

    private static void applyFlexShorthand(View view, String value, FlexItem flexItem) {
        // The parsed node's children are read below as grow, shrink and basis; a null parse leaves
        // the FlexItem unchanged.
        UnitValue v = ValueParser.parseValueOrArray(value);
        if (v == null) return;

        // Defaults are grow 0, shrink 1 and basis -2; a negative basis becomes auto in
        // applyFlexBasis.
        float grow = 0, shrink = 1, basis = -2;
        UnitValue[] children = v.getChildren();

        // With one part, a type-1 value sets grow with basis 0, so "2" gives grow 2, shrink 1 and
        // 0 percent. A type-3 value sets basis with grow 1. A type-2 value whose int is -12 gives
        // grow 0 and shrink 0, and any other type-2 value gives grow 1 and shrink 1; both leave
        // basis at -2, which means auto.
        if (children.length == 1) {
            UnitValue child = children[0];
            int type = child.getValueType();
            if (1 == type) {
                grow = child.floatValue();
                basis = 0;
            } else if (3 == type) {
                basis = child.floatValue();
                grow = 1;
            } else if (2 == type) {
                if (-12 == child.intValue()) {
                    grow = 0;
                    shrink = 0;
                } else {
                    grow = 1;
                    shrink = 1;
                }
            } else {
                basis = 0;
            }
        } else if (children.length == 2) {
            grow = children[0].floatValue();
            if (1 != children[1].getValueType()) {
                basis = children[1].floatValue();
                shrink = 1;
            } else {
                shrink = children[1].floatValue();
                basis = 0;
            }
        } else if (children.length >= 3) {
            grow = children[0].floatValue();
            shrink = children[1].floatValue();
            basis = children[2].floatValue();
        } else {
            basis = 0;
        }

        applyFlexGrow(view, grow, flexItem);
        applyFlexShrink(view, shrink, flexItem);
        applyFlexBasis(view, basis, flexItem);
    }

    private static void applyFlexGrow(View view, float grow, FlexItem flexItem) {
        flexItem.setFlexGrow(grow);
    }

    private static void applyFlexShrink(View view, float shrink, FlexItem flexItem) {
        flexItem.setFlexShrink(shrink);
    }

    private static void applyFlexBasis(View view, float basis, FlexItem flexItem) {
        // Values above 1 are an absolute size and negatives mean auto. Values from 0 to 1
        // inclusive are a fraction scaled to percent: 0.5 becomes 50 and 1 becomes 100, while 1.5
        // is set as an absolute 1.5.
        if (basis > 1) {
            flexItem.setFlexBasis(basis);
        } else if (basis < 0) {
            flexItem.setFlexBasisAuto();
        } else {
            flexItem.setFlexBasisPercent(basis * 100);
        }
    }

    // ================================================================
    // 值解析工具方法
    // ================================================================

    private static int parseAlignItems(String value) {
        // Unmatched values, including "stretch", return 4, the same code parseAlignSelf gives for
        // "stretch".
        switch (value) {
            case "flex-start": return 0;
            case "flex-end": return 1;
            case "center": return 2;
            case "baseline": return 3;
        }
        return 4;
    }

    private static int parseAlignSelf(String value) {
        switch (value) {
            case "flex-start": return 0;
            case "flex-end": return 1;
            case "center": return 2;
            case "stretch": return 4;
            case "baseline": return 3;
        }
        // Unmatched values return -1, a code that none of the keywords above maps to.
        return -1;
    }

    private static int parseAlignContent(String value) {
        switch (value) {
            case "center": return 2;
            case "flex-start": return 0;
            case "flex-end": return 1;
            case "space-between": return 3;
            case "space-around": return 4;
        }
        // Unmatched values return 5, which lies outside the codes the keywords above use.
        return 5;
    }

    private static int parseFlexDirection(String value) {
        switch (value) {
            case "row-reverse": return 1;
            case "column": return 2;
            case "column-reverse": return 3;
        }
        // "row" and any unmatched value both give 0.
        return 0;
    }

    private static int parseJustifyContent(String value) {
        switch (value) {
            case "flex-end": return 1;
            case "center": return 2;
            case "space-between": return 3;
            case "space-around": return 4;
        }
        // "flex-start" has no case, so it falls through to 0 along with any unmatched value.
        return 0;
    }

    private static int parseFlexWrap(String value) {
        switch (value) {
            case "wrap": return 1;
            case "wrap-reverse": return 2;
            // Anything other than the two wrap keywords, including "nowrap", gives 0.
            default: return 0;
        }
    }
}
