/*
 * Applies a movable area's attribute map to its view: after the base module handles its own keys,
 * the loop looks for a "scale-area" key. When that key is present, its string is parsed as a
 * boolean and passed to the view's setScaleArea.
 */
package com.evdavex.stable.movable;

import com.evdavex.stable.binding.ComponentModule;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.parse.BooleanParser;

public class MovableAreaAttrParser extends ComponentModule<MovableAreaView> {
    public MovableAreaAttrParser(RefererListener listener) {
        super(listener);
    }

    @Override
    public void write(MovableAreaView areaView, JsonMap data) {
        super.write(areaView, data);
        // Every key other than scale-area is left to super.write, and this switch passes over it.
        for(String key: data.keySet()){
            switch (key) {
                case "scale-area":
                    applyScaleArea(areaView,data);
                    break;
            }
        }
    }

    private void applyScaleArea(MovableAreaView areaView, JsonMap data) {
        boolean scaleArea = BooleanParser.parseBoolean(data.getString("scale-area"));
        areaView.setScaleArea(scaleArea);
    }
}
