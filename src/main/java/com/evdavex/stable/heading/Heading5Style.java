/*
 * Level-5 heading style. Its type is "h5", and a fresh default map holds a font size of about
 * 13.28px (0.83 × 16) and a margin of about 22.18px (13.28 × 1.67) followed by 0px, both from
 * HeadingStyle's tables.
 */
package com.evdavex.stable.heading;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;

public class Heading5Style extends HeadingStyle {
    public Heading5Style(RefererListener listener) {
        super(listener);
    }

    @Override
    public String getType() {
        return "h5";
    }

    @Override
    public JsonMap getDefaultOptions() {
        JsonMap map = new JsonMap();
        map.putValue("fontSize", getFontSize(5) + "px");
        map.putValue("margin", getMargin(5) + "px 0px");
        return map;
    }
}
