/*
 * Copies "delay" and "repeat" from JSON attributes onto a Timer. Each setting stays unchanged when
 * its key is missing.
 */
package com.evdavex.stable.timer;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.operator.NoopAccessor;

public class TimerAttributeParser extends NoopAccessor<Timer> {

    @Override
    public void write(Timer target, JsonMap attribute) {
        applyDelay(target, attribute);
        applyRepeat(target, attribute);
    }

    private void applyDelay(Timer target, JsonMap attribute) {
        // Widened from Integer to long; it becomes the delay given to host.postDelayed on the next
        // start.
        Integer interval = attribute.getInteger("delay");
        if (interval != null) {
            target.setInterval(interval);
        }
    }

    private void applyRepeat(Timer target, JsonMap attribute) {
        Boolean repeat = attribute.getBoolean("repeat");
        if (repeat != null) {
            target.setRepeat(repeat);
        }
    }
}
