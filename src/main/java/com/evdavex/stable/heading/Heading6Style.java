/*
 * Level-6 heading style. Its type is "h6", and a fresh default map holds a font size of about
 * 10.72px (0.67 × 16) and a margin of about 24.98px (10.72 × 2.33) followed by 0px, both from
 * HeadingStyle's tables.
 */
package com.evdavex.stable.heading;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;

public class Heading6Style extends HeadingStyle {
    public Heading6Style(RefererListener listener) {
        super(listener);
    }

    @Override
    public String getType() {
        return "h6";
    }

    @Override
    public JsonMap getDefaultOptions() {
        JsonMap map = new JsonMap();
        map.putValue("fontSize", getFontSize(6) + "px");
        map.putValue("margin", getMargin(6) + "px 0px");
        return map;
    }
}
