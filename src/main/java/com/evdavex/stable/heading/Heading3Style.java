/*
 * Level-3 heading style. Its type is "h3", and a fresh default map holds a font size of about
 * 18.72px (1.17 × 16) and a margin of the same 18.72px (scale 1) followed by 0px, both from
 * HeadingStyle's tables.
 */
package com.evdavex.stable.heading;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;

public class Heading3Style extends HeadingStyle {
    public Heading3Style(RefererListener listener) {
        super(listener);
    }

    @Override
    public String getType() {
        return "h3";
    }

    @Override
    public JsonMap getDefaultOptions() {
        JsonMap map = new JsonMap();
        map.putValue("fontSize", getFontSize(3) + "px");
        map.putValue("margin", getMargin(3) + "px 0px");
        return map;
    }
}
