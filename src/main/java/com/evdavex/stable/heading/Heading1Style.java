/*
 * Level-1 heading style. Its type is "h1", and a fresh default map holds a font size of 2 × 16 =
 * 32.0px and a margin of about 21.44px (32 × 0.67) followed by 0px, both from HeadingStyle's
 * tables.
 */
package com.evdavex.stable.heading;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;

public class Heading1Style extends HeadingStyle {
    public Heading1Style(RefererListener listener) {
        super(listener);
    }

    @Override
    public String getType() {
        return "h1";
    }

    @Override
    public JsonMap getDefaultOptions() {
        JsonMap map = new JsonMap();
        map.putValue("fontSize", getFontSize(1) + "px");
        map.putValue("margin", getMargin(1) + "px 0px");
        return map;
    }
}
