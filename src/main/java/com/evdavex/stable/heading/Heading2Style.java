/*
 * Level-2 heading style. Its type is "h2", and a fresh default map holds a font size of 1.5 × 16 =
 * 24.0px and a margin of about 19.92px (24 × 0.83) followed by 0px, both from HeadingStyle's
 * tables.
 */
package com.evdavex.stable.heading;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;

public class Heading2Style extends HeadingStyle {
    public Heading2Style(RefererListener listener) {
        super(listener);
    }

    @Override
    public String getType() {
        return "h2";
    }

    @Override
    public JsonMap getDefaultOptions() {
        JsonMap map = new JsonMap();
        map.putValue("fontSize", getFontSize(2) + "px");
        map.putValue("margin", getMargin(2) + "px 0px");
        return map;
    }
}
