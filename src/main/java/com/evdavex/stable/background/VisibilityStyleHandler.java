/*
 * Applies opacity and visibility entries to the view. TransitionHelper.prepareProperty is called
 * with the property name before each change, and the map is returned unchanged.
 */
package com.evdavex.stable.background;

import android.view.View;

import com.evdavex.stable.anim.TransitionHelper;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.style.ValueConversions;
import com.evdavex.stable.style.ValueParser;

class VisibilityStyleHandler extends StyleHandler {
    public VisibilityStyleHandler(RefererListener context) {
        super(context);
    }

    @Override
    public JsonMap applyStyles(View view, JsonMap map) {
        return applyOpacityAndVisibility(view, map);
    }

    private JsonMap applyOpacityAndVisibility(View view, JsonMap map) {
        Object value_ = map.opt("opacity");
        if (value_ != null) {
            TransitionHelper.prepareProperty(view, "opacity");
            // The float goes to setAlpha, where 0 is fully transparent and 1 fully opaque.
            float opacity = ValueConversions.toFloat(value_);
            view.setAlpha(opacity);
        }
        // A visibility value that is not a String throws ClassCastException.
        String visibility = (String) map.opt("visibility");
        if (visibility != null) {
            TransitionHelper.prepareProperty(view, "visibility");
            // The parsed number goes straight to View.setVisibility, which accepts VISIBLE 0,
            // INVISIBLE 4 and GONE 8.
            int vis = ValueParser.parseSingleValue(visibility).intValue();
            view.setVisibility(vis);
        }
        return map;
    }

}
