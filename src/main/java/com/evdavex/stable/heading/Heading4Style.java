/*
 * Level-4 heading style. Its type is "h4", and a fresh default map holds a font size of 1 × 16 =
 * 16.0px and a margin of about 21.28px (16 × 1.33) followed by 0px, both from HeadingStyle's
 * tables.
 */
package com.evdavex.stable.heading;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;

public class Heading4Style extends HeadingStyle {
    public Heading4Style(RefererListener listener) {
        super(listener);
    }

    @Override
    public String getType() {
        return "h4";
    }

    @Override
    public JsonMap getDefaultOptions() {
        JsonMap map = new JsonMap();
        map.putValue("fontSize", getFontSize(4) + "px");
        map.putValue("margin", getMargin(4) + "px 0px");
        return map;
    }
}
