/*
 * Reads transition entries from a style map and records them on the view's TransitionHelper,
 * obtained through TransitionHelper.obtain with true. The shorthand transition is applied first
 * and the longhand keys after it. A longhand entry therefore overrides the matching part of the
 * shorthand in the same map. The map is returned unchanged.
 */
package com.evdavex.stable.background;

import android.view.View;

import com.evdavex.stable.anim.TransitionHelper;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.style3.DisplayKeywords;
import com.evdavex.stable.style.ValueParser;
import com.evdavex.stable.util2.StringUtils;

class TransitionStyleHandler extends StyleHandler {

    public TransitionStyleHandler(RefererListener context) {
        super(context);
    }

    private static TransitionHelper getTransitionHelper(View view) {
        return TransitionHelper.obtain(view, true);
    }

    @Override
    public JsonMap applyStyles(View view, JsonMap map) {
        return applyTransitions(view, map);
    }

    /**
     * An empty or none value is replaced by "none 0s ease 0s". Values with fewer than two
     * space-separated parts are ignored. For example, "opacity 300ms" gives property opacity,
     * duration 300ms and timing ease. The delay is null there, and applyDelay skips null, so any
     * earlier delay on the helper stays.
     */
    private void applyTransitionShorthand(View view, String value /*transition*/) {
        if (DisplayKeywords.isNoneOrEmpty(value)) {
            value = "none 0s ease 0s"; // no transition
        }
        String[] parts = ValueParser.splitBySpaces(value);
        if (parts == null || parts.length < 2) {
            return;
        }
        TransitionHelper transitions = getTransitionHelper(view);
        String property = parts[0]; // property
        String duration = parts[1]; // duration
        String timingFunction = parts.length >= 3 ? parts[2] : "ease";
        String delay = parts.length >= 4 ? parts[3] : null;
        applyProperties(transitions, property);
        applyDuration(transitions, duration);
        applyTimingFunction(transitions, timingFunction);
        applyDelay(transitions, delay);
    }

    private JsonMap applyTransitions(View view, JsonMap map) {
        // Each entry is cast to String, so a non-String value throws ClassCastException before the
        // empty check.
        String value_ = (String) map.opt("transition");
        if (!StringUtils.isEmpty(value_)) {
            applyTransitionShorthand(view, value_);
        }
        value_ = (String) map.opt("transitionProperty");
        if (!StringUtils.isEmpty(value_)) {
            applyProperties(getTransitionHelper(view), value_);
        }
        value_ = (String) map.opt("transitionDuration");
        if (!StringUtils.isEmpty(value_)) {
            applyDuration(getTransitionHelper(view), value_);
        }
        value_ = (String) map.opt("transitionTimingFunction");
        if (!StringUtils.isEmpty(value_)) {
            applyTimingFunction(getTransitionHelper(view), value_);
        }
        value_ = (String) map.opt("transitionDelay");
        if (!StringUtils.isEmpty(value_)) {
            applyDelay(getTransitionHelper(view), value_);
        }

        return map;
    }

    private void applyTimingFunction(TransitionHelper transitionHelper, String value) {
        if (value != null) {
            transitionHelper.setTimingFunction(value);
        }
    }

    private void applyDelay(TransitionHelper transitionHelper, String value) {
        if (value != null) {
            transitionHelper.setDelay(ValueParser.parseDuration(value));
        }
    }

    /**
     * There is no null check here, unlike the timing and delay setters. Both callers pass a parsed
     * part or a non-empty string.
     */
    private void applyDuration(TransitionHelper transitionHelper, String value) {
        transitionHelper.setDuration(ValueParser.parseDuration(value));
    }

    /**
     * Each token from splitTokens is added to the helper; this method removes no properties.
     */
    private void applyProperties(TransitionHelper transitionHelper, String value) {
        String[] parts = ValueParser.splitTokens(value);
        for (String part : parts) {
            transitionHelper.addProperty(part);
        }
    }

}
