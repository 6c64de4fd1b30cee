/*
 * Maps CSS unit names to small integer indices and back; the index kept in UnitValue.unit is a
 * position in UNITS.
 */
package com.evdavex.stable.style;

import java.util.Hashtable;

public class CssUnit {

    static final String[] UNITS = new String[]{"px","%","vw","vh","rem", "deg", "rpx", "em"};
    /**
     * Must stay in step with UNITS: each name maps to its position there.
     */
    private static final Hashtable<String, Integer> unitIndexByName = new Hashtable<>();

    static {
        unitIndexByName.put("px", 0);
        unitIndexByName.put("%", 1);
        unitIndexByName.put("vw", 2);
        unitIndexByName.put("vh", 3);
        unitIndexByName.put("rem", 4);
        unitIndexByName.put("deg", 5);
        unitIndexByName.put("rpx", 6);
        unitIndexByName.put("em", 7);
    }

    public static String getUnitName(int unit) {
        if (unit > -1&&unit<UNITS.length) {
            return UNITS[unit];
        }
        return "";
    }

    public static int getUnitIndex(String unitName) {
        // Lookup ignores case, so "PX" gives 0. Unknown names give -1, and a null name throws.
        Integer unit = unitIndexByName.get(unitName.toLowerCase());
        return unit != null ? unit : -1;
    }
}
