/*
 * Registers the "movable-view" component type. It creates MovableView instances on the host,
 * returns one shared MovableViewAttrParser for their attributes and sets a default width and
 * height of 10px. Event names change, scale, htouchmove and vtouchmove create the view's
 * MovableTouchTracker on first use and each toggle one tracker flag. Every other name goes to the
 * base class.
 */
package com.evdavex.stable.movable;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;

public class MovableViewComponent extends ViewComponent<MovableView> {
    private final MovableViewAttrParser attrParser;

    public MovableViewComponent(RefererListener listener) {
        super(listener);
        this.attrParser = new MovableViewAttrParser(listener);
    }

    @Override
    public String getType() {
        return "movable-view";
    }

    @Override
    public MovableViewAttrParser getAccessor(MovableView view) {
        // Every view shares the parser built in the constructor, whatever view is passed.
        return attrParser;
    }

    @Override
    public void setCustomProperty(String event, MovableView view, String name, boolean mode) {
        // The flags follow the code rather than the names: change toggles tracking, scale toggles
        // out-of-bounds, htouchmove toggles scale and vtouchmove toggles animation. The last two
        // also create the tracker's touch detail.
        switch (name) {
            case "change":
                applyTrackingEnabled(view, mode);
                return;
            case "scale":
                applyOutOfBounds(view, mode);
                return;
            case "htouchmove":
                applyScaleEnabled(event, view, mode);
                return;
            case "vtouchmove":
                applyAnimationEnabled(event, view, mode);
                return;
        }
        // Only names not matched above reach the base class, because each case returns.
        super.setCustomProperty(event, view, name, mode);
    }

    private void applyTrackingEnabled(MovableView view, boolean enable) {
        MovableTouchTracker tracker = getOrCreateTracker(view);
        tracker.setTrackingEnabled(enable);
    }

    private void applyOutOfBounds(MovableView view, boolean enable) {
        MovableTouchTracker tracker = getOrCreateTracker(view);
        tracker.setOutOfBounds(enable);
    }

    private void applyScaleEnabled(String key, MovableView view, boolean animationEnabled) {
        MovableTouchTracker tracker = getOrCreateTracker(view);
        tracker.setScaleEnabled(animationEnabled);
    }

    private void applyAnimationEnabled(String key, MovableView view, boolean animationEnabled) {
        MovableTouchTracker tracker = getOrCreateTracker(view);
        tracker.setAnimationEnabled(animationEnabled);
    }

    /**
     * Keeps one tracker per view: the first call builds it and stores it on the view, later calls
     * reuse it, so all four flags land on the same tracker.
     */
    private MovableTouchTracker getOrCreateTracker(MovableView view) {
        MovableTouchTracker tracker = view.getTouchTracker();
        if (tracker == null) {
            tracker = new MovableTouchTracker(getHost(), view);
            view.setTouchTracker(tracker);
        }
        return tracker;
    }

    @Override
    public MovableView createView(JsonMap attr) {
        // The attribute map is not read; attributes are applied later through the parser.
        return new MovableView(getHost());
    }

    @Override
    public JsonMap getDefaultOptions() {
        JsonMap map = new JsonMap();
        map.putValue("width","10px");
        map.putValue("height","10px");
        return map;
    }
}
