/*
 * Base class for this package's style handlers. It holds the RefererListener context and provides
 * the shared helpers for finding a view's FlexItem and turning length strings into pixels. The
 * default applyStyles returns null; each subclass overrides it and returns the map that the next
 * stage should see.
 */
package com.evdavex.stable.background;

import android.view.View;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.style3.ViewPropsProvider;
import com.evdavex.stable.flex.FlexItem;
import com.evdavex.stable.style.StyleManager;
import com.evdavex.stable.style.UnitValue;
import com.evdavex.stable.style.ValueParser;

abstract class StyleHandler {

    protected RefererListener context;

    StyleHandler(RefererListener context) {
        this.context = context;
    }

    JsonMap applyStyles(View view, JsonMap map) {
        return null;
    }

    static FlexItem getViewStyle(View view) {
        return ViewPropsProvider.getLayoutInfo(view);
    }

    final RefererListener getContext() {
        return context;
    }

    final boolean isEnabled() {
        // Reports whether the context is attached.
        return context.isAttached();
    }

    static UnitValue parseLength(String value) {
        return ValueParser.parseSingleValue(value);
    }

    float toPixels(float cmd) {
        return StyleManager.toPxFloat(cmd);
    }

    /**
     * Converts through the context's unit resolver, unlike toPixels, which goes through
     * StyleManager.
     */
    float resolveLength(UnitValue unitValue) {
        return getContext().getUnitResolver().resolveValue(unitValue).floatValue();
    }

    float resolveStringLength(String value) {
        UnitValue unitValue = parseLength(value);
        // An unparsable value gives 0 instead of an exception.
        return (unitValue != null) ? resolveLength(unitValue) : 0;
    }

    final String getContextString() {
        return getContext().getResolver().getBasePath();
    }


}
