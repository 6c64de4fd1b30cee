/*
 * Registers the "movable-area" component type. It creates each MovableAreaView bound to the host,
 * returns one shared attribute parser for every view, and supplies default options of 10px width
 * and height.
 */
package com.evdavex.stable.movable;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;

public class MovableAreaComponent extends ViewComponent<MovableAreaView> {
    private final MovableAreaAttrParser areaParser;

    public MovableAreaComponent(RefererListener listener) {
        super(listener);
        areaParser = new MovableAreaAttrParser(listener);
    }

    @Override
    public String getType() {
        return "movable-area";
    }

    @Override
    public MovableAreaAttrParser getAccessor(MovableAreaView view) {
        // The view argument is not consulted; every view gets the same parser built in the
        // constructor, so the parser carries no per-view state.
        return areaParser;
    }

    @Override
    public MovableAreaView createView(JsonMap attr) {
        return new MovableAreaView(getHost());
    }

    @Override
    public JsonMap getDefaultOptions() {
        JsonMap map = new JsonMap();
        map.putValue("width","10px");
        map.putValue("height","10px");
        return map;
    }
}
