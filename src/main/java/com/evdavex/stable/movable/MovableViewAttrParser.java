/*
 * Turns a movable view's attribute map into setter calls on MovableView. write lets the base
 * module handle its keys first, then sends each recognised key to one apply method and skips the
 * rest. Boolean attributes go through BooleanParser, numeric ones through the map's typed getters,
 * and x and y through ValueConversions and StyleManager.roundToPx. Key order matters where setters
 * interact, since scale-value is clamped by whichever scale-min and scale-max were applied before
 * it.
 */
package com.evdavex.stable.movable;

import com.evdavex.stable.binding.ComponentModule;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.parse.BooleanParser;
import com.evdavex.stable.style.StyleManager;
import com.evdavex.stable.style.ValueConversions;
import com.evdavex.stable.style.ValueParser;

public class MovableViewAttrParser extends ComponentModule<MovableView> {
    public MovableViewAttrParser(RefererListener listener) {
        super(listener);
    }

    @Override
    public void write(MovableView view, JsonMap data) {
        super.write(view,data);
        // Keys are handled in the map's iteration order; for example, a scale-value handled before
        // scale-max is clamped against the default maximum of 10.
        for(String key: data.keySet()){
            switch (key){
                case "animation":
                    applyAnimation(view,data);
                    break;
                case "direction":
                    applyDirection(view,data);
                    break;
                case "disabled":
                    applyDisabled(view,data);
                    break;
                case "friction":
                    applyFriction(view,data);
                    break;
                case "inertia":
                    applyInertia(view,data);
                    break;
                case "out-of-bounds":
                    applyOutOfBounds(view,data);
                    break;
                case "scale":
                    applyScale(view,data);
                    break;
                case "scale-max":
                    applyScaleMax(view,data);
                    break;
                case "scale-min":
                    applyScaleMin(view,data);
                    break;
                case "scale-value":
                    applyScaleValue(view,data);
                    break;
                case "damping":
                    applyDamping(view,data);
                    break;
                case "x":
                    applyX(view,data);
                    break;
                case "y":
                    applyY(view,data);
                    break;
            }
        }
    }

    /**
     * damping feeds setFriction as a raw integer, while friction feeds setFrictionPercent; a
     * missing damping changes nothing.
     */
    private void applyDamping(MovableView view, JsonMap data) {
        Integer damping = data.getInteger("damping");
        if (damping != null) {
            view.setFriction(damping);
        }
    }

    /**
     * The raw value is converted to an integer and rounded to pixels; an unattached view keeps it
     * until it is attached.
     */
    private void applyX(MovableView view, JsonMap data) {
        Object optRawX = data.getRaw("x");
        int number = ValueConversions.toInteger(optRawX);
        view.setInitialX(StyleManager.roundToPx(number));
    }

    private void applyY(MovableView view, JsonMap data) {
        Object optRawY = data.getRaw("y");
        int number = ValueConversions.toInteger(optRawY);
        view.setInitialY(StyleManager.roundToPx(number));
    }

    private void applyScaleValue(MovableView current, JsonMap data) {
        // A missing value leaves the scale unchanged; a present one is clamped by the view's
        // current minimum and maximum.
        Float value = data.getFloat("scale-value");
        if (value != null) {
            current.scaleTo(value);
        }
    }

    private void applyScaleMin(MovableView current, JsonMap data) {

        // Setting the minimum also re-clamps the view's current scale through scaleTo.
        Float value = data.getFloat("scale-min");
        if (value != null) {
            current.setMinScale(value);
        }
    }

    /**
     * Setting the maximum also re-clamps the view's current scale through scaleTo.
     */
    private void applyScaleMax(MovableView view, JsonMap data) {
        Float value = data.getFloat("scale-max");
        if (value != null) {
            view.setMaxScale(value);
        }
    }

    private void applyScale(MovableView view, JsonMap data) {
        Boolean scale = BooleanParser.parseBoolean(data.getString("scale"));
        view.setScaleEnabled(scale);
    }

    private void applyOutOfBounds(MovableView view, JsonMap data) {
        Boolean oobounds = BooleanParser.parseBoolean(data.getString("out-of-bounds"));
        view.setOutOfBoundsEnabled(oobounds);
    }

    private void applyInertia(MovableView view, JsonMap data) {
        Boolean inertia = BooleanParser.parseBoolean(data.getString("inertia"));
        view.setInertiaEnabled(inertia);
    }

    private void applyFriction(MovableView view, JsonMap data) {
        // friction is a percentage: 50 gives a factor of 0.5, and 0 falls back to 0.02.
        Integer f = data.getInteger("friction");
        if (f != null) {
            view.setFrictionPercent(f);
        }
    }

    private void applyDisabled(MovableView view, JsonMap data) {
        Boolean disabled = BooleanParser.parseBoolean(data.getString("disabled"));
        // The view is enabled exactly when disabled is false; setEnabled also updates the disabled
        // flag that canScroll reads.
        view.setEnabled(!disabled);
    }

    private void applyDirection(MovableView view, JsonMap data) {
        // A missing direction defaults to none, which parseDirection maps to 3, so the view cannot
        // scroll.
        String cfg = data.getStringOrDefault("direction","none");
        int direction = parseDirection(cfg);
        view.setDirection(direction);
    }

    private void applyAnimation(MovableView view, JsonMap data) {
        Boolean animation = BooleanParser.parseBoolean(data.getString("animation"));
        view.setAnimationEnabled(animation);
    }

    // all -> 0, vertical -> 1, horizontal -> 2, anything else -> 3
    private static int parseDirection(String name) {
        // Names are matched case-sensitively, so "Vertical" also ends up as 3.
        byte kind;
        switch (name) {
            case "vertical":
                kind = 1;
                break;
            case "horizontal":
                kind = 2;
                break;
            case "all":
                kind = 0;
                break;
            default:
                kind = -1;
                break;
        }
        return (kind != 0) ? ((kind != 1) ? ((kind != 2) ? 3 : 2) : 1) : 0;
    }



}
